/*
 * Adds no members; through inheritance the SDK 15 branch of the selector gets the SDK 14
 * behaviour.
 */
package android.support.v4.view.a;

/**
 * SDK 15 level: the record calls AccessibilityRecordCompat makes are the ones of SDK 14, so
 * AccessibilityRecordIcsImpl's forwarding serves.
 */
class AccessibilityRecordIcsMr1Impl extends AccessibilityRecordIcsImpl {
    AccessibilityRecordIcsMr1Impl() {
    }
}
