/*
 * Item predicate that accepts only ShortcutInfo instances; null and all other item types are
 * rejected.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ShortcutInfo;

class ShortcutFilter implements ItemPredicate {

    final IconCache model;

    ShortcutFilter(IconCache model) {
        this.model = model;
    }
    
    @Override
    public boolean accept(ItemInfo info) {
        return info instanceof ShortcutInfo;
    }
}
