/*
 * A posted action that passes one fixed screen index to the drag controller's hand-off when it
 * runs.
 */
package cn.belrotor.launcher2;

/**
 * Hands a drag resting at a page's side to the page screen, once the pages are free to turn.
 */
class HandOffRunnable implements Runnable {
    final DragController controller;
    final int screen;

    HandOffRunnable(DragController controller, int screen) {
        this.controller = controller;
        this.screen = screen;
    }

    @Override
    public void run() {
        // The screen was fixed when this action was built, so the hand-off goes to the page chosen
        // at posting time, whenever the run happens.
        controller.handOffToTarget(screen);
    }
}
