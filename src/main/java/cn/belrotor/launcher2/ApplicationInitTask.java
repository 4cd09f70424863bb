/*
 * Runnable that calls initialize on the stored application, so that setup runs on whichever thread
 * executes the task.
 */
package cn.belrotor.launcher2;

class ApplicationInitTask implements Runnable {

    ApplicationInitTask(LauncherApplication application) {
        this.app = application;
    }
    
    @Override
    public void run() {
        app.initialize();
    }
    final LauncherApplication app;
}
