/*
 * Runnable that passes one item to the callbacks' bindWidget. The item is cast to
 * LauncherAppWidgetInfo on run, so any other type throws ClassCastException.
 */
package cn.belrotor.launcher2;

class WidgetBindTask implements Runnable {

    WidgetBindTask(LauncherModel model, LauncherCallbacks callbacks, ItemInfo item) {
        this.model = model;
        this.callbacks = callbacks;
        this.item = item;
    }

    @Override
    public void run() {
        callbacks.bindWidget((LauncherAppWidgetInfo) item);
    }

    final LauncherModel model;
    final LauncherCallbacks callbacks;
    final ItemInfo item;
}
