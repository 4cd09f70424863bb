package cn.belrotor.launcher2;

import android.preference.Preference;

/**
 * The settings lock's pattern row: a lock already set is confirmed first (request 80), then the
 * pattern is set up (SettingsLockActivity.launchLockSetup).
 */
class PatternClickListener implements Preference.OnPreferenceClickListener {
    final SettingsLockActivity activity;
    private final int lockType;

    PatternClickListener(SettingsLockActivity activity) {
        this(activity, 0);
    }

    PatternClickListener(SettingsLockActivity activity, int lockType) {
        this.activity = activity;
        this.lockType = lockType;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.requestCode = lockType;
        if (!activity.lockSettings.startVerification(activity, 80, null, null, null)) {
            activity.launchLockSetup();
        }
        return true;
    }
}
