/*
 * Runnable that inserts one widget through the store with notify false. The insert therefore uses
 * the silent Uri and sets the widget's id on success.
 */
package cn.belrotor.launcher2;

class WidgetInsertTask implements Runnable{

    WidgetInsertTask(LauncherWidgetStore owner, LauncherAppWidgetInfo info) {
        this.owner = owner;
        this.info = info;
    }
    
    @Override
    public void run() {
        owner.insertWidget(info, false);
    }
    
    final LauncherWidgetStore owner;
    final LauncherAppWidgetInfo info;
}
