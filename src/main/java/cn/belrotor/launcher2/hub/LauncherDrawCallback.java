/*
 * Passes the wallpaper screen's overlay drawing on to the launcher. When no launcher was given,
 * nothing is drawn.
 */
package cn.belrotor.launcher2.hub;

import android.graphics.Canvas;
import android.view.View;

import cn.belrotor.launcher2.Launcher;
import mobi.ralvoto.wallpaper.OverlayDrawer;

class LauncherDrawCallback implements OverlayDrawer {
    final HubActivity activity;
    final Launcher launcher;

    LauncherDrawCallback(HubActivity activity, Launcher launcher) {
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public void drawOverlay(Canvas mCanvas, View mView) {
        // The launcher can be null if the application had none at setup time, so the drawing is
        // skipped then.
        if (launcher != null) {
            launcher.drawWallpaperOverlay(mCanvas, mView);
        }
    }
}
