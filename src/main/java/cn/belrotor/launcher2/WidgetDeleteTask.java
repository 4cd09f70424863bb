/*
 * Runnable that removes one widget's database row through the store's deleteWidgetFromDb, which
 * finds the row by the widget's id.
 */
package cn.belrotor.launcher2;

class WidgetDeleteTask implements Runnable{

    WidgetDeleteTask(LauncherWidgetStore owner, LauncherAppWidgetInfo info) {
        this.owner = owner;
        this.info = info;
    }
    
    @Override
    public void run() {
        owner.deleteWidgetFromDb(info);
    }
    
    final LauncherWidgetStore owner;
    final LauncherAppWidgetInfo info;
}
