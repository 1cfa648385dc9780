/*
 * Changes one end of a node's text selection while keeping the other, because the platform node
 * sets both ends in one call.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static forwards for AccessibilityNodeInfoIcsMr1Impl: start and end of the text selection on the
 * untyped info object.
 */
class AccessibilityNodeInfoCompatIcsMr1 {
    /**
     * The current end is read back and passed again, so a selection of 2..5 given start 4 becomes
     * 4..5.
     */
    public static void setTextSelectionStart(Object info, int start) {
        ((AccessibilityNodeInfo) info).setTextSelection(start, ((AccessibilityNodeInfo) info).getTextSelectionEnd());
    }

    public static void setTextSelectionEnd(Object info, int end) {
        ((AccessibilityNodeInfo) info).setTextSelection(((AccessibilityNodeInfo) info).getTextSelectionStart(), end);
    }
}
