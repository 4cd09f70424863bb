/*
 * Binds an item again after its position changes. Any item that is not an AtomItemInfo is ignored,
 * and the flag is never read.
 */
package cn.belrotor.launcher2;

/**
 * Receives item position changes for the launcher: the item's views leave their layouts and the
 * item is bound again at its new place.
 */
class ItemDispatcher {
    final Launcher launcher;

    ItemDispatcher(Launcher launcher) {
        this.launcher = launcher;
    }

    void dispatch(ItemInfo info, int flag) {
        if (!(info instanceof AtomItemInfo)) {
            return;
        }
        // The old views are removed first, so the item does not keep an icon at its old place next
        // to the one bound at its new place.
        launcher.detachViews(info);
        launcher.bindAtomItem((AtomItemInfo) info);
    }
}
