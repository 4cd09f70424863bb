/*
 * Runnable that hands one item to the callbacks' bindAtomItem. The item is stored as ItemInfo and
 * cast on run, so it must be an AtomItemInfo or run throws ClassCastException.
 */
package cn.belrotor.launcher2;

class AtomItemBindTask implements Runnable {

    AtomItemBindTask(LauncherModel model, LauncherCallbacks callbacks, ItemInfo item) {
        this.model = model;
        this.callbacks = callbacks;
        this.item = item;
    }

    @Override
    public void run() {
        callbacks.bindAtomItem((AtomItemInfo)item);
    }

    final LauncherModel model;
    final LauncherCallbacks callbacks;
    final ItemInfo item;
}
