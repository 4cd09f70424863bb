/*
 * Callback with two item notifications, each passing the item and an int flag.
 */
package cn.belrotor.launcher2;

/**
 * Told when an item's icon loader changes the text shown on its icon, and when an item is
 * placed.
 */
public interface IconLoadCallback {
    void onTextUpdated(ItemInfo info, int flag);

    void onItemPositioned(ItemInfo info, int flag);
}
