/*
 * Runnable that asks the widget store to delete the database row of each widget in its list.
 */
package cn.belrotor.launcher2;

class WidgetClearTask implements Runnable {

    WidgetClearTask(LauncherWidgetStore owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        owner.deleteAll();
    }
    final LauncherWidgetStore owner;
}
