package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Hands the list to bindAppsUpdated only if the captured callbacks are still the model's current ones.
 */
class BindSortedItemsRunnable implements Runnable {
	final LoaderThread loader;
    final LauncherCallbacks callbacks;
    final ArrayList task;
    
    BindSortedItemsRunnable(LoaderThread loader, LauncherCallbacks callbacks, ArrayList list) {
    	this.loader = loader;
        this.callbacks = callbacks;
        this.task = list;
    }
    @Override
    public void run() {
        if (callbacks == loader.model.callbacks.get()) {
            callbacks.bindAppsUpdated(task);
        }
    }
}
