/*
 * Item predicate that accepts ShortcutInfo or CustomShortcutInfo items while excluding
 * AppHubItemInfo and AppHubMoreItemInfo.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AppHubItemInfo;
import cn.belrotor.launcher2.AppHubMoreItemInfo;
import cn.belrotor.launcher2.CustomShortcutInfo;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ShortcutInfo;

class ShortcutNotHubFilter implements ItemPredicate {

    final IconCache model;

    ShortcutNotHubFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo o) {
        // The hub exclusions come first, so a hub item that is also a shortcut type is rejected;
        // null passes the negations but fails both positive tests.
        return !(o instanceof AppHubItemInfo) &&
                !(o instanceof AppHubMoreItemInfo) &&
                (o instanceof ShortcutInfo ||
                o instanceof CustomShortcutInfo);
    }
}
