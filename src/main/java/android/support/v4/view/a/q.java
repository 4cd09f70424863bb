package android.support.v4.view.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * Every method casts its argument unchecked, so passing anything but an object made by a() throws
 * ClassCastException.
 */
class q {
    public static Object a() {
        // A new record comes from the platform's obtain() rather than a constructor.
        return AccessibilityRecord.obtain();
    }

    public static void a(Object obj, int i) {
        ((AccessibilityRecord) obj).setFromIndex(i);
    }

    public static void b(Object obj, int i) {
        ((AccessibilityRecord) obj).setItemCount(i);
    }

    public static void a(Object obj, boolean z) {
        ((AccessibilityRecord) obj).setScrollable(z);
    }

    public static void c(Object obj, int i) {
        ((AccessibilityRecord) obj).setToIndex(i);
    }
}
