/*
 * Sorter whose compare reports every pair of items as equal, so it expresses no ordering
 * preference at all.
 */
package cn.belrotor.launcher2;

import android.content.Context;

public class ZeroCostPolicy extends ItemSorter {

    public ZeroCostPolicy(Context context) {
        super(context);
    }

    @Override
    protected int compare(Context context, SortableItem itemInfo1, SortableItem itemInfo2) {
        return 0;
    }
}
