/*
 * Compares AppInfo objects by score so that sorting puts higher scores first; for example, scores
 * 80 and 50 compare as -1, which places 80 ahead.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

class ScoreComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        return compareScores( (AppInfo)o1, (AppInfo)o2 );
    }

    public int compareScores(AppInfo a, AppInfo b)
    {
        // Higher scores come first
        return b.getScore() > a.getScore() ? 1 : b.getScore() == a.getScore() ? 0 : -1;
    }
}
