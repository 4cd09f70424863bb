package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Runs bindAppsAdded on the list only if the callbacks captured at construction are still
 * the model's current ones.
 */
class LoaderAppsAddedRunnable implements Runnable {
	final LoaderThread loader;
    final LauncherCallbacks callbacks;
    final ArrayList apps;
    
    LoaderAppsAddedRunnable(LoaderThread loader, LauncherCallbacks callbacks, ArrayList list) {
    	this.loader = loader;
        this.callbacks = callbacks;
        this.apps = list;
    }
    @Override
    public void run() {
        if (callbacks == loader.model.callbacks.get()) {
            callbacks.bindAppsAdded(apps, true);
        }
    }
}
