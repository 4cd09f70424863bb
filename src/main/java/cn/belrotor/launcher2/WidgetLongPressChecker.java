/*
 * Runnable for a widget host view that performs a long click only if the view is still attached,
 * focused and has not been reattached since saveAttachCount.
 */
package cn.belrotor.launcher2;

class WidgetLongPressChecker implements Runnable {

    WidgetLongPressChecker(LauncherAppWidgetHostView owner) {
        this.view = owner;
    }
    
    @Override
    public void run() {
        if (view.getParent() == null) return;
        // A changed window attach count rejects a view that was detached and reattached.
        // pendingLongPress stops a second long click from firing.
        if (view.hasWindowFocus() && attachCount == view.getWindowAttachCount() &&
                !view.pendingLongPress) {
            if (view.performLongClick()) {
                // Set only when performLongClick reports the click as handled.
                view.pendingLongPress = true;
            }
        }
    }
    
    /**
     * run compares against the count saved here, which stays 0 until this is called.
     */
    public void saveAttachCount() {
        attachCount = view.getWindowAttachCount();
    }
    
    private int attachCount;
    final LauncherAppWidgetHostView view;
    
}
