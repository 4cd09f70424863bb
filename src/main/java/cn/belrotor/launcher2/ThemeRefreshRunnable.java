/*
 * Refreshes every theme app cache entry for the application when run, passing false to updateAll.
 */
package cn.belrotor.launcher2;

import cn.belrotor.theme.manager.appinfo.AppCacheManager;

class ThemeRefreshRunnable implements Runnable {
	final LoaderThread loader;
    
    ThemeRefreshRunnable(LoaderThread loader) {
    	this.loader = loader;
    }
    @Override
    public void run() {
    	AppCacheManager.updateAll(LauncherModel.application, false);
    }
}
