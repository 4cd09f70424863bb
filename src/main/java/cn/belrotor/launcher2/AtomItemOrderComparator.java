/*
 * Comparator for AtomItemInfo objects that orders them by screen number alone, so items on the
 * same screen compare as equal.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

class AtomItemOrderComparator implements Comparator {

    AtomItemOrderComparator(LauncherModel model) {
        this.model = model;
    }

    /**
     * Both arguments must be AtomItemInfo; the casts throw otherwise.
     */
    public int compare(Object o1, Object o2) {
        AtomItemInfo e1 = (AtomItemInfo)o1;
        AtomItemInfo e2 = (AtomItemInfo)o2;

        return compareByRow(e1, e2);
    }
    
    public int compareByRow(AtomItemInfo e1, AtomItemInfo e2) {
        // Screens 3 and 1 give 2, a positive result that puts e1 after e2.
        return e1.getScreen() - e2.getScreen();
    }
    
    final LauncherModel model;
}
