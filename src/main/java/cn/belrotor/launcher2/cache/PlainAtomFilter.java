/*
 * Item predicate that accepts AtomItemInfo instances unless they are also CustomShortcutInfo.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.CustomShortcutInfo;
import cn.belrotor.launcher2.ItemInfo;

class PlainAtomFilter implements ItemPredicate {

    final IconCache model;

    PlainAtomFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo o) {
        // Null fails the first instanceof test, so it is rejected before the exclusion is checked.
        return o instanceof AtomItemInfo &&
                !(o instanceof CustomShortcutInfo);
    }
}
