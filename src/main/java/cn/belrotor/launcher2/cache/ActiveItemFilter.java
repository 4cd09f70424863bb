/*
 * Item selector that accepts exactly the items whose isEmpty() returns true; the IconCache it
 * holds is not read.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

class ActiveItemFilter implements ItemSelector {

    final IconCache model;

    ActiveItemFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo info) {
        return info.isEmpty();
    }
}
