/*
 * A static bridge that holds the only references to
 * android.view.accessibility.AccessibilityRecord, so the Impl classes that call it never name the
 * platform type. obtain() creates a record and the setters write its scroll fields.
 */
package android.support.v4.view.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * Every method casts its argument unchecked, so passing anything but an object made by obtain()
 * throws ClassCastException.
 */
class AccessibilityRecordCompatIcs {
    public static Object obtain() {
        // A new record comes from the platform's obtain() rather than a constructor.
        return AccessibilityRecord.obtain();
    }

    /**
     * The index of the first item in the range the record reports.
     */
    public static void setFromIndex(Object obj, int i) {
        ((AccessibilityRecord) obj).setFromIndex(i);
    }

    public static void setItemCount(Object obj, int i) {
        ((AccessibilityRecord) obj).setItemCount(i);
    }

    public static void setScrollable(Object obj, boolean z) {
        ((AccessibilityRecord) obj).setScrollable(z);
    }

    public static void setToIndex(Object obj, int i) {
        ((AccessibilityRecord) obj).setToIndex(i);
    }
}
