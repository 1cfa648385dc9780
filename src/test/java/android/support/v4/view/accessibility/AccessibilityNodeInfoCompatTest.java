/*
 * Sets a click action, clickability, word movement and a text selection from 2 to 5 through an
 * AccessibilityNodeInfoCompat, then reads each one back from the wrapped AccessibilityNodeInfo
 * itself. This shows the wrapper writes to the node it was given.
 */
package android.support.v4.view.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityNodeInfoCompatTest {

	@Test
	public void callsReachTheWrappedNodeInfo() {
		AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
		AccessibilityNodeInfoCompat wrapper = new AccessibilityNodeInfoCompat(info);
		wrapper.addAction(AccessibilityNodeInfo.ACTION_CLICK);
		wrapper.setClickable(true);
		wrapper.setMovementGranularities(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD);
		wrapper.setTextSelectionStart(2);
		wrapper.setTextSelectionEnd(5);
		// getActions is a bit mask, so only the click bit is compared, and any other action on the
		// node leaves the check unaffected.
		assertEquals(AccessibilityNodeInfo.ACTION_CLICK, info.getActions() & AccessibilityNodeInfo.ACTION_CLICK);
		assertTrue(info.isClickable());
		assertEquals(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD, info.getMovementGranularities());
		assertEquals(2, info.getTextSelectionStart());
		assertEquals(5, info.getTextSelectionEnd());
	}
}
