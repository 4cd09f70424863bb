package cn.belrotor.launcher2;

import android.view.View;

class ShowWorkspaceRunnable implements Runnable {
    final Launcher launcher;

    ShowWorkspaceRunnable(Launcher self) {
        launcher = self;
    }

    @Override
    public void run() {
        // Does nothing if the workspace is already visible, so repeated runs are harmless.
        if(launcher.workspace.getVisibility() != View.VISIBLE){
            launcher.hiddenAppsView.close();
            // 8 is View.GONE and 0 is View.VISIBLE.
            launcher.hiddenAppsView.setVisibility(8);
            launcher.workspace.setVisibility(0);
            launcher.workspace.setActive(true);
        }
    }
}
