/*
 * Item predicate that accepts items that are AppItemInfo or ShortcutInfo instances.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ShortcutInfo;

class AppOrShortcutFilter implements ItemPredicate {

    final IconCache model;

    AppOrShortcutFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo o) {
        // A null item matches neither instanceof test, so it is rejected.
        return o instanceof AppItemInfo ||
                o instanceof ShortcutInfo;
    }
}
