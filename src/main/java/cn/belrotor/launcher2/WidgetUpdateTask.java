/*
 * Runnable that rewrites one widget's database row from its current values through the store's
 * updateWidgetInDb, which finds the row by the widget's id.
 */
package cn.belrotor.launcher2;

class WidgetUpdateTask implements Runnable {

    WidgetUpdateTask(LauncherWidgetStore owner, LauncherAppWidgetInfo info) {
        this.owner = owner;
        this.info = info;
    }
    
    @Override
    public void run() {
        owner.updateWidgetInDb(info);
    }
    
    final LauncherWidgetStore owner;
    final LauncherAppWidgetInfo info;
}
