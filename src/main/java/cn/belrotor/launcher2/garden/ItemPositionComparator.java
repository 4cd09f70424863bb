package cn.belrotor.launcher2.garden;

import cn.belrotor.launcher2.ItemInfo;

import java.util.Comparator;

/**
 * Orders items by screen, then by cell X; cell Y is ignored.
 */
class ItemPositionComparator implements Comparator {
    final GardenView gardenView;

    ItemPositionComparator(GardenView view) {
        gardenView = view;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return comparePosition((ItemInfo) lhs, (ItemInfo) rhs);
    }

    public int comparePosition(ItemInfo lhs, ItemInfo rhs) {
        // Returns 0 for items on the same screen and column, so the ordering is symmetric
        // for equal positions.
        if (lhs.getScreen() <= rhs.getScreen()) {
            if (lhs.getScreen() == rhs.getScreen()) {
                // Same screen and same column gives 0.
                if (lhs.getCellX() == rhs.getCellX()) {
                    return 0;
                }
                if (lhs.getCellX() < rhs.getCellX()) {
                    return -1;
                }
                return 1;
            }
            return -1;
        }
        return 1;
    }
}
