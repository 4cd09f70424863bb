package cn.belrotor.launcher2;

import android.preference.Preference;

/**
 * The reset row: the launcher's desktop goes back to its first-run layout (message 19) and shows.
 */
class ResetClickListener implements Preference.OnPreferenceClickListener {
    final Settings settings;

    ResetClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settings.sendToLauncher(19, 0);
        return true;
    }
}
