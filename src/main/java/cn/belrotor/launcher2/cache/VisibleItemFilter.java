/*
 * Item selector accepting items that IconCache.isLoadable allows and that are not marked; isMarked
 * is called only for loadable items.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

class VisibleItemFilter implements ItemSelector {

    final IconCache model;

    VisibleItemFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo o) {
        return model.isLoadable(o) &&
                !o.isMarked();
    }
}
