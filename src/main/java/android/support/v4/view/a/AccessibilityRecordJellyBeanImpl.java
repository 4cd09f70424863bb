/*
 * Adds no members; the SDK 16 branch inherits everything down the chain to
 * AccessibilityRecordIcsImpl.
 */
package android.support.v4.view.a;

/**
 * SDK 16 level: forwards the same record calls as AccessibilityRecordIcsMr1Impl.
 */
class AccessibilityRecordJellyBeanImpl extends AccessibilityRecordIcsMr1Impl {
    AccessibilityRecordJellyBeanImpl() {
    }
}
