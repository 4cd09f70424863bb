/*
 * A shortcut item whose extra data lives in intent extras, so it is stored and parcelled with the
 * intent: one extra holds the APK URL and another the icon URL. loadStoredIcon fetches the icon
 * from that URL, decodes it and builds it like other icons. initIconLoader attaches an
 * ItemIconLoader for this item.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;

import java.io.InputStream;
import java.net.URL;

import cn.belrotor.launcher2.cache.IconCache;

/**
 * A recommended app that is not installed yet, shown in the hub folder. Its intent has the action
 * "mobi.ralvoto.launcher6i.hub.application" and the app's package; the custom label is the URL
 * of its APK (IntentEntry's tag), which the icon loader downloads.
 */
public class AppHubItemInfo extends ShortcutInfo {
    /**
     * The parcel creator rebuilds this subclass rather than a plain ShortcutInfo.
     */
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
        // Needs a non-null intent, unlike the getter, which returns null when there is none.
        intent.putExtra("mobi.ralvoto.launcher.apkurl", apkUrl);
    }

    /** The app's icon, read from its URL (the collector's entry); null when it cannot be had. */
    @Override
    public Bitmap loadStoredIcon(LauncherApplication app, IconCache cache) {
        try {
            // A missing icon extra makes new URL throw; that and any I/O failure end in the catch,
            // which returns null.
            InputStream in = new URL(intent.getStringExtra("mobi.ralvoto.launcher.iconurl")).openStream();
            try {
                Bitmap icon = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode, and the close in finally
                // runs in both cases.
                return icon != null ? app.createIconBitmap(new BitmapDrawable(app.getResources(), icon), 0, 0, this) : null;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void initIconLoader(Launcher launcher, IconLoadCallback callback) {
        iconLoader = new ItemIconLoader(launcher, this, callback);
    }
}
