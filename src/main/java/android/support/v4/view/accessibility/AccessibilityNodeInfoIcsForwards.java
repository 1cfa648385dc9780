/*
 * Each method casts info to the platform node and calls the method of the same name, keeping no
 * state, so results depend only on the node passed in.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static forwards for AccessibilityNodeInfoIcsImpl: action, granularity and clickable calls on the
 * untyped info object.
 */
class AccessibilityNodeInfoIcsForwards {
    public static void addAction(Object info, int action) {
        ((AccessibilityNodeInfo) info).addAction(action);
    }

    public static void setMovementGranularities(Object info, int granularities) {
        ((AccessibilityNodeInfo) info).setMovementGranularities(granularities);
    }

    public static void setClickable(Object info, boolean clickable) {
        ((AccessibilityNodeInfo) info).setClickable(clickable);
    }
}
