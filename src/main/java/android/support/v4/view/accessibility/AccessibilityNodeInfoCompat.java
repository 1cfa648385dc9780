/*
 * Wraps one untyped accessibility node object and forwards each setter to a single implementation
 * shared by all wrappers, which the static initializer picks from the SDK level before any
 * instance exists. Each call passes the wrapped object as the first argument, so the chosen
 * implementation decides whether it reaches the platform or is dropped. Equality and hashing go by
 * the wrapped object, not by the wrapper.
 */
package android.support.v4.view.accessibility;

import android.os.Build;

public class AccessibilityNodeInfoCompat {
    /**
     * Static and shared by every wrapper; the only assignment is in the static initializer, so it
     * is set before any method can use it.
     */
    private static AccessibilityNodeInfoImpl IMPL;
    /**
     * Passed unchanged to every IMPL call; a null here is ignored by the stub, but the forwarding
     * classes cast it and then call a method on it, which throws NullPointerException.
     */
    private final Object mInfo;
    static {
        // Picks the implementation once, at class load, from the running SDK level, newest first;
        // below level 14, AccessibilityNodeInfoStubImpl is used.
        if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new AccessibilityNodeInfoJellybeanImpl();
        } else if (Build.VERSION.SDK_INT >= 15) {
            IMPL = new AccessibilityNodeInfoIcsMr1Impl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new AccessibilityNodeInfoIcsImpl();
        } else {
            IMPL = new AccessibilityNodeInfoStubImpl();
        }
    }

    public AccessibilityNodeInfoCompat(Object info) {
        this.mInfo = info;
    }

    public void addAction(int action) {
        IMPL.addAction(mInfo, action);
    }
    public void setClickable(boolean clickable) {
        IMPL.setClickable(mInfo, clickable);
    }
    public void setMovementGranularities(int granularities) {
        IMPL.setMovementGranularities(mInfo, granularities);
    }
    public void setTextSelectionStart(int start) {
        IMPL.setTextSelectionStart(mInfo, start);
    }
    public void setTextSelectionEnd(int end) {
        IMPL.setTextSelectionEnd(mInfo, end);
    }
    /**
     * Equality and hash follow the wrapped object, so two wrappers around the same info are equal;
     * a null info hashes to 0.
     */
    @Override
    public int hashCode() {
        return mInfo == null ? 0 : mInfo.hashCode();
    }
    @Override
    public boolean equals(Object o) {
        // Starts true so that the same reference, tested by this != o, needs no further checks.
        boolean equal = true;
        if (this != o) {
            if (o == null) {
                equal = false;
            } else if (getClass() != o.getClass()) {
                equal = false;
            } else {
                AccessibilityNodeInfoCompat other = (AccessibilityNodeInfoCompat) o;
                // Two wrappers around null are equal, which matches hashCode returning 0 for both.
                if (mInfo == null) {
                    if (other.mInfo != null) equal = false;
                } else if (!mInfo.equals(other.mInfo)) {
                    equal = false;
                }
            }
        }
        return equal;
    }
}
