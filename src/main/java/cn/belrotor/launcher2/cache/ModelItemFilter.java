/*
 * Item selector that uses the static IconCache.isSupportedItem check; the IconCache instance it
 * holds is not consulted.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

class ModelItemFilter implements ItemSelector {

    final IconCache model;

    ModelItemFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo gi) {
        return IconCache.isSupportedItem(gi);
    }
}
