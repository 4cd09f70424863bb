/*
 * Adds pending items to the workspace once it is ready, then clears the pending lists, notifies
 * the launcher and ends model binding. If the workspace is not ready, the pending items are left
 * in place.
 */
package cn.belrotor.launcher2;

class PendingWorkspaceRunnable implements Runnable {
    final Launcher launcher;

    PendingWorkspaceRunnable(Launcher self) {
        launcher = self;
    }

    @Override
    public void run() {
        if(launcher.isWorkspaceReady()){
            launcher.workspace.addPendingItems(launcher.pendingItems, launcher.pendingInfo, launcher.pendingScreen);
            // Clearing these prevents the same items from being added twice. The pending screen is
            // not reset.
            launcher.pendingInfo = null;
            launcher.pendingItems = null;
            launcher.onPendingItemsAdded();
            launcher.model.setBinding(false);
        }
    }
}
