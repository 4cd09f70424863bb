/*
 * Binds a batch of loaded items to the launcher UI, passing animate through to bindItems.
 */
package cn.belrotor.launcher2;

import android.os.SystemClock;

import java.util.ArrayList;

class BindItemsRunnable implements Runnable {
	final LoaderThread loader;
    final ArrayList items;
    final boolean animate;
    
    BindItemsRunnable(LoaderThread loader, ArrayList items, boolean animate) {
    	this.loader = loader;
        this.items = items;
        this.animate = animate;
    }
    
    @Override
    public void run() {
        long t = SystemClock.uptimeMillis();
        final LauncherCallbacks oldCallbacks = loader.model.callbacks.get();
        // The callbacks come from the loader's getCallbacks, given the model's current ones; a
        // null result skips the bind, so the batch is not delivered.
        final LauncherCallbacks newCallbacks = loader.getCallbacks(oldCallbacks);
        if (newCallbacks != null) {
            newCallbacks.bindItems(items, animate);
        }
    }
}
