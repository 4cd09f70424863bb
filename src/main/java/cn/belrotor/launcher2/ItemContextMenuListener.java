package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IosLikeDialogs;
import cn.belrotor.launcher2.ui.ios.IosLikeIconDesignerActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeIconOriginalIconActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.LockPatternUtils;

import mobi.ralvoto.launcher6i.R;

/**
 * Runs the item context menu for one launcher item, using the view and item info it was built
 * with.
 */
class ItemContextMenuListener implements AdapterView.OnItemClickListener {
    final Launcher launcher;
    final View view;
    final AtomItemInfo info;

    ItemContextMenuListener(Launcher launcher, View view, AtomItemInfo info) {
        this.launcher = launcher;
        this.view = view;
        this.info = info;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The cast assumes each menu row is a TextView.
        String submenuStr = ((TextView) view).getText().toString();
        if (launcher.getResources().getString(R.string.rename_button).equals(submenuStr)) {
            if (Launcher.canRename()) {
                // The argument view is the one the menu was opened for, not the tapped row.
                launcher.showRenameDialog(this.view, info);
            } else {
                IosLikeDialogs.reserved(launcher);
            }
        }

        //隐藏与取消隐藏
        if (launcher.getResources().getString(R.string.hide_button).equals(submenuStr) ||
                launcher.getResources().getString(R.string.unhide_button).equals(submenuStr)) {
            // An item in container -200 at a screen of zero or more counts as already hidden, so
            // this branch unhides it. Any other item is hidden.
            if (info.getContainer() == -200L && info.getScreen() >= 0) {
                launcher.model.unhideItem(info);
                launcher.applyHidden(info, false);
                // The hidden-apps view closes only when it is visible and the model reports no
                // hidden items left, for example after the last hidden app is unhidden.
                if (launcher.hiddenAppsView != null && launcher.hiddenAppsView.getVisibility() == View.VISIBLE && launcher.model.getHiddenCount() <= 0) {
                    launcher.closeHiddenAppsView();
                }
            } else {
                SharedPreferences sharedPreferences = launcher.getSharedPreferences("settings", 0);
                // The prompt shows while "hide_prompt" is true, which is the default, and the item
                // is hidden either way.
                if (sharedPreferences.getBoolean("hide_prompt", true)) {
                    launcher.showHidePrompt(sharedPreferences);
                }
                launcher.model.hideItem(info);
                launcher.applyHidden(info, true);
            }
        }

        //应用锁
        if (launcher.getResources().getString(R.string.applock_verifybox_title).equals(submenuStr)
                || launcher.getResources().getString(R.string.applock_list_title).equals(submenuStr)) {
            // App lock needs external storage mounted. Without it only a toast is shown.
            if (!LockPatternUtils.isExternalStorageMounted()) {
                Toast.makeText(launcher, R.string.applock_sd_error, Toast.LENGTH_SHORT).show();
            } else {
                boolean appLockSwitch = launcher.isAppLockEnabled();
                if (appLockSwitch) {
                    if (info.getIntent() != null) {
                        // The item's component is split into a package name and a class name, used
                        // both as query arguments and as insert values.
                        String[] pkg = CommonActivity.splitComponent(info.getIntent());
                        ContentResolver res = launcher.getContentResolver();
                        String[] selectionArgs = {pkg[0], pkg[1]};
                        Cursor cursor = res.query(AppLockUris.notifyUri, CommonActivity.idProjection, "pkgName=? AND className=?", selectionArgs, null);
                        boolean needLock = false;
                        ContentResolver contentResolver = launcher.getContentResolver();

                        if (cursor != null) {
                            // If a row already exists for this component, verification starts with
                            // request code 101. If none exists, a row is inserted. A null cursor
                            // does neither.
                            needLock = cursor.getCount() > 0;
                            cursor.close();

                            if (needLock) {
                                Launcher.appLock.startVerification(launcher, 101, info.getIntent(), null, null);
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("pkgName", selectionArgs[0]);
                                values.put("className", selectionArgs[1]);
                                contentResolver.insert(AppLockUris.notifyUri, values);
                            }
                        }
                    }
                } else {
                    Toast.makeText(launcher, launcher.getResources().getString(R.string.tips_lock_setting_lockmode), Toast.LENGTH_SHORT).show();
                }
            }
        }

        //DIY Icon
        if (launcher.getResources().getString(R.string.design).equals(submenuStr)
                || launcher.getResources().getString(R.string.replace).equals(submenuStr)) {
            launcher.dismissPopups();
            // Items in the hidden container get their hidden-apps view closed and reloaded before
            // the icon editor opens.
            if (info.getContainer() == -200L) {
                launcher.hiddenAppsView.close();
                launcher.hiddenAppsView.removeAllItems();
                launcher.hiddenAppsView.reloadItems();
            }
            int icon_type = 13;
            Intent intent = null;

            // The designer activity uses request code 14 and the original-icon activity uses 13,
            // so the result handler can tell which one returned.
            if (LauncherApplication.isIconDesignerEnabled()) {
                intent = new Intent(launcher, IosLikeIconDesignerActivity.class);
                icon_type = 14;
            } else {
                intent = new Intent(launcher, IosLikeIconOriginalIconActivity.class);
                icon_type = 13;
            }
            Bundle bundle = new Bundle();
            // The item goes to the editor as the "icon_shortcut_info" parcelable.
            bundle.putParcelable("icon_shortcut_info", info);
            intent.putExtras(bundle);
            launcher.startActivityForResult(intent, icon_type);
        }

        if (launcher.getResources().getString(R.string.add_shortcut_button).equals(submenuStr)) {
            SharedPreferences pre = SettingsHelper.getInstance(launcher).getPreferences();
            int shortcutPosition = pre.getInt("shortcut_position", 0);
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // A copy of the item's intent is wrapped, so the extras added here do not change the
            // item's own intent.
            Intent intent = new Intent(info.getIntent());
            intent.putExtra("mobi.ralvoto.launcher.shortcut", ShortcutInfo.class.getName());
            intent.putExtra("mobi.ralvoto.launcher.allowintaskbar", false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra("shortcutInfo", info);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.getTitle());
            launchIntent(shortcutPosition, shortcutIntent);
        }

        if (launcher.getResources().getString(R.string.appliction_review).equals(submenuStr)) {
            launcher.showAppReview(info);
        }

        launcher.itemMenuDialog.dismiss();
    }

    /**
     * Picks the first boolean passed to installShortcut. Workspace mode 3 always passes false. In
     * other modes, position 1 passes false and position 0 passes true. Any other position installs
     * nothing, for example mode 2 with position 2.
     */
    private void launchIntent(int shortcutPosition, Intent shortcutIntent) {
        if (Launcher.sWorkspaceMode == 3) {
            launcher.installShortcut(shortcutIntent, launcher.shortcutTarget, false, true);
        } else {
            if (shortcutPosition == 1) {
                launcher.installShortcut(shortcutIntent, launcher.shortcutTarget, false, true);
            } else if (shortcutPosition == 0) {
                launcher.installShortcut(shortcutIntent, launcher.shortcutTarget, true, true);
            }
        }
    }
}
