/*
 * A process-wide singleton. create builds it once; later calls ignore their arguments until reset
 * clears it. loadItems turns a string array into type-1 rows and caches the list per array id, so
 * repeated loads return the same mutable objects.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the rows of a grouped list from a string array of pairs, key then title, and keeps them
 * until reset() (the language changed). The begin and end arrays give the backgrounds of a
 * group's first and last rows.
 */
public class ThemeManager {
    private static ThemeManager instance;

    private final Resources resources;
    private final int beginBackground;
    private final int endBackground;
    private final SparseArray<List> groups = new SparseArray<List>();

    private ThemeManager(Context context, int beginArrayRes, int endArrayRes) {
        // Uses the application context, so the singleton does not hold on to an activity.
        resources = context.getApplicationContext().getResources();
        beginBackground = firstResourceId(beginArrayRes);
        endBackground = firstResourceId(endArrayRes);
    }

    private int firstResourceId(int arrayRes) {
        TypedArray array = resources.obtainTypedArray(arrayRes);
        // Only the first entry of each array is read; an empty array or an entry that is not a
        // reference gives 0, which the adapter treats as no background.
        int resId = array.getResourceId(0, 0);
        array.recycle();
        return resId;
    }

    public static synchronized ThemeManager create(Context context, int beginArrayRes, int endArrayRes) {
        if (instance == null) {
            instance = new ThemeManager(context, beginArrayRes, endArrayRes);
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    public List loadItems(int arrayRes) {
        List items = groups.get(arrayRes);
        if (items == null) {
            String[] fields = resources.getStringArray(arrayRes);
            items = new ArrayList();
            // Entries are read two at a time, and an odd trailing entry has no title, so it is
            // dropped; for example, five fields give two rows.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                items.add(new IosLikeListItem(fields[i], 1, null, fields[i + 1], null));
            }
            // In a one-row group the row ends with the end background, because the second
            // assignment overwrites the first on the same item.
            if (!items.isEmpty()) {
                ((IosLikeListItem) items.get(0)).background = beginBackground;
                ((IosLikeListItem) items.get(items.size() - 1)).background = endBackground;
            }
            // Cached for the life of this instance; a new instance made after reset reloads from
            // resources.
            groups.put(arrayRes, items);
        }
        return items;
    }
}
