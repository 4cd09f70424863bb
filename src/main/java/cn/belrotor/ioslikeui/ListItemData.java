/*
 * Carries only a key; SettingItem builds on it with a title and a default state.
 */
package cn.belrotor.ioslikeui;

/**
 * A row of a grouped list, as the click listeners see it: they tell rows apart by key.
 */
public interface ListItemData {
    String getKey();
}
