/*
 * Overrides three of the stub's no-ops, so only the text selection calls still do nothing at this
 * level.
 */
package android.support.v4.view.accessibility;

/**
 * Level-14 variant: action, granularity and clickable calls go to
 * AccessibilityNodeInfoIcsForwards, while start and end stay no-ops.
 */
class AccessibilityNodeInfoIcsImpl extends AccessibilityNodeInfoStubImpl {
    /**
     * The cast happens inside the forward, so info must be a platform node here or the call
     * throws.
     */
    @Override
    public void addAction(Object info, int action) {
        AccessibilityNodeInfoIcsForwards.addAction(info, action);
    }

    @Override
    public void setMovementGranularities(Object info, int granularities) {
        AccessibilityNodeInfoIcsForwards.setMovementGranularities(info, granularities);
    }
    @Override
    public void setClickable(Object info, boolean clickable) {
        AccessibilityNodeInfoIcsForwards.setClickable(info, clickable);
    }
}
