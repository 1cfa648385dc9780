package android.support.v4.c.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * Static forwards for w: start and end calls on the untyped info object.
 */
class ab {
    public static void a(Object info, int start) {
        ((AccessibilityRecord) info).setFromIndex(start);
    }

    public static void b(Object info, int end) {
        ((AccessibilityRecord) info).setToIndex(end);
    }
}
