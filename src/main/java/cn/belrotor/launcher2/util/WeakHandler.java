package cn.belrotor.launcher2.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Holds its target weakly, so queued messages do not keep the target alive.
 */
public class WeakHandler extends Handler {
	private WeakReference reference;
	
	public WeakHandler(Object object) {
	    reference = new WeakReference(object);
    }

	public WeakHandler(Object object, Callback callback) {
	    super(callback);
	    reference = new WeakReference(object);
    }

	// Returns the referenced object, or null once it has been collected.
	public Object onFinished() {
        // Null once the target has been garbage collected; callers must check before use.
        return reference != null ? reference.get() : null;
    }
}
