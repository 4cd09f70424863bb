/*
 * Shows the workspace again if it is not visible: it closes and hides the hidden-apps view, then
 * makes the workspace visible and active. If the workspace is already visible, nothing happens.
 */
package cn.belrotor.launcher2;

import android.view.View;

class ShowWorkspaceRunnable implements Runnable {
    final Launcher launcher;

    ShowWorkspaceRunnable(Launcher self) {
        launcher = self;
    }

    @Override
    public void run() {
        if(launcher.workspace.getVisibility() != View.VISIBLE){
            launcher.hiddenAppsView.close();
            launcher.hiddenAppsView.setVisibility(View.GONE);
            launcher.workspace.setVisibility(View.VISIBLE);
            launcher.workspace.setActive(true);
        }
    }
}
