/*
 * Abstract comparator that sorts a loaded list in place. Subclasses supply a comparison that also
 * receives the context stored when the sorter was built.
 */
package cn.belrotor.launcher2;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a loaded item list with the subclass's comparison, e.g. for FolderInfo.reorder.
 */
public abstract class ItemSorter implements ItemsLoadedCallback, Comparator<SortableItem> {

    private final Context context;

    public ItemSorter(Context context) {
        this.context = context;
    }

    protected abstract int compare(Context context, SortableItem item1, SortableItem item2);

    @Override
    public int compare(SortableItem item1, SortableItem item2) {
        return compare(context, item1, item2);
    }

    /**
     * Weights are read once per sort, so clicks since the last sort count.
     */
    @Override
    public void onItemsLoaded(List<?> items) {
        // Only ItemInfo entries get their weight reset. Any other entries are sorted with whatever
        // they hold.
        for (Object item : items) {
            if (item instanceof ItemInfo) {
                ((ItemInfo) item).resetWeight();
            }
        }
        // The list is sorted in place, so the caller gets its own list back in the new order.
        // Every element is treated as a SortableItem.
        Collections.sort((List<SortableItem>) items, this);
    }
}
