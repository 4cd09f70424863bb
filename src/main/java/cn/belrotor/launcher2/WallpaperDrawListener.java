/*
 * Forwards each overlay draw request, with its canvas and view, to the launcher's wallpaper
 * overlay drawing.
 */
package cn.belrotor.launcher2;

import android.graphics.Canvas;
import android.view.View;

import mobi.ralvoto.wallpaper.OverlayDrawer;

class WallpaperDrawListener implements OverlayDrawer {
    final Launcher launcher;

    WallpaperDrawListener(Launcher self) {
        launcher = self;
    }

    @Override
    public void drawOverlay(Canvas canvas, View view) {
        launcher.drawWallpaperOverlay(canvas, view);
    }
}
