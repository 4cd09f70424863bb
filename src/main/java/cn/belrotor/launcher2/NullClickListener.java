package cn.belrotor.launcher2;

import android.preference.Preference;

/**
 * The settings lock's "none" row: the pattern and the password are cleared and the screen closes
 * without a lock.
 */
class NullClickListener implements Preference.OnPreferenceClickListener {
    final SettingsLockActivity activity;

    NullClickListener(SettingsLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.lockSettings.clearCredential(0);
        activity.lockSettings.clearCredential(1);
        activity.finish();
        return true;
    }
}
