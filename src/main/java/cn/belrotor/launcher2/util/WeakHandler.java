package cn.belrotor.launcher2.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Holds its target weakly, so queued messages do not keep the target alive.
 */
public class WeakHandler<T> extends Handler {
	private WeakReference<T> reference;
	
	public WeakHandler(T object) {
	    reference = new WeakReference<T>(object);
    }

	public WeakHandler(T object, Callback callback) {
	    super(callback);
	    reference = new WeakReference<T>(object);
    }

	// Returns the referenced object, or null once it has been collected.
	public T onFinished() {
        // Null once the target has been garbage collected; callers must check before use.
        return reference != null ? reference.get() : null;
    }
}
