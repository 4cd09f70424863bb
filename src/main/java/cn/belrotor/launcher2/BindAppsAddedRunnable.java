package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Runs bindAppsAdded on the added list, but only if the callbacks captured at post time are
 * still current.
 */
class BindAppsAddedRunnable implements Runnable {
    final PackageChangeRunnable task;

    final LauncherCallbacks callbacks;
    final ArrayList task1;
    
    BindAppsAddedRunnable(PackageChangeRunnable owner, LauncherCallbacks callbacks, ArrayList list) {
    	this.task = owner;
    	this.callbacks = callbacks;
        this.task1 = list;
    }
    
    @Override
    public void run() {
        if (callbacks == task.model.callbacks.get()) {
            callbacks.bindAppsAdded(task1, true);
        }
    }
}
