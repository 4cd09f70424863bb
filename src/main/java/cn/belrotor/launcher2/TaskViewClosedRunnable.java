package cn.belrotor.launcher2;

/**
 * The task view's end action once it has slid out: the edit mode that a long press in its bar
 * began ends.
 */
class TaskViewClosedRunnable implements Runnable {
    @Override
    public void run() {
        if (Launcher.isEditMode()) {
            Launcher.setEditMode(false);
        }
    }
}
