package cn.belrotor.launcher2;

import java.util.TimerTask;

/**
 * Fires on the timer's thread when the scale-out of a closed icon is over, and hands the tap's
 * task to the main thread through the task bar's handler.
 */
class ScrollTickTask extends TimerTask {
    final TaskScroller scroller;
    final TapWaitTask task;

    ScrollTickTask(TaskScroller scroller, TapWaitTask task) {
        this.scroller = scroller;
        this.task = task;
    }

    @Override
    public void run() {
        scroller.taskbar.handler.post(task);
    }
}
