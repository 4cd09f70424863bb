package cn.belrotor.launcher2;

import android.content.Context;

/**
 * The values an item sorter can order launcher items by.
 */
public interface SortableItem {
    double getWeight(Context context);

    double getDistance(Context context);

    int getRank();

    String getTitle();

    long getInstallTimeValue();

    boolean isMarked();
}
