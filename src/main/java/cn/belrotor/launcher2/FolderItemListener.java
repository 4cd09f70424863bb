/*
 * Callbacks for an item being added to or removed from a folder.
 */
package cn.belrotor.launcher2;

public interface FolderItemListener {
    void onItemAdded(AtomItemInfo itemInfo, FolderInfo info);
    void onItemRemoved(AtomItemInfo itemInfo, FolderInfo info);
}
