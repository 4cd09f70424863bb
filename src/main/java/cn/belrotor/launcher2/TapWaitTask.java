package cn.belrotor.launcher2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A tap in edit mode: made while the tap's icon is still selected, it closes that icon's app when
 * the tap was on its emblem (the icon scales out). Run on the main thread once the scale-out is
 * done (ScrollTickTask), it brings the bar back within the pages left and stops the timer.
 * Both scrollers are the one tapped.
 */
class TapWaitTask extends TimerTask {
    final TaskScroller scroller;
    final TaskScroller view;
    final Timer timer;
    final boolean removed;

    TapWaitTask(TaskScroller scroller, TaskScroller view, Timer timer) {
        this.scroller = scroller;
        this.view = view;
        this.timer = timer;
        removed = scroller.taskbar.removeSelected();
    }

    @Override
    public void run() {
        int last = scroller.taskbar.getPageCount() - 1;
        if (removed && view.currentPage > last) {
            view.currentPage = last;
            view.scrollToCurrentPage();
        }
        view.requestLayout();
        timer.cancel();
    }
}
