/*
 * Comparator for sorting items by taskbar order, largest first.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

/**
 * Orders the task bar's items by the time they were last started (their taskbar order), the most
 * recent first.
 */
class ItemTimeComparator implements Comparator<ItemInfo> {
    @Override
    public int compare(ItemInfo a, ItemInfo b) {
        // The arguments are swapped, b before a, so the larger order comes first. Orders 300 and
        // 100 sort as 300, then 100.
        return Long.compare(b.getTaskbarOrder(), a.getTaskbarOrder());
    }
}
