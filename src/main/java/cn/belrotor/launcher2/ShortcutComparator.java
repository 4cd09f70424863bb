/*
 * Comparator that orders AppInfo objects by title through LauncherModel.titleComparator. Both
 * arguments must be AppInfo or the casts throw.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

final class ShortcutComparator implements Comparator {
    
    public int compare(Object ap1, Object ap2) {
        return compareByKey((AppInfo)ap1, (AppInfo)ap2);
    }
    
    public final int compareByKey(AppInfo ap1, AppInfo ap2) {
        return LauncherModel.titleComparator.compare(ap1.getTitle(), ap2.getTitle());
    }
}
