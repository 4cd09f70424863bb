package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Runs bindAppsAdded on the added list, but only if the callbacks captured at post time are
 * still current.
 */
class BindAppsAddedRunnable implements Runnable {
    final PackageChangeRunnable owner;

    final LauncherCallbacks callbacks;
    final ArrayList apps;
    
    BindAppsAddedRunnable(PackageChangeRunnable owner, LauncherCallbacks callbacks, ArrayList list) {
    	this.owner = owner;
    	this.callbacks = callbacks;
        this.apps = list;
    }
    
    @Override
    public void run() {
        if (callbacks == owner.model.callbacks.get()) {
            callbacks.bindAppsAdded(apps, true);
        }
    }
}
