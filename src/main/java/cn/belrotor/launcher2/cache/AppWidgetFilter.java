/*
 * Item predicate that accepts only LauncherAppWidgetInfo instances, rejecting null and every other
 * item type.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;

class AppWidgetFilter implements ItemPredicate {

    final IconCache model;

    AppWidgetFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo o) {
        return o instanceof LauncherAppWidgetInfo;
    }
}
