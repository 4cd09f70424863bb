/*
 * Runs TaskManager's work as messages on the handler's looper, so checks, dialogs, toasts and
 * listener notifications run one at a time in posting order. Each message code maps to one
 * TaskManager action. MSG_DISPATCH_RESULT carries an UpdateCheckTask result, with the status in
 * arg1, the follow-up code in arg2 and the body in obj. MSG_CMD_INITRECEIVER starts such a task,
 * and its arg1 names the message to post if the server grants access.
 */
package mobi.ralvoto.dialog;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import mobi.ralvoto.rating.RatingUtil;

class TaskHandler extends Handler {


    public static final int TASK_FETCH_APPINFO = 10003;
    static final int MSG_TASK_FINISHED = 10004;
    static final int TASK_STOP = 10005;
    static final int TASK_START = 10006;
    static final int MSG_CMD_APPINFO_INTERNAL = 10007;
    static final int MSG_DO_CHECK = 10008;
    static final int MSG_NOTIFY_CALLBACKS = 10009;
    static final int TASK_SHOW_TOAST = 10010;
    static final int MSG_CMD_INITRECEIVER = 10011;
    static final int MSG_DISPATCH_RESULT = 10012;
    static final int MSG_RETRY = 10013;

    // result codes reported by UpdateCheckTask: the HTTP status, or 1 / 2 on a failed request
    static final int SERVER_RESPONSE_GRANTED = 200;
    static final int SERVER_RESPONSE_DENIED = 1;
    static final int SERVER_RESPONSE_WARNING = 2;

    final TaskManager manager;

    TaskHandler(TaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case TASK_SHOW_TOAST: {
                String message = (String) msg.obj;
                if (message != null) {
                    Toast.makeText(manager.context, message, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // MSG_DO_CHECK and TASK_FETCH_APPINFO both run an interactive fetch;
            // MSG_CMD_APPINFO_INTERNAL runs a non-interactive one.
            case MSG_DO_CHECK: {
                manager.fetchAppInfo(true);
                break;
            }
            case TASK_FETCH_APPINFO: {
                manager.fetchAppInfo(true);
                break;
            }
            case TASK_STOP: {
                manager.notifyStateStopped();
                break;
            }
            case TASK_START: {
                manager.notifyStateStarted();
                break;
            }
            case MSG_CMD_INITRECEIVER: {
                // arg1 is handed back unchanged as arg2 of MSG_DISPATCH_RESULT, so dispatch knows
                // what to post after a grant.
                UpdateCheckTask task = new UpdateCheckTask(manager.context, msg.arg1);
                task.execute();
                break;
            }
            case MSG_CMD_APPINFO_INTERNAL: {
                manager.fetchAppInfo(false);
                break;
            }
            // Also posted five seconds after an activation dialog appears. unregisterReceiver is
            // null-guarded, so running this step twice does no harm.
            case MSG_TASK_FINISHED: {
                manager.notifyCallbacks();
                manager.unregisterReceiver();
                RatingUtil.stopCheckService(manager.context);
                RatingUtil.refreshTaskUi(manager.context);
                break;
            }
            case MSG_NOTIFY_CALLBACKS: {
                manager.notifyCallbacks();
                break;
            }
            case MSG_DISPATCH_RESULT: {
                manager.dispatch(msg.arg1, msg.arg2, (String) msg.obj);
                break;
            }
            case MSG_RETRY: {
                if (manager.retryListener != null) {
                	manager.retryListener.onRetry();
                }
                break;
            }
            default: {
                break;
            }
        }
        super.handleMessage(msg);
    }
}
