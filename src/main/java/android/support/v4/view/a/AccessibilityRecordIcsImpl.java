/*
 * The SDK 14 implementation chosen by AccessibilityRecordCompat. It overrides every stub method,
 * so a real platform record is created and changed.
 */
package android.support.v4.view.a;

/**
 * Forwards every call to AccessibilityRecordCompatIcs, which touches the platform record type
 * directly.
 */
class AccessibilityRecordIcsImpl extends AccessibilityRecordStubImpl {
    AccessibilityRecordIcsImpl() {
    }

    /**
     * Returns a real AccessibilityRecord typed as Object; the wrapper keeps it and passes it back
     * into each setter below.
     */
    public Object obtain() {
        return AccessibilityRecordCompatIcs.obtain();
    }

    public void setFromIndex(Object obj, int i) {
        AccessibilityRecordCompatIcs.setFromIndex(obj, i);
    }

    public void setItemCount(Object obj, int i) {
        AccessibilityRecordCompatIcs.setItemCount(obj, i);
    }

    public void setScrollable(Object obj, boolean z) {
        AccessibilityRecordCompatIcs.setScrollable(obj, z);
    }

    public void setToIndex(Object obj, int i) {
        AccessibilityRecordCompatIcs.setToIndex(obj, i);
    }
}
