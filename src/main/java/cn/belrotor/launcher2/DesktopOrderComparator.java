/*
 * Sorts items so that those in container -100 come first, ordered by screen and then by cellX, and
 * all other items follow and compare equal to each other. compare only forwards to compareItems,
 * and the loader field is only stored.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

/**
 * Orders items in container -100 by screen, then by cellX; for example, screen 1 cellX 0 sorts
 * after screen 0 cellX 5.
 */
class DesktopOrderComparator implements Comparator<ItemInfo> {
	final LoaderThread loader;
	DesktopOrderComparator(LoaderThread loader) {
		this.loader = loader;
	}
    @Override
    public final int compare(ItemInfo a, ItemInfo b) {
        return compareItems(a, b);
    }

    /**
     * Compares only container, screen and cellX.
     */
    public int compareItems(ItemInfo a, ItemInfo b) {
        if (a.getContainer() == -100L &&
                b.getContainer() == -100L) {
            // Screen decides first and cellX only breaks ties: a on screen 2 cellX 0 against b on
            // screen 1 cellX 3 returns 1.
            if (a.getScreen() > b.getScreen()) {
                return 1;
            } else if (a.getScreen() == b.getScreen()) {
                if (a.getCellX() > b.getCellX()) {
                    return 1;
                } else if (a.getCellX() < b.getCellX()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        } else if (a.getContainer() == -100L) {
            return -1;
        } else if (b.getContainer() == -100L) {
            return 1;
        } else {
            // neither item is in container -100
            return 0;
        }
    }
}
