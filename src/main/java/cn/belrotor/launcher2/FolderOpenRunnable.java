/*
 * Runs a deferred folder open. It always clears the workspace's folder-opening state, then opens
 * the folder only if the launcher still has a pending open request.
 */
package cn.belrotor.launcher2;

class FolderOpenRunnable implements Runnable {
    final Launcher launcher;
    final FolderInfo info;
    final BubbleTextView view;

    FolderOpenRunnable(Launcher self, FolderInfo folderInfo, final BubbleTextView view) {
        launcher = self;
        info = folderInfo;
        this.view = view;
    }

    @Override
    public void run() {
        launcher.workspace.setFolderOpening(false);
        // Open the folder only if the open request is still pending.
        if (launcher.pendingFolderOpen) {
            // The flag is cleared before opening, so running this a second time does not open the
            // folder again.
            launcher.pendingFolderOpen = false;
            launcher.openFolder(info, view);
        }
    }
}
