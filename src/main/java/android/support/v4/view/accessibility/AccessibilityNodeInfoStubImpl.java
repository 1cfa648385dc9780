/*
 * Supplies the no-op base every level's implementation extends, so any method a level does not
 * override does nothing there; info is never read, so null is accepted.
 */
package android.support.v4.view.accessibility;

/**
 * Fallback below SDK 14, where every call is silently ignored.
 */
class AccessibilityNodeInfoStubImpl implements AccessibilityNodeInfoImpl {
    @Override
    public void setTextSelectionStart(Object info, int start) {
    }
    @Override
    public void setTextSelectionEnd(Object info, int end) {
    }

    @Override
    public void addAction(Object info, int action) {
    }
    @Override
    public void setMovementGranularities(Object info, int granularities) {
    }
    @Override
    public void setClickable(Object info, boolean clickable) {
    }
}
