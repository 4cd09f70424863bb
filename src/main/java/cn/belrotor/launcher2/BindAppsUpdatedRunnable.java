package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Runs bindAppsUpdated on the updated list and then resets allAppsList, both only if the captured
 * callbacks are still current.
 */
class BindAppsUpdatedRunnable implements Runnable {
	final PackageChangeRunnable owner;

    final LauncherCallbacks callbacks;
    final ArrayList apps;
    
    BindAppsUpdatedRunnable(PackageChangeRunnable owner, LauncherCallbacks callbacks, ArrayList list) {
    	this.owner = owner;
    	this.callbacks = callbacks;
        this.apps = list;
    }
    
    @Override
    public void run() {
        if (callbacks == owner.model.callbacks.get()) {
            callbacks.bindAppsUpdated(apps);
            owner.model.allAppsList.reset();
        }
    }
}
