/*
 * Item selector that defers each item to IconCache.isLoadable, the same test ModelBackedFilter
 * applies.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

class ModelBackedItemFilter implements ItemSelector {

    final IconCache model;

    ModelBackedItemFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo o) {
        return model.isLoadable(o);
    }
}
