/*
 * Refreshes the application-wide icon cache when run; PackageChangeRunnable posts it on the model
 * handler for operation code 6.
 */
package cn.belrotor.launcher2;

import cn.belrotor.launcher2.cache.IconCache;

class AllAppsInitRunnable implements Runnable {
	final PackageChangeRunnable task;
	AllAppsInitRunnable(PackageChangeRunnable task) {
		this.task = task;
	}
	
    @Override
    public void run() {
        IconCache.getInstance(LauncherModel.application).refresh();
    }
}
