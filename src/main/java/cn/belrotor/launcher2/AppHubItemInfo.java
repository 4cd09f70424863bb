package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;

/**
 * A recommended app that is not installed yet, shown in the hub folder. Its intent has the action
 * "mobi.ralvoto.launcher6i.hub.application" and the app's package; the custom label is the URL
 * of its APK (IntentEntry's tag), which the icon loader downloads.
 */
public class AppHubItemInfo extends ShortcutInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(AppHubItemInfo.class);

    public AppHubItemInfo() {
    }

    public AppHubItemInfo(Intent intent) {
        super(intent);
    }

    public AppHubItemInfo(ContentValues values) {
        super(values);
    }

    /**
     * Kept in the intent, so it is stored with the row.
     */
    public String getCustomLabel() {
        return intent != null ? intent.getStringExtra("mobi.ralvoto.launcher.apkurl") : null;
    }

    public void setCustomLabel(String apkUrl) {
        intent.putExtra("mobi.ralvoto.launcher.apkurl", apkUrl);
    }

    public void initIconLoader(Launcher launcher, IconLoadCallback callback) {
        iconLoader = new ItemIconLoader(launcher, this, callback);
    }
}
