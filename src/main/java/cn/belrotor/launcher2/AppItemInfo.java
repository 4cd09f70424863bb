/*
 * Types an installed app placed as an icon; all state and icon logic come from AtomItemInfo, and
 * this class only adds a public way to change and store its taskbar order.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * An installed app placed as an icon.
 */
public class AppItemInfo extends AtomItemInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(AppItemInfo.class);

    public AppItemInfo() {
    }

    public AppItemInfo(Intent intent) {
        super(intent);
    }

    public AppItemInfo(ContentValues values) {
        super(values);
    }

    /**
     * Public entry to the package-level save in AtomItemInfo, which writes the order through the
     * icon cache at once; -1 takes the item out of the order, as resetTaskbarOrder does.
     */
    public void setTaskbarOrder(Context context, long order) {
        setTaskbarOrderAndSave(context, order);
    }
}
