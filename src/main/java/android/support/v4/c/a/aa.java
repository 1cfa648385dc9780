package android.support.v4.c.a;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static forwards for v: action, granularity and clickable calls on the untyped info object.
 */
class aa {
    public static void a(Object info, int action) {
        ((AccessibilityNodeInfo) info).addAction(action);
    }

    public static void b(Object info, int granularities) {
        ((AccessibilityNodeInfo) info).setMovementGranularities(granularities);
    }

    public static void a(Object info, boolean clickable) {
        ((AccessibilityNodeInfo) info).setClickable(clickable);
    }
}
