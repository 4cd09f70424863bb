package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Runs bindAppsRemoved on the removed list, but only if the captured callbacks are still current.
 */
class BindAppsRemovedRunnable implements Runnable {
	final PackageChangeRunnable owner;

    final LauncherCallbacks callbacks;
    final ArrayList apps;
    
    BindAppsRemovedRunnable(PackageChangeRunnable owner, LauncherCallbacks callbacks, ArrayList list) {
    	this.owner = owner;
    	this.callbacks = callbacks;
        this.apps = list;
    }

    @Override
    public void run() {
        if (callbacks == owner.model.callbacks.get()) {
            callbacks.bindAppsRemoved(apps);
        }
    }
}
