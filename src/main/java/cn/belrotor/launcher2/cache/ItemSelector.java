/*
 * Boolean item test shaped like ItemPredicate, implemented by the model-backed filters.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

interface ItemSelector {
    boolean accept(ItemInfo info);
}
