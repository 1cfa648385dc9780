package android.support.v4.c.a;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static forwards for w: start and end of the text selection on the untyped info object.
 */
class ab {
    public static void a(Object info, int start) {
        ((AccessibilityNodeInfo) info).setTextSelection(start, ((AccessibilityNodeInfo) info).getTextSelectionEnd());
    }

    public static void b(Object info, int end) {
        ((AccessibilityNodeInfo) info).setTextSelection(((AccessibilityNodeInfo) info).getTextSelectionStart(), end);
    }
}
