/*
 * The base of the implementation chain, and the choice below SDK 14; each subclass overrides all
 * of its methods.
 */
package android.support.v4.view.a;

/**
 * Fallback with no effect: obtain() yields null and every setter does nothing.
 */
class AccessibilityRecordStubImpl implements AccessibilityRecordImpl {
    AccessibilityRecordStubImpl() {
    }

    /**
     * The null record reaches the wrapper and is later passed back to these empty setters, which
     * ignore it.
     */
    public Object obtain() {
        return null;
    }

    public void setFromIndex(Object obj, int i) {
    }

    public void setItemCount(Object obj, int i) {
    }

    public void setScrollable(Object obj, boolean z) {
    }

    public void setToIndex(Object obj, int i) {
    }
}
