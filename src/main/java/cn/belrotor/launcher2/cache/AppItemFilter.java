/*
 * Item predicate that accepts only AppItemInfo instances; a null item fails the instanceof test
 * and is rejected.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.ItemInfo;

class AppItemFilter implements ItemPredicate {

    final IconCache model;

    AppItemFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo o) {
        return o instanceof AppItemInfo;
    }
}
