/*
 * A hub settings screen with four list sections: notifications, theme, settings and about. It
 * gives each section its own click listener, and those listeners call back into the activity's
 * open methods. The notifications section shows a badge with the unread count, built when the
 * screen is set up and rebuilt in each onResume. onActivityResult goes on after the app-lock check
 * (request 103) or after the online wallpaper screen (request 1).
 */
package cn.belrotor.launcher2.hub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ThemeManager;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.ui.ios.PluginSettingActivity;
import cn.belrotor.launcher2.util.BadgeIconFactory;

import mobi.ralvoto.launcher6i.R;
import mobi.ralvoto.wallpaper.WallpaperOnlineActivity;

public class HubActivity extends AbsSettingsActivity {
    /**
     * The click listeners read this through the activity, so it must be set in initViews before
     * any list row can be tapped.
     */
    Launcher launcher;
    /**
     * Holds only the notifications section, so onResume can refresh its badge without rebuilding
     * the lists.
     */
    IosLikeListContainer listContainer;

    @Override
    protected void initViews() {
        launcher = ((LauncherApplication) getApplication()).getLauncher();

        setTitle(R.string.hub_name);

        // One ThemeManager loads the items for all four sections. Sections appear in the order
        // they are added below.
        ThemeManager tm = ThemeManager.create(this, R.array.settings_begin, R.array.settings_end);
        {
            IosLikeListContainer iosLikeListContainer = new IosLikeListContainer(this);
            iosLikeListContainer.setItems(tm.loadItems(R.array.hub_notification));
            // 设置未读通知数图像
            iosLikeListContainer.setNoticeImages(getNoticeImage());
            iosLikeListContainer.getListView().setOnItemClickListener(new NotificationItemClickListener(this));
            addView(iosLikeListContainer);
            listContainer = iosLikeListContainer;
        }
        {
            IosLikeListContainer iosLikeListContainer = new IosLikeListContainer(this);
            iosLikeListContainer.setItems(tm.loadItems(R.array.hub_theme));
            iosLikeListContainer.getListView().setOnItemClickListener(new HubMenuItemClickListener(this));
            addView(iosLikeListContainer);
        }
        {
            IosLikeListContainer iosLikeListContainer = new IosLikeListContainer(this);
            iosLikeListContainer.setItems(tm.loadItems(R.array.hub_setting));
            iosLikeListContainer.getListView().setOnItemClickListener(new SettingItemClickListener(this));
            addView(iosLikeListContainer);
        }
        {
            IosLikeListContainer iosLikeListContainer = new IosLikeListContainer(this);
            iosLikeListContainer.setItems(tm.loadItems(R.array.hub_aboutus));
            iosLikeListContainer.getListView().setOnItemClickListener(new AboutItemClickListener(this));
            addView(iosLikeListContainer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This stays null until initViews has built the notifications section, and the check skips
        // the refresh in that case.
        if(listContainer != null) {
            listContainer.setNoticeImages(getNoticeImage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, as are unknown request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 103 is started by HubMenuItemClickListener when the wallpaper password
                // check is on. A passed check then opens the online wallpapers.
                case 103:
                    openOnlineWallpaper(launcher);
                    break;

                // Request 1 comes from openOnlineWallpaper. A successful return from that screen
                // closes the hub as well.
                case 1:
                    finish();
                    break;
            }
        }
    }

    final void openIosLikeSettings() {
        Intent intent = new Intent(this, IosLikeSettingActivity.class);
        startActivity(intent);
    }

    final void openPushMessages() {
        Intent intent = new Intent(this, PushMsgActivity.class);
        startActivity(intent);
    }

    final void openPluginSettings() {
        Intent intent = new Intent(this, PluginSettingActivity.class);
        startActivity(intent);
    }

    /**
     * 获取通知信息
     */
    public Drawable getNoticeImage() {
        // 取未读数据
        int noticeCount = 0;
        int imagewidth = 0;
        int imageHeight = 0;
        NoticeManager store = new NoticeManager(this);
        // The count stays 0 when loadUnreadNotes returns null. With a non-null list, the count is
        // the list's size.
        if (store != null && store.loadUnreadNotes("0") != null) {
            noticeCount = store.loadUnreadNotes("0").size();
        }
        // Width and height are read from saved preferences only on a pad with "phonevaleus" set.
        // Otherwise both stay 0 for the badge factory.
        if (LauncherConfig.isPad) {
            SharedPreferences mPrefs = getSharedPreferences("isPhone", 0);
            boolean isPhone = mPrefs.getBoolean("phonevaleus", false);
            if (isPhone) {
                SharedPreferences mPrefss = getSharedPreferences(
                        "NoticeImage", 0);
                imagewidth = mPrefss.getInt("witdth", 0);
                imageHeight = mPrefss.getInt("Height", 0);
            } else {
                imagewidth = 0;
                imageHeight = 0;
            }
        }
        return BadgeIconFactory.createNumberDrawable(this, noticeCount, imagewidth, imageHeight);
    }

    void openOnlineWallpaper(Launcher launcher) {
        // The static callback is set before the wallpaper screen starts, so that screen can draw
        // the launcher overlay through this launcher.
        WallpaperOnlineActivity.setCallback(new LauncherDrawCallback(this, launcher));
        Intent intent = new Intent(getBaseContext(), WallpaperOnlineActivity.class);
        intent.putExtra("online_wallpaper_tag_name", "V3OnlinePictures");

        // Started for a result with code 1, so onActivityResult can finish the hub on success.
        startActivityForResult(intent, 1);
    }
}
