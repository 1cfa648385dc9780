package android.support.v4.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class uTest {

	@Test
	public void callsReachTheWrappedNodeInfo() {
		AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
		u wrapper = new u(info);
		wrapper.a(AccessibilityNodeInfo.ACTION_CLICK);
		wrapper.a(true);
		wrapper.b(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD);
		wrapper.c(2);
		wrapper.d(5);
		assertEquals(AccessibilityNodeInfo.ACTION_CLICK, info.getActions() & AccessibilityNodeInfo.ACTION_CLICK);
		assertTrue(info.isClickable());
		assertEquals(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD, info.getMovementGranularities());
		assertEquals(2, info.getTextSelectionStart());
		assertEquals(5, info.getTextSelectionEnd());
	}
}
