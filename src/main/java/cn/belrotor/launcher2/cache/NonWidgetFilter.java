/*
 * Item predicate that accepts everything except LauncherAppWidgetInfo instances; since null fails
 * instanceof, a null item is accepted.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;

class NonWidgetFilter implements ItemPredicate {

    final IconCache model;

    NonWidgetFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo info) {
        return !(info instanceof LauncherAppWidgetInfo);
    }
}
