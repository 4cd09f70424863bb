/*
 * Item predicate that accepts CalendarItemInfo or CalendarShortcutInfo instances; any other type,
 * or null, is rejected.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.CalendarItemInfo;
import cn.belrotor.launcher2.CalendarShortcutInfo;
import cn.belrotor.launcher2.ItemInfo;

class CalendarItemFilter implements ItemPredicate {

    final IconCache model;

    CalendarItemFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo o) {
        return o instanceof CalendarItemInfo ||
                o instanceof CalendarShortcutInfo;
    }
}
