package cn.belrotor.launcher2;

import android.preference.Preference;

/**
 * The restore row: the launcher takes the backup's desktop (message 17) and shows it.
 */
class RestoreClickListener implements Preference.OnPreferenceClickListener {
    final Settings settings;

    RestoreClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settings.sendToLauncher(17, 0);
        return true;
    }
}
