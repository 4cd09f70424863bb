package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Runs bindAppsUpdated on the updated list and then resets allAppsList, both only if the captured
 * callbacks are still current.
 */
class BindAppsUpdatedRunnable implements Runnable {
	final PackageChangeRunnable task;

    final LauncherCallbacks callbacks;
    final ArrayList task1;
    
    BindAppsUpdatedRunnable(PackageChangeRunnable owner, LauncherCallbacks callbacks, ArrayList list) {
    	this.task = owner;
    	this.callbacks = callbacks;
        this.task1 = list;
    }
    
    @Override
    public void run() {
        if (callbacks == task.model.callbacks.get()) {
            callbacks.bindAppsUpdated(task1);
            task.model.allAppsList.reset();
        }
    }
}
