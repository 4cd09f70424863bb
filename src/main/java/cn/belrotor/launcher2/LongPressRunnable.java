package cn.belrotor.launcher2;

/**
 * A long press on an icon of the task bar: edit mode begins, the icons shake and show their
 * emblem, and the switches' page is put away.
 */
class LongPressRunnable implements Runnable {
    final TaskScroller scroller;

    LongPressRunnable(TaskScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void run() {
        if (scroller.taskbar.hasSelection()) {
            Launcher.setEditMode(true);
            scroller.taskbar.beginDragging();
        }
    }
}
