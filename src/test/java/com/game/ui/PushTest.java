/*
 * Checks push handling in an app started with no profile. A registration id given through
 * host.step reaches PushService's private regId. Badge messages set the online badge and send a
 * badge-count intent, and they notify only once the app is stopped. Malformed messages leave both
 * the badge and the intents as they were. Screenshot pixels of the online tile show that the badge
 * is drawn.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.a.ui.engine.GraphicsEngine;
import com.gamekit.push.PushService;
import hu.calneno.malom.AppHost;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Push from the app's start: registration, a badge message, the menu's push module, refused messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps land where the app measured its text and images
public class PushTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = new AppHost(null).start();
	}

	@After
	public void stop() throws Exception {
		host.stop();
	}

	private String lastIntent() {
		List<String> intents = host.getIntents();
		return intents.get(intents.size() - 1);
	}

	private int notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	/** The Online game tile's upper part, where its badge shows. */
	private int[] onlineTile() throws Exception {
		Bitmap shot = host.shot(null);
		// Reads the left half of the screen, from a quarter of the way down, for an eighth of its
		// height.
		int w = shot.getWidth() / 2, top = shot.getHeight() / 4, h = shot.getHeight() / 8;
		int[] pixels = new int[w * h];
		shot.getPixels(pixels, 0, w, 0, top, w, h);
		return pixels;
	}

	@Test
	public void registrationIdReachesPushService() throws Exception {
		// PushService is registered with the engine as the "PushModule" resource.
		assertSame(PushService.getInstance(), GraphicsEngine.getInstance().getResource("PushModule"));
		host.step("regid device-1");
		Field regId = PushService.class.getDeclaredField("regId");
		regId.setAccessible(true);
		assertEquals("device-1", regId.get(PushService.getInstance()));
	}

	@Test
	public void badgeMessageSetsBadgesAndNotifiesOnlyWhenNotInFront() throws Exception {
		// n is one above the stored badge, so the message changes it whatever earlier tests left;
		// a resumable saved game adds one to the count sent, so a stored 2 plus a saved game gives
		// n = 3 and an intent carrying 4.
		int n = Prefs.getInstance().getOnlineBadge() + 1;
		int resumable = GameState.getInstance().isResumable(Prefs.getInstance().getGameData()) ? 1 : 0;
		host.waitMs(500);
		int[] tile = onlineTile();
		host.step("push badge " + n);
		assertEquals(n, Prefs.getInstance().getOnlineBadge());
		assertTrue(lastIntent().contains(";i.badge_count=" + (n + resumable) + ";"));
		assertFalse(Arrays.equals(tile, onlineTile()));
		assertEquals(0, notifications());
		// Once the host is stopped the app is no longer in front, so a badge message posts exactly
		// one notification.
		host.stop();
		host.step("push badge 1");
		assertEquals(1, notifications());
	}

	@Test
	public void menuTellsPushModuleOnlineAndResumableCounts() throws Exception {
		host.step("push badge 2");
		// an offline game against a human (taps at 360x640 dp): one piece placed, then back to the menu
		for (String step : new String[] { "wait 300", "tap 270 240", "wait 300", "tap 312 316", "tap 270 570",
				"wait 300", "tap 90 570", "wait 300", "tap 42 208" })
			host.step(step);
		int sent = host.getIntents().size();
		host.step("back");
		// Returning to the menu sends a new intent, whose count is badge 2 plus the one resumable
		// game.
		assertTrue(host.getIntents().size() > sent);
		assertTrue(lastIntent().contains(";i.badge_count=3;"));
		Prefs.getInstance().clearGameData(); // leaves no saved game to the other tests
	}

	@Test
	public void refusedMessagesChangeNothing() throws Exception {
		host.step("push badge 2");
		int sent = host.getIntents().size();
		// A blank message, a badge with no count and an unknown kind must neither move the badge
		// from 2 nor send any intent.
		host.push(" ");
		host.step("push badge"); // one line
		host.step("push chat 5");
		assertEquals(2, Prefs.getInstance().getOnlineBadge());
		assertEquals(sent, host.getIntents().size());
	}
}
