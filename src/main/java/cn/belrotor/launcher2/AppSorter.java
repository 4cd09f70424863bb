/*
 * Sorts a list of apps in place by score, highest first, using ScoreComparator.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;
import java.util.Collections;

public class AppSorter
{
    public static int ORDER_NONE = 0;
    public static int ORDER_ASCENDING = 1;
    public static int ORDER_DESCENDING = 2;

    public static void sortByScore(ArrayList<AppInfo> apps)
    {
        // Collections.sort is stable, so apps with equal scores keep their prior relative order.
        Collections.sort(apps, new ScoreComparator() );
    }
}
