/*
 * Implemented per row. getValue is read each time the row is bound, and setValue is called with a
 * Boolean when a switch flips.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;

/**
 * Reads and writes the value behind a row: a switch's state, or the detail text a row shows.
 */
public interface ItemCallback {
    Object getValue(Context context, SettingItem item);

    void setValue(Context context, SettingItem item, Object data);
}
