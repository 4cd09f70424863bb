/*
 * Orders ItemInfo objects by position through ItemInfo.compareByPosition, casting both untyped
 * arguments to ItemInfo first.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

final class ItemInfoComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        ItemInfo a = (ItemInfo) arg0;
        ItemInfo b = (ItemInfo) arg1;

        return compareItemInfos(a, b);
    }

    public int compareItemInfos(ItemInfo a, ItemInfo b) {

        return ItemInfo.compareByPosition(a, b);
    }
}
