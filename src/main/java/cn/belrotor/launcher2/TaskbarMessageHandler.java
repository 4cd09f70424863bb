package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Looper;

/**
 * The task bar's handler: work that a timer thread hands to the bar runs through it on the main
 * thread.
 */
class TaskbarMessageHandler extends Handler {
    final TaskbarLayout taskbar;

    TaskbarMessageHandler(TaskbarLayout taskbar) {
        super(Looper.getMainLooper());
        this.taskbar = taskbar;
    }
}
