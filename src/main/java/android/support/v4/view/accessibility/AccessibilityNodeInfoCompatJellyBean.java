/*
 * Reads and writes a node's visibility to the user, its movement granularities and its
 * accessibility focus, one platform call per method.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static helpers that cast the untyped info object to AccessibilityNodeInfo; any other argument
 * type throws ClassCastException.
 */
class AccessibilityNodeInfoCompatJellyBean {
    public static boolean isVisibleToUser(Object info) {
        return ((AccessibilityNodeInfo) info).isVisibleToUser();
    }

    public static void setVisibleToUser(Object info, boolean visibleToUser) {
        ((AccessibilityNodeInfo) info).setVisibleToUser(visibleToUser);
    }

    /**
     * Granularities is a bit mask of movement units; the value replaces the node's mask rather
     * than adding to it.
     */
    public static void setMovementGranularities(Object info, int granularities) {
        ((AccessibilityNodeInfo) info).setMovementGranularities(granularities);
    }

    public static int getMovementGranularities(Object info) {
        return ((AccessibilityNodeInfo) info).getMovementGranularities();
    }

    public static boolean isAccessibilityFocused(Object info) {
        return ((AccessibilityNodeInfo) info).isAccessibilityFocused();
    }

    /**
     * Marks or clears the node as holding accessibility focus, a state kept apart from input focus
     * set by setFocused.
     */
    public static void setAccessibilityFocused(Object info, boolean focused) {
        ((AccessibilityNodeInfo) info).setAccessibilityFocused(focused);
    }
}
