/*
 * Runnable that tells the model's current callbacks, if any, that the model changed.
 */
package cn.belrotor.launcher2;

class CallbackNotifyTask implements Runnable {
    
    CallbackNotifyTask(LauncherModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        // Only the referenced callbacks are null-checked, so model.callbacks itself must already
        // be set when this runs.
        LauncherCallbacks callbacks = model.callbacks.get();
        if (callbacks != null) {
            callbacks.onModelChanged();
        }
    }
    final LauncherModel model;
}
