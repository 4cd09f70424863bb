/*
 * Handles a click on the hidden apps row in the settings. It either starts the lock check or opens
 * the hidden apps screen at once, always acting on the settings screen it was built with.
 */
package cn.belrotor.launcher2;

import android.preference.Preference;

/**
 * The hidden apps row: a lock already set is confirmed first (request 5, see
 * Settings.onActivityResult), then the garden's settings open.
 */
class GardenClickListener implements Preference.OnPreferenceClickListener {
    final Settings settings;

    GardenClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // When startVerification returns false, no check was started, so the hidden apps open
        // right away. When it returns true, the answer comes back later under request 5.
        if (!Launcher.lockController.startVerification(settings, 5, null, null, null)) {
            settings.startHiddenApps();
        }
        // Returning true marks the click as handled, so the preference takes no further action of
        // its own.
        return true;
    }
}
