/*
 * Handles a click on the default-launcher row in Settings. It checks for a preferred home
 * activity, then either asks the system to choose or starts the row's intent for a result, and
 * returns true so the click counts as handled.
 */
package cn.belrotor.launcher2;

import android.preference.Preference;

/**
 * The default launcher row: with no default the system is asked at once; otherwise the row's
 * intent, ClearPreferredLauncher, clears it first (request 100: once cleared, the settings close).
 */
class LauncherChooserClickListener implements Preference.OnPreferenceClickListener {
    final Settings settings;
    final Preference preference;

    LauncherChooserClickListener(Settings settings, Preference preference) {
        this.settings = settings;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        if (LauncherChooserHelper.getPreferred(settings) == null) {
            settings.launcherChooser.chooseLauncher();
        } else {
            settings.startActivityForResult(preference.getIntent(), 100);
        }
        return true;
    }
}
