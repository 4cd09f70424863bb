/*
 * Runnable that delivers a loaded drawable to the model's callbacks through bindLoadResult.
 */
package cn.belrotor.launcher2;

class BindCallbackTask implements Runnable {
    
    BindCallbackTask(LauncherModel model, ListenableBitmapDrawable result) {
        this.model = model;
        this.result = result;
    }
    
    @Override
    public void run() {
        // Both the reference field and the object its get() returns are checked, and the result is
        // dropped if either is null.
        if (model.callbacks != null
                && model.callbacks.get() != null) {
            model.callbacks.get().bindLoadResult(result);
        }
    }
    
    final LauncherModel model;
    final ListenableBitmapDrawable result;
}
