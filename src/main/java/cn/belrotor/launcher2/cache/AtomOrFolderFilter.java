/*
 * Item predicate that accepts AtomItemInfo or FolderInfo instances.
 */
package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

class AtomOrFolderFilter implements ItemPredicate {

    final IconCache model;

    AtomOrFolderFilter(IconCache model) {
        this.model = model;
    }

    @Override
    public boolean accept(ItemInfo info) {
        // Null fails both instanceof checks, so null input returns false rather than throwing.
        return info instanceof AtomItemInfo ||
                info instanceof FolderInfo;
    }
}
