/*
 * Taps the main menu's bottom tiles on the "more" profile. Rate opens a rating popup, the
 * DifficultyMenu instance, with the stored choice checked; it stores the new choice and starts
 * either a store page or a mail chooser, depending on the rating. Share opens the sharer page, or
 * sends an ACTION_SEND intent to the sharing app once the package manager resolves one. The stored
 * rate is saved in start and put back in stop, so no test leaks it.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.a.ui.engine.ScreenManager;
import com.ui.render.RenderTarget;
import hu.calneno.malom.AppHost;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The main menu's Rate and Share tiles, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps land where the app measured its text and images
public class RateShareTest {
	private AppHost host;
	private int rate;

	@Before
	public void start() throws Exception {
		host = new AppHost("more").start();
		host.waitMs(700); // the menu's tiles show one row after another
		rate = Prefs.getInstance().getRate();
	}

	@After
	public void stop() throws Exception {
		host.stop();
		Prefs.getInstance().setRate(rate);
	}

	private RenderTarget canvas() {
		return ScreenManager.getInstance().getRenderTarget();
	}

	/** Taps the bottom row's tile: Share on the left, Rate on the right. */
	private void tapBottomTile(float x) {
		host.tap(canvas().getCanvasWidth() * x, canvas().getCanvasHeight() * 0.85f);
		host.waitMs(300);
	}

	private String lastIntent() {
		List<String> started = host.getStarted();
		// Returns "" when nothing has been started, so contains and equals checks fail instead of
		// throwing.
		return started.isEmpty() ? "" : started.get(started.size() - 1);
	}

	/** Taps the rating popup's row i (0 "Very good" ... 4 "Very bad") and waits for its popup to close. */
	private void tapRate(int i) throws Exception {
		// itemTops holds each row's top y; a tap 20 px below it at mid-width lands on row i, and
		// 1200 ms covers the popup closing and the intent starting.
		Field f = DifficultyMenu.class.getDeclaredField("itemTops");
		f.setAccessible(true);
		float top = ((float[]) f.get(DifficultyMenu.getInstance()))[i];
		host.tap(canvas().getCanvasWidth() / 2, top + 20);
		host.waitMs(1200);
	}

	@Test
	public void rateShowsEarlierChoiceStoresTheNewOneAndOpensStoreOrMail() throws Exception {
		DifficultyMenu menu = DifficultyMenu.getInstance();
		Prefs.getInstance().setRate(1);
		tapBottomTile(0.75f);
		assertTrue(menu.isActive());
		assertEquals(1, menu.selectedIndex); // "Good" checked
		tapRate(3); // "Bad"
		assertFalse(menu.isActive());
		// "Bad" is stored as 3 and leads to a chooser for writing a review, while 0 leads to the
		// store's details page.
		assertEquals(3, Prefs.getInstance().getRate());
		assertTrue(lastIntent().contains("action=android.intent.action.CHOOSER;S.android.intent.extra.TITLE=Write%20review;"));
		tapBottomTile(0.75f);
		tapRate(0); // "Very good"
		assertEquals("market://details?id=hu.example.malom", lastIntent());
		// Close closes it, and nothing is started
		int started = host.getStarted().size();
		tapBottomTile(0.75f);
		// Close sits at the bottom edge; the number of started intents must not change.
		host.tap(canvas().getCanvasWidth() / 2, canvas().getCanvasHeight() - 2);
		host.waitMs(600);
		assertFalse(menu.isActive());
		assertEquals(started, host.getStarted().size());
	}

	@Test
	public void shareSendsStoreLinkThroughFacebookAppElseItsSharerPage() {
		String link = "https://play.google.com/store/apps/details?id=com.example.malom";
		tapBottomTile(0.25f);
		// When nothing resolves ACTION_SEND, the link goes to the sharer page.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + link, lastIntent());
		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.name = "ShareActivity";
		// Once an activity resolves text/plain ACTION_SEND, Share aims the intent at that package
		// with the link as EXTRA_TEXT; the toUri(0) strings are compared.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
		tapBottomTile(0.25f);
		assertEquals(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.facebook.katana")
				.putExtra(Intent.EXTRA_TEXT, link).toUri(0), lastIntent());
	}
}
