/*
 * Process-wide singleton that drives the app-info check: public calls post messages to a
 * TaskHandler, which calls back into fetchAppInfo, dispatch and the notify methods. fetchAppInfo
 * starts the check service. When the app lacks the network permissions or the service does not
 * start, it shows an activation dialog and posts MSG_TASK_FINISHED five seconds later.
 * checkConnectivity goes through an UpdateCheckTask until a granted internal check marks the app
 * initialized. Callbacks and state listeners sit in locked lists and are notified from snapshots;
 * the alarm broadcast receiver is registered at construction and removed when a check finishes.
 */
package mobi.ralvoto.dialog;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ralvoto.rating.RatingUtil;
import mobi.ralvoto.utils.TaskReceiver;

public class TaskManager {

    private static TaskManager instance = null;

    private final ArrayList callbacks = new ArrayList();
    TaskRetryListener retryListener = null;
    private final ArrayList stateListeners = new ArrayList();

    Context context = null;
    /**
     * Built with the manager, so its messages run on the looper of the thread that first calls
     * getInstance.
     */
    private final Handler handler = new TaskHandler(this);
    private TaskReceiver taskReceiver = null;

    public synchronized static TaskManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new TaskManager(ctx);
        }
        return instance;
    }

    private TaskManager(Context ctx) {
        // Keeps the application context, so the singleton does not hold an Activity alive.
        this.context = ctx.getApplicationContext();
        init();
    }

    private void init() {
        registerReceiver();
    }

    public synchronized void requestCheck() {

        sendMessage(TaskHandler.MSG_DO_CHECK, 0, 0);
    }


    public synchronized void checkConnectivity() {

        if (RatingUtil.isInitialized(context)) {
            sendMessage(TaskHandler.MSG_CMD_APPINFO_INTERNAL, 0, 0);
        } else {
            // arg1 tells the UpdateCheckTask which message to post after a grant. A retry alarm 5
            // to 10 minutes out is set in every case on this path.
            sendMessage(TaskHandler.MSG_CMD_INITRECEIVER, TaskHandler.MSG_CMD_APPINFO_INTERNAL, 0);
            AlarmScheduler.scheduleRetry(context);
        }
    }

    /**
     * True only when the manifest requests both INTERNET and ACCESS_NETWORK_STATE; a missing
     * package or a null permission list gives false.
     */
    private boolean hasInternetPermission() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                List<String> permissionList = new ArrayList<String>(Arrays.asList(info.requestedPermissions));

                if (permissionList.contains("android.permission.INTERNET") && permissionList.contains("android.permission.ACCESS_NETWORK_STATE")) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void fetchAppInfo(boolean isInteract) {

        if (!hasInternetPermission()) {
            String url = "http://store.example/zhcn/apps/app-info?pack_name=" + context.getPackageName();
            DialogHelper.showActivationDialog(context, new ErrorCodeClickListener(context, TaskHandler.MSG_TASK_FINISHED, 0, 0), new ActionClickListener(context, url, true));

            // Posted whether or not the user taps, so the check winds down after 5 s even without
            // any response.
            TaskManager.getInstance(context).sendDelayed(TaskHandler.MSG_TASK_FINISHED, 0, 0, 5000);
        } else {
            // A false return from startCheckService is handled the same way as missing
            // permissions.
            if (!RatingUtil.startCheckService(context, isInteract, 0)) {
                String url = "http://store.example/zhcn/apps/app-info?pack_name=" + context.getPackageName();
                DialogHelper.showActivationDialog(context, new ErrorCodeClickListener(context, TaskHandler.MSG_TASK_FINISHED, 0, 0), new ActionClickListener(context, url, true));

                TaskManager.getInstance(context).sendDelayed(TaskHandler.MSG_TASK_FINISHED, 0, 0, 5000);
            }
        }
    }


    public void sendDelayed(int msg, int arg1, int arg2, long dela) {
        Message m = this.handler.obtainMessage(msg, arg1, arg2);
        this.handler.sendMessageDelayed(m, dela);
    }

    public void sendMessage(int msg, int arg1, int arg2) {
        Message m = this.handler.obtainMessage(msg, arg1, arg2);
        this.handler.sendMessage(m);
    }

    public void sendMessageWithObject(int msg, int arg1, int arg2, Object object) {
        Message m = this.handler.obtainMessage(msg, arg1, arg2, object);
        this.handler.sendMessage(m);
    }

    /**
     * type is the result code from UpdateCheckTask, and result is the follow-up message code.
     * Denied or warning shows a dialog only for an interactive check (MSG_DO_CHECK); its listeners
     * carry MSG_RETRY and a rerun of MSG_CMD_INITRECEIVER with the same follow-up. Granted posts
     * the follow-up itself. Any other HTTP status is ignored.
     */
    void dispatch(int type, int result, String serverResponse) {
        switch (type) {
            case TaskHandler.SERVER_RESPONSE_DENIED:
                if (TaskHandler.MSG_DO_CHECK == result) {
                    DialogHelper.showDeniedDialog(context, new ErrorCodeClickListener(context, TaskHandler.MSG_RETRY, 0, 0), new ErrorCodeClickListener(context,
                            TaskHandler.MSG_CMD_INITRECEIVER, result, 0));
                }
                break;
            case TaskHandler.SERVER_RESPONSE_WARNING:
                if (TaskHandler.MSG_DO_CHECK == result) {
                    DialogHelper.showWarningDialog(context, new ErrorCodeClickListener(context, TaskHandler.MSG_RETRY, 0, 0), new ErrorCodeClickListener(context,
                            TaskHandler.MSG_CMD_INITRECEIVER, result, 0));
                }
                break;
            case TaskHandler.SERVER_RESPONSE_GRANTED:
                sendMessage(result, 0, 0);
                if (TaskHandler.MSG_CMD_APPINFO_INTERNAL == result) {
                    // Once this is stored, checkConnectivity skips the server round trip and goes
                    // straight to the fetch.
                    RatingUtil.setInitialized(context, true);
                }
                break;
            default:
                break;
        }
    }


    /**
     * onStart runs at once on the caller's thread while the list lock is held.
     */
    public void addCallback(TaskCallback cb) {
        synchronized (this.callbacks) {
            this.callbacks.add(cb);
            cb.onStart();
        }
    }

    /**
     * Copies the list under its lock so callbacks run without holding it; returns null for an
     * empty list, which the callers check.
     */
    private Object[] snapshotCallbacks() {
        Object[] snapshot = null;
        synchronized (this.callbacks) {
            if (this.callbacks.size() > 0) {
                snapshot = this.callbacks.toArray();
            }
        }
        return snapshot;
    }

    void notifyCallbacks() {

        Object[] callbacks = snapshotCallbacks();
        if (callbacks != null) {
            TaskCallback callback = null;
            for (int i = 0; i < callbacks.length; i++) {
                callback = (TaskCallback) callbacks[i];
                callback.onStop();
            }
        }
    }


    private Object[] snapshotStateListeners() {
        Object[] snapshot = null;
        synchronized (this.stateListeners) {
            if (this.stateListeners.size() > 0) {
                snapshot = this.stateListeners.toArray();
            }
        }
        return snapshot;
    }

    void notifyStateStopped() {

        // The mode flag is stored before any listener runs, so listeners read the new value.
        RatingUtil.setNormalMode(context, false);

        Object[] callbacks = snapshotStateListeners();
        if (callbacks != null) {
            TaskStateListener listener = null;
            for (int i = 0; i < callbacks.length; i++) {
                listener = (TaskStateListener) callbacks[i];
                listener.onStateStopped();
            }
        }
    }

    void notifyStateStarted() {

        RatingUtil.setNormalMode(context, true);

        Object[] callbacks = snapshotStateListeners();
        if (callbacks != null) {
            TaskStateListener listener = null;
            for (int i = 0; i < callbacks.length; i++) {
                listener = (TaskStateListener) callbacks[i];
                listener.onStateStarted();
            }
        }
    }


    /**
     * The null check keeps repeated calls to one registration; unregisterReceiver clears the
     * field, so a later call registers again.
     */
    public void registerReceiver() {
        if (taskReceiver == null) {
            taskReceiver = new TaskReceiver();
            IntentFilter filter = new IntentFilter("task_receiver_action");
            context.registerReceiver(taskReceiver, filter);
        }
    }

    public void unregisterReceiver() {
        if (taskReceiver != null) {
            context.unregisterReceiver(taskReceiver);
            taskReceiver = null;
        }
    }
}
