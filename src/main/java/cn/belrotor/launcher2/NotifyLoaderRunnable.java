/*
 * Marks the loader ready, wakes one thread waiting on the loader's monitor, then reports readiness
 * to the model's load listener.
 */
package cn.belrotor.launcher2;

class NotifyLoaderRunnable implements Runnable {
    final LoaderThread loader;
    
    NotifyLoaderRunnable(LoaderThread loader) {
    	this.loader = loader;
    }
    
    @Override
    public void run() {
        // notify must run while holding the loader's monitor, or Java throws
        // IllegalMonitorStateException.
        synchronized (loader) {
            loader.ready = true;
            loader.notify();
            loader.model.loadListener.onLoadReady();
        }
    }
}
