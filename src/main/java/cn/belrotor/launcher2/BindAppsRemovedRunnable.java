package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Runs bindAppsRemoved on the removed list, but only if the captured callbacks are still current.
 */
class BindAppsRemovedRunnable implements Runnable {
	final PackageChangeRunnable task;

    final LauncherCallbacks callbacks;
    final ArrayList task1;
    
    BindAppsRemovedRunnable(PackageChangeRunnable owner, LauncherCallbacks callbacks, ArrayList list) {
    	this.task = owner;
    	this.callbacks = callbacks;
        this.task1 = list;
    }

    @Override
    public void run() {
        if (callbacks == task.model.callbacks.get()) {
            callbacks.bindAppsRemoved(task1);
        }
    }
}
