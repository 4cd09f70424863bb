/*
 * Runs a backup when the backup row is tapped, reports the outcome in a toast and, on success,
 * puts the backup file's date in the row's summary.
 */
package cn.belrotor.launcher2;

import android.preference.Preference;
import android.widget.Toast;

import mobi.ralvoto.launcher6i.R;

/**
 * The backup row: the desktop and the home settings are written to the backup file
 * (ItemDataBackup), whose date the row then shows.
 */
class BackupClickListener implements Preference.OnPreferenceClickListener {
    final Settings settings;

    BackupClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean ok = LauncherModel.exportBackup(settings);
        Toast.makeText(settings, ok ? R.string.backup_done : R.string.backup_failed, Toast.LENGTH_SHORT).show();
        // The date is read back from the file rather than taken from the clock; a failed backup or
        // a missing date leaves the old summary in place.
        String date = ItemDataBackup.getBackupDate(LauncherModel.BACKUP_FILE);
        if (ok && date != null) {
            preference.setSummary(settings.getString(R.string.backup_prefix) + date);
        }
        return true;
    }
}
