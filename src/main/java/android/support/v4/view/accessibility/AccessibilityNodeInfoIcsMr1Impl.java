/*
 * Inherits the level-14 overrides, so action, granularity and clickable calls still go through
 * AccessibilityNodeInfoIcsForwards; only the selection calls change.
 */
package android.support.v4.view.accessibility;

/**
 * Level-15 variant: additionally forwards start and end calls to AccessibilityNodeInfoCompatIcsMr1.
 */
class AccessibilityNodeInfoIcsMr1Impl extends AccessibilityNodeInfoIcsImpl {
    /**
     * Each of these keeps the other end of the selection as the node currently holds it.
     */
    @Override
    public void setTextSelectionStart(Object info, int start) {
        AccessibilityNodeInfoCompatIcsMr1.setTextSelectionStart(info, start);
    }
    @Override
    public void setTextSelectionEnd(Object info, int end) {
        AccessibilityNodeInfoCompatIcsMr1.setTextSelectionEnd(info, end);
    }
}
