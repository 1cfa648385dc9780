package android.support.v4.view.accessibility;

/**
 * Used from SDK 16 up; behaves exactly as AccessibilityNodeInfoIcsMr1Impl.
 */
class AccessibilityNodeInfoJellybeanImpl extends AccessibilityNodeInfoIcsMr1Impl {
}
