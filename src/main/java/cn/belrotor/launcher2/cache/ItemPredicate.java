/*
 * Boolean test over an ItemInfo, implemented by the type-based item filters.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

interface ItemPredicate {
    boolean accept(ItemInfo o);
}
