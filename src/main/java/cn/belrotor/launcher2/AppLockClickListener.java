/*
 * Handles a tap on the app lock row in Settings.
 */
package cn.belrotor.launcher2;

import android.preference.Preference;

/**
 * The app lock row: a lock already set is confirmed first (request 4, see
 * Settings.onActivityResult), then the app lock's picker opens.
 */
class AppLockClickListener implements Preference.OnPreferenceClickListener {
    final Settings settings;

    AppLockClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // When startVerification returns false, no confirmation is pending and the picker opens at
        // once; otherwise Settings opens it after request 4 succeeds. Returning true marks the
        // click as handled.
        if (!Launcher.lockController.startVerification(settings, 4, null, null, null)) {
            settings.startAppLockSelector();
        }
        return true;
    }
}
