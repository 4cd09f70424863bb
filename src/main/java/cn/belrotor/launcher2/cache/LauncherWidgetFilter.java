/*
 * Item predicate that accepts only LauncherAppWidgetInfo instances; its test is the same as
 * AppWidgetFilter's.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;

class LauncherWidgetFilter implements ItemPredicate {

    final IconCache model;

    LauncherWidgetFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo o) {
        return o instanceof LauncherAppWidgetInfo;
    }
}
