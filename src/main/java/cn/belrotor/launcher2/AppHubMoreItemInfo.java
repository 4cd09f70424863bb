/*
 * Gives the hub folder's "more" entry a shortcut class of its own, so code can tell it apart by
 * type; it adds no state, only constructors from nothing, an intent or stored column values, and a
 * parcel creator.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;

/**
 * The "more" entry of the hub folder; its intent has the action
 * "mobi.ralvoto.launcher6i.hub.more.application".
 */
public class AppHubMoreItemInfo extends ShortcutInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(AppHubMoreItemInfo.class);

    public AppHubMoreItemInfo() {
    }

    public AppHubMoreItemInfo(Intent intent) {
        super(intent);
    }

    public AppHubMoreItemInfo(ContentValues values) {
        super(values);
    }
}
