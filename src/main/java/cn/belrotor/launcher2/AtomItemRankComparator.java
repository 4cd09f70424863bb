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
     * Items on different screens compare equal, so only items on the same screen are ordered, by
     * cellX.
     */
    public int compareByRowThenColumn(AtomItemInfo e1, AtomItemInfo e2) {
        if (e1.getScreen() == e2.getScreen())
            return e1.getCellX() - e2.getCellX();
        return 0;
    }

    final LauncherModel model;
}
