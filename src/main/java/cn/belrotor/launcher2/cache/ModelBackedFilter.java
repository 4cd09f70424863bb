/*
 * Item selector that defers each item to IconCache.isLoadable, so it follows the cache's own rule.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

class ModelBackedFilter implements ItemSelector {

    final IconCache model;

    ModelBackedFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo o) {
        return model.isLoadable(o);
    }
}
