/*
 * Every method takes the node as a plain Object first argument; implementations that reach the
 * platform cast it, while the stub never touches it.
 */
package android.support.v4.view.accessibility;

/**
 * Operations on an untyped info object, implemented per SDK level and chosen once by
 * AccessibilityNodeInfoCompat.
 */
interface AccessibilityNodeInfoImpl {
    void addAction(Object info, int action);
    void setClickable(Object info, boolean clickable);
    void setMovementGranularities(Object info, int granularities);
    void setTextSelectionStart(Object info, int start);
    void setTextSelectionEnd(Object info, int end);
}
