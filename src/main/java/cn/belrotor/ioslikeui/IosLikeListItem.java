/*
 * A row description whose key, type, icon, title and callback are fixed at construction; value,
 * detail and background stay writable. getKey, getName and isDefaultOn expose the key, the title
 * and the value to callbacks.
 */
package cn.belrotor.ioslikeui;

import android.graphics.drawable.Drawable;

/**
 * One row of an IosLikeListContainer. Types: 0 a switch run by its callback, 1 a row with a
 * detail text (its callback's value when it has one), 4 a check-mark row, checked when value is
 * "true".
 */
public class IosLikeListItem implements SettingItem {
    final String key;
    final int type;
    final Drawable icon;
    final String title;
    final ItemCallback callback;
    /**
     * Public, so callers can change a check row's state; only the exact string "true" counts as
     * on.
     */
    public String value;
    String detail;
    /**
     * Background of the row, 0 for the list's own.
     */
    int background;

    public IosLikeListItem(String key, int type, Drawable icon, String title, ItemCallback callback) {
        // No value is given, so isDefaultOn is false.
        this(key, type, icon, title, null, callback);
    }

    public IosLikeListItem(String key, int type, Drawable icon, String title, String value, ItemCallback callback) {
        this.key = key;
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public boolean isDefaultOn() {
        return "true".equals(value);
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
