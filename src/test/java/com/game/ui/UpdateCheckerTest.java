/*
 * Checks UpdateChecker through the About popup (StatusScreen) and through the main menu's own
 * check, against a GameServer whose answers are set by the server.update and server.updateNow
 * properties. Before each test the checker's last check time and held URL are cleared, and start()
 * then opens a fresh "more" profile. stop clears the stored update URL, the old version and the
 * properties. Reflection reads the popup's status text and row positions, and it moves
 * lastCheckTime back to make time seem to pass.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.a.ui.engine.ScreenManager;
import com.ui.render.RenderTarget;
import hu.calneno.malom.AppHost;
import server.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The About popup's update status and the main menu's update check, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps land where the app measured its text and images
public class UpdateCheckerTest {
	private static final String URL = "https://example.org/malom-2.apk";
	private final UpdateChecker checker = UpdateChecker.getInstance();
	private GameServer server;
	private AppHost host;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start(0);
		System.setProperty("SERVER", "http://127.0.0.1:" + server.getPort() + "/");
		set(checker, "lastCheckTime", 0L); // no check yet in this run
		// No offer held from an earlier test.
		checker.updateUrl = null;
	}

	@After
	public void stop() throws Exception {
		// Every test calls start(), so host is set by the time this runs.
		host.stop();
		Prefs.getInstance().setUpdateUrl(null);
		Prefs.getInstance().setOldVersion(null);
		System.clearProperty("SERVER");
		System.clearProperty("server.update");
		System.clearProperty("server.updateNow");
		server.stop();
	}

	private void start() throws Exception {
		// listFiles returns null when the directory does not exist yet, hence the null check.
		File[] old = new File("profiles/more").listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		host = new AppHost("more").start();
		host.waitMs(700); // the menu's tiles show one row after another
	}

	/**
	 * get wraps reflective errors in an unchecked exception so it can be used inside waitFor
	 * lambdas.
	 */
	private static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private RenderTarget canvas() {
		return ScreenManager.getInstance().getRenderTarget();
	}

	private String lastIntent() {
		List<String> started = host.getStarted();
		return started.isEmpty() ? "" : started.get(started.size() - 1);
	}

	private void tapAbout() {
		host.tap(canvas().getCanvasWidth() * 0.75f, canvas().getCanvasHeight() * 0.62f);
	}

	/** Taps a popup's right (Update now) or left (Later, Close) option. */
	private void tapOption(float x) {
		host.tap(canvas().getCanvasWidth() * x, canvas().getCanvasHeight() - 2);
		host.waitMs(600);
	}

	private void show(com.a.ui.engine.Screen screen) {
		// Shows the screen from the game loop, as a tap would, then waits for it to settle.
		ScreenManager.getInstance().postDelayed((s, a) -> ScreenManager.getInstance().show(screen), null, 0);
		host.waitMs(600);
	}

	@Test
	public void aboutShowsCheckingThenTheAnswerAndOpensUpdateOrPublisherSearch() throws Exception {
		start();
		StatusScreen about = StatusScreen.getInstance();
		synchronized (get(server, "game")) { // the server answers once let go
			tapAbout();
			assertTrue(about.isActive());
			// The server cannot answer yet, so the popup must already show the checking text.
			assertEquals("checking ...", get(about, "statusText"));
		}
		host.waitFor(() -> "up to date".equals(get(about, "statusText")), 5000);
		tapOption(0.5f); // Close
		assertFalse(about.isActive());
		System.setProperty("server.update", URL);
		tapAbout();
		host.waitFor(() -> "update".equals(get(about, "statusText")), 5000);
		// The update row lies between statusTop and urlTop; a tap at 90% of the width, midway
		// between them, opens the update URL and closes the popup.
		float statusTop = (Float) get(about, "statusTop"), urlTop = (Float) get(about, "urlTop");
		host.tap(canvas().getCanvasWidth() * 0.9f, (statusTop + urlTop) / 2);
		host.waitMs(600);
		assertEquals(URL, lastIntent());
		assertFalse(about.isActive());
		tapAbout();
		// Just below listTop is the list's first row, which opens the publisher search in the
		// store.
		host.tap(canvas().getCanvasWidth() * 0.5f, (Float) get(about, "listTop") + 10);
		host.waitMs(600);
		assertEquals("market://search?q=pub:Examplesoft", lastIntent());
		assertFalse(about.isActive());
	}

	@Test
	public void menuOffersNewerVersionAndUpdateNowOpensIt() throws Exception {
		System.setProperty("server.update", URL);
		start();
		host.waitFor(() -> ChoiceDialog.getInstance().isActive(), 5000);
		tapOption(0.75f); // Update now
		assertEquals(URL, lastIntent());
		assertFalse(ChoiceDialog.getInstance().isActive());
	}

	@Test
	public void laterWaitsHalfAnHourAndAnOfferHeldOffTheMenuComesBackThere() throws Exception {
		System.setProperty("server.update", URL);
		start();
		host.waitFor(() -> ChoiceDialog.getInstance().isActive(), 5000);
		tapOption(0.25f); // Later
		assertFalse(ChoiceDialog.getInstance().isActive());
		// Later drops the held URL and closes the dialog.
		assertNull(checker.updateUrl);
		show(OpponentMenu.getInstance());
		// An "update" answer that arrives while OpponentMenu is current shows no dialog; the offer
		// is held instead.
		checker.call(Messenger.getInstance(), new String[] { "update", URL, "0" }); // an answer while off the menu
		assertFalse(ChoiceDialog.getInstance().isActive());
		show(MainMenu.getInstance()); // within half an hour: no check
		assertFalse(ChoiceDialog.getInstance().isActive());
		// half an hour on, back on the menu: the offer held is made without asking the server, which has none now
		show(OpponentMenu.getInstance());
		System.clearProperty("server.update");
		set(checker, "lastCheckTime", System.currentTimeMillis() - 30 * 60 * 1000);
		show(MainMenu.getInstance());
		assertTrue(ChoiceDialog.getInstance().isActive());
		assertTrue(host.getStarted().isEmpty());
	}

	@Test
	public void installNowOpensTheUpdateAndAgainAtTheNextStartOfTheSameVersion() throws Exception {
		System.setProperty("server.update", URL);
		// With updateNow set, the app opens the URL at once and finishes.
		System.setProperty("server.updateNow", "1");
		start();
		host.waitFor(() -> URL.equals(lastIntent()), 5000);
		assertTrue(host.getActivity().isFinishing());
		host.stop();
		System.clearProperty("server.update");
		// The second start has no server.update, yet it opens the URL again from the stored update
		// and finishes.
		start();
		assertEquals(URL, lastIntent());
		assertTrue(host.getActivity().isFinishing());
		host.stop();
		// installed: another version runs, so the stored update is dropped
		Prefs.getInstance().setOldVersion("0.9");
		start();
		// Because the stored old version differs from the running one, this start opens nothing,
		// keeps running and clears the stored update URL.
		assertTrue(host.getStarted().isEmpty());
		assertFalse(host.getActivity().isFinishing());
		assertNull(Prefs.getInstance().getUpdateUrl());
	}
}
