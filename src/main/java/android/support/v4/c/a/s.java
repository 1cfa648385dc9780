package android.support.v4.c.a;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static helpers that cast the untyped info object to AccessibilityNodeInfo; any other argument
 * type throws ClassCastException.
 */
class s {
    public static boolean a(Object info) {
        return ((AccessibilityNodeInfo) info).isVisibleToUser();
    }

    public static void a(Object info, boolean visibleToUser) {
        ((AccessibilityNodeInfo) info).setVisibleToUser(visibleToUser);
    }

    public static void a(Object info, int granularities) {
        ((AccessibilityNodeInfo) info).setMovementGranularities(granularities);
    }

    public static int b(Object info) {
        return ((AccessibilityNodeInfo) info).getMovementGranularities();
    }

    public static boolean c(Object info) {
        return ((AccessibilityNodeInfo) info).isAccessibilityFocused();
    }

    public static void b(Object info, boolean focused) {
        ((AccessibilityNodeInfo) info).setAccessibilityFocused(focused);
    }
}
