package cn.belrotor.launcher2.cache;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

import cn.belrotor.launcher2.ListenableBitmapDrawable;

public class TaskBitmap extends ListenableBitmapDrawable {
    /**
     * Weak, so the placeholder does not keep its load task alive; getTask may return null.
     */
    private final WeakReference taskRef;

    /**
     * Placeholder drawable that keeps a weak reference to the task loading the real bitmap.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public TaskBitmap(Bitmap b, ItemLoadTask taskRef) {
        super(b);
        this.taskRef = new WeakReference(taskRef);
    }

    @SuppressWarnings("rawtypes")
    public ItemLoadTask getTask() {
        return (ItemLoadTask) taskRef.get();
    }
}
