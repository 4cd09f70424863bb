/*
 * Handles the backup and restore rows of the icon sort screen. Each branch prepares a handler
 * message in the activity's pendingMessage, what 17 for restore and 18 for backup, and requires
 * mounted external storage. When a backup file already exists it asks for confirmation; otherwise
 * it sends the message at once through IconSortActivity.processMessage. The confirm listeners read
 * that same pendingMessage when the user agrees, so it is set before any dialog opens.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.IosLikeDialogs;
import cn.belrotor.ioslikeui.ListItemData;
import cn.belrotor.launcher2.LauncherApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.ralvoto.launcher6i.R;

class BackupItemClickListener implements AdapterView.OnItemClickListener {
    
    final IconSortActivity activity;

    BackupItemClickListener(final IconSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The backup has a fixed name under storage path 1. Its modification time is read even
        // when the file is missing, in which case lastModified gives 0, but the date only reaches
        // a prompt when the file exists.
        String backupPath = LauncherApplication.getInstance().getStoragePath(1) + "/ralvoto_launcher_backup";
        File backupFile = new File(backupPath);
        Long time = backupFile.lastModified();
        // The time is formatted to the minute, so a change made at 14:05:37 shows as 14:05, and it
        // is appended to the prompt before a closing parenthesis.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateTime = format.format(new Date(time));
        final ListItemData data = (ListItemData) parent.getItemAtPosition(position);
        String key = data.getKey();
        if ("restore".equalsIgnoreCase(key)) {
            // For restore, the message is made before the storage check, so it is set even when
            // storage is not mounted and nothing is sent.
            activity.pendingMessage = Message.obtain(activity.handler, 17);
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (backupFile.exists()) {
                    IosLikeDialogs.showAlert(
                    		activity,
                            activity.getResources().getString(R.string.backup_restore_prompt)+dateTime+")",
                            activity.getResources().getString(R.string.backup_tips_prompt),
                            new BackupRestoreConfirmClickListener(this),
                            activity
                            );
                } else {
                    // With no backup file there is nothing to confirm, so the restore message is
                    // processed directly.
                    IconSortActivity.processMessage(activity, activity.pendingMessage);
                }
            } else {
                // Without mounted storage the backup file is never checked; only an error message
                // is shown.
                activity.showMessage(R.string.backup_sd_error);
            }
        }
        else if ("backup".equalsIgnoreCase(key)) {
            String state = Environment.getExternalStorageState();
            if(Environment.MEDIA_MOUNTED.equals(state)) {
                activity.pendingMessage = Message.obtain(activity.handler, 18);
                if (backupFile.exists()) {
                    // An existing backup would be replaced, so the user is asked first, with the
                    // old file's time in the prompt.
                    IosLikeDialogs.showAlert(
                    		activity,
                            activity.getResources().getString(R.string.backup_iscover_prompt)+dateTime+")?",
                            activity.getResources().getString(R.string.backup_tips_prompt),
                            new BackupOverwriteConfirmClickListener(this),
                            activity
                            );
                } else {
                    IconSortActivity.processMessage(activity, activity.pendingMessage);
                }
            } else {
                activity.showMessage(R.string.backup_sd_error);
            }
        }
    }
}
