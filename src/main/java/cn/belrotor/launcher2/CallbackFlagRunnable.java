/*
 * Tells the launcher callbacks whether loading is in progress.
 */
package cn.belrotor.launcher2;

class CallbackFlagRunnable implements Runnable {
	final LoaderThread loader;
	final boolean loading;
    CallbackFlagRunnable(LoaderThread loader, boolean loading) {
    	this.loader = loader;
        this.loading = loading;
    }
    @Override
    public void run() {
        final LauncherCallbacks oldCallbacks = loader.model.callbacks.get();
        // The callbacks are resolved through the loader from the model's current ones, and a null
        // result means nothing is told.
        final LauncherCallbacks newCallbacks = loader.getCallbacks(oldCallbacks);
        if (newCallbacks != null) {
            newCallbacks.setLoading(loading);
        }
    }
}
