package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Hands the list to bindAppsUpdated only if the captured callbacks are still the model's current
 * ones.
 */
class LoaderAppsUpdatedRunnable implements Runnable {
	final LoaderThread loader;
    final LauncherCallbacks callbacks;
    final ArrayList apps;
    
    LoaderAppsUpdatedRunnable(LoaderThread loader, LauncherCallbacks callbacks, ArrayList list) {
    	this.loader = loader;
        this.callbacks = callbacks;
        this.apps = list;
    }
    @Override
    public void run() {
        if (callbacks == loader.model.callbacks.get()) {
            callbacks.bindAppsUpdated(apps);
        }
    }
}
