/*
 * The contract between AccessibilityRecordCompat and its per-level implementations: obtain()
 * creates the opaque record, and each setter is handed that same object back.
 */
package android.support.v4.view.a;

/**
 * One implementation per SDK level; AccessibilityRecordCompat picks it once and forwards every
 * call to it.
 */
interface AccessibilityRecordImpl {
    Object obtain();

    void setFromIndex(Object obj, int i);

    void setItemCount(Object obj, int i);

    void setScrollable(Object obj, boolean z);

    void setToIndex(Object obj, int i);
}
