package cn.belrotor.launcher2.cache;

import android.os.Handler;
import android.os.Message;

/**
 * Delivers result and progress messages of a {@link CustomAsyncTask} back to the task.
 */
@SuppressWarnings("rawtypes")
class TaskHandler extends Handler {

    /**
     * Handle task execution messages.
     * 
     * @param message
     *          Execution message
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message message) {
        TaskMessage taskMessage = (TaskMessage) message.obj;
        // Code 1 finishes the task with params[0]; code 2 passes all params as progress; other
        // codes are ignored.
        switch (message.what) {
            case 1:
                taskMessage.task.finish(taskMessage.params[0]);
                break;
            case 2:
                taskMessage.task.onProgressUpdate(taskMessage.params);
                break;
        }
    }
}
