package cn.belrotor.launcher2;

import android.view.View;

import java.util.ArrayList;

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
        ArrayList<View> views = info.getAttachedViews();
        if (views != null) {
            for (View v : views) {
                if (v.getParent() instanceof CellLayout) {
                    ((CellLayout) v.getParent()).removeItemView(v);
                    info.removeAttachedView(v);
                }
            }
        }
        launcher.bindAtomItem((AtomItemInfo) info);
    }
}
