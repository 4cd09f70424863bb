/*
 * Sets the application-wide loadingFlag back to false when posted and run.
 */
package cn.belrotor.launcher2;

class ClearFlagRunnable implements Runnable {
    final LoaderThread loader;
  
    ClearFlagRunnable(LoaderThread loader) {
    	this.loader = loader;
    }
    
    @Override
    public void run() {
        LauncherModel.application.loadingFlag = false;
    }
}
