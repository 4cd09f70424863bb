/*
 * Builds two lists. The first holds four sort orders, checked from the "icon_sort" preference. The
 * second holds Backup and Restore rows, with the restore row showing the last backup's date. Taps
 * go to IconSortItemClickListener and BackupItemClickListener, both built with this activity.
 * Confirmed actions reach the launcher through processMessage, which posts to the handler chosen
 * at the start of initViews.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Arrays;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.ioslikeui.ToastUtil;
import cn.belrotor.launcher2.ItemDataBackup;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher6i.R;

/**
 * The order of the desktop's icons, and the backup of the desktop and its restore. The rows send
 * messages to the launcher's handler: 16 sorts (arg1 the order), 17 restores, 18 backs up.
 */
public class IconSortActivity extends AbsSettingsActivity implements View.OnClickListener {
    Handler handler;
    Message pendingMessage;

    @Override
    protected void initViews() {
        Launcher launcher = ((LauncherApplication) getApplication()).getLauncher();
        // With no launcher running, a plain Handler on this thread takes the messages; its empty
        // handleMessage does nothing with them.
        handler = launcher != null ? launcher.getHandler() : new Handler();
        setTitle(R.string.settings_icon_sort);
        // The order is stored as an index string from "0" to "3". A missing value reads as "0",
        // the system order.
        String sort = SettingsHelper.getInstance(this).getPreferences().getString("icon_sort", "0");
        String[] keys = {"system", "alphabetical", "installation_time", "frequency"};
        int[] titles = {R.string.icon_sort_system, R.string.icon_sort_alphabetical, R.string.icon_sort_installation_time, R.string.icon_sort_frequency};
        IosLikeListItem[] orders = new IosLikeListItem[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Row i is checked when the stored string equals i. For example, "2" checks
            // installation_time, and a value outside 0..3 leaves every row unchecked.
            orders[i] = new IosLikeListItem(keys[i], 4, null, getString(titles[i]), String.valueOf(sort.equals(String.valueOf(i))), null);
        }
        IosLikeListContainer sortGroup = new IosLikeListContainer(this, true);
        sortGroup.setTitle(R.string.icon_sort_title);
        sortGroup.setItems(Arrays.asList(orders));
        sortGroup.getListView().setOnItemClickListener(new IconSortItemClickListener(this));
        addView(sortGroup);

        IosLikeListItem restore = new IosLikeListItem("restore", 1, null, getString(R.string.backup_restore), null);
        // The detail shows the date of the backup named "ralvoto_launcher_backup".
        restore.setDetail(ItemDataBackup.getBackupDate("ralvoto_launcher_backup"));
        IosLikeListContainer backupGroup = new IosLikeListContainer(this);
        backupGroup.setTitle(R.string.backup_title);
        // Backup is listed first, so the listener sees it at position 0 and restore at position 1.
        backupGroup.setItems(Arrays.asList(new IosLikeListItem("backup", 1, null, getString(R.string.backup_backup), null), restore));
        backupGroup.getListView().setOnItemClickListener(new BackupItemClickListener(this));
        addView(backupGroup);
    }

    /**
     * Sends the message of a confirmed restore or backup to the launcher.
     */
    static void processMessage(IconSortActivity activity, Message message) {
        // Delivered asynchronously on the handler's thread, not before this method returns.
        activity.handler.sendMessage(message);
    }

    void showMessage(int resId) {
        ToastUtil.show(this, getString(resId), false);
    }

    /**
     * Cancel of the dialogs: they close themselves.
     */
    @Override
    public void onClick(View v) {
    }
}
