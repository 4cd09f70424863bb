/*
 * Lets callers build and fill an accessibility record (scroll flag, item count, index range)
 * without naming the platform class. The static block picks one AccessibilityRecordImpl when the
 * class loads. Each instance method then passes the held record object and its own argument to
 * that implementation, which does the real work.
 */
package android.support.v4.view.a;

import android.os.Build;

/**
 * Wraps an opaque platform object and routes each call through one implementation picked once per
 * process by SDK level, so callers never touch the platform type directly.
 */
public class AccessibilityRecordCompat {
    /**
     * Written only by the static block, before any instance can exist, and shared by every
     * wrapper.
     */
    private static AccessibilityRecordImpl IMPL;
    /**
     * Can be null, because the stub's obtain() returns null; the stub's setters then receive it
     * and ignore it.
     */
    private final Object record;

    static {
        // Checked highest first; each branch assumes the levels above were already ruled out.
        if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new AccessibilityRecordJellyBeanImpl();
        } else if (Build.VERSION.SDK_INT >= 15) {
            IMPL = new AccessibilityRecordIcsMr1Impl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new AccessibilityRecordIcsImpl();
        } else {
            IMPL = new AccessibilityRecordStubImpl();
        }
    }

    public AccessibilityRecordCompat(Object obj) {
        this.record = obj;
    }

    public static AccessibilityRecordCompat obtain() {
        return new AccessibilityRecordCompat(IMPL.obtain());
    }

    public void setScrollable(boolean z) {
        IMPL.setScrollable(this.record, z);
    }

    public void setItemCount(int i) {
        IMPL.setItemCount(this.record, i);
    }

    public void setFromIndex(int i) {
        IMPL.setFromIndex(this.record, i);
    }

    public void setToIndex(int i) {
        IMPL.setToIndex(this.record, i);
    }

    /**
     * Hash and equality follow only the wrapped object, so two wrappers around the same object are
     * equal.
     */
    public int hashCode() {
        if (this.record == null) {
            return 0;
        }
        return this.record.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so a subclass instance never equals a plain
        // AccessibilityRecordCompat, even when both wrap the same record.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AccessibilityRecordCompat other = (AccessibilityRecordCompat) obj;
        // Two wrappers of null records count as equal, which agrees with hashCode giving 0 for
        // null.
        if (this.record == null) {
            if (other.record != null) {
                return false;
            }
        } else if (!this.record.equals(other.record)) {
            return false;
        }
        return true;
    }
}
