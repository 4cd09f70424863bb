/*
 * Callback run when a ListenableBitmapDrawable notifies its listeners of a change.
 */
package cn.belrotor.launcher2;

public interface BitmapDrawableListener {
    void onDrawableChanged(ListenableBitmapDrawable drawable);
}
