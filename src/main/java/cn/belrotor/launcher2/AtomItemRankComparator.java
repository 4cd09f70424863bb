package cn.belrotor.launcher2;

import java.util.Comparator;

class AtomItemRankComparator implements Comparator {

    AtomItemRankComparator(LauncherModel model) {
        this.model = model;
    }

    public int compare(Object o1, Object o2) {
        AtomItemInfo e1 = (AtomItemInfo) o1;
        AtomItemInfo e2 = (AtomItemInfo) o2;

        return compareByRowThenColumn(e1, e2);
    }

    /**
     * Items are ordered by screen, and items on the same screen are ordered by
     * cellX.
     */
    public int compareByRowThenColumn(AtomItemInfo e1, AtomItemInfo e2) {
        if (e1.getScreen() == e2.getScreen())
            return e1.getCellX() - e2.getCellX();
        return e1.getScreen() < e2.getScreen() ? -1 : 1;
    }

    final LauncherModel model;
}
