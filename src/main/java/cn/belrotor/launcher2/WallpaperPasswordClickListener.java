/*
 * Opens the wallpaper picker directly while "wallpaper_password_switch" is true, which is the
 * default. When it is false, app-lock verification starts with request code 103 and no intent.
 */
package cn.belrotor.launcher2;

import android.view.View;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

class WallpaperPasswordClickListener implements View.OnClickListener {
    final Launcher launcher;

    WallpaperPasswordClickListener(Launcher self) {
        launcher = self;
    }

    @Override
    public void onClick(View v) {
        if (SettingsHelper.getInstance(launcher).getPreferences().getBoolean("wallpaper_password_switch", true)) {
            launcher.showWallpaperPicker();
        } else {
            Launcher.appLock.startVerification(launcher, 103, null, null, null);
        }
    }
}
