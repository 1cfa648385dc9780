/*
 * Starts a local game server with 110 players logged in first and the player last, then starts the
 * app on a cleared profile signed in as that player. The highscores panel's pages are checked by
 * tapping, by posting the panel's own calls on the game loop, and by switching to a server that
 * sends a header alone. Each new page replaces the panel's rows array, so the tests wait for the
 * array's identity to change, and a dropped reply leaves the same array in place.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.a.ui.engine.ScreenManager;
import com.sun.net.httpserver.HttpServer;
import com.ui.widget.codec.MessageCodec;
import hu.calneno.malom.AppHost;
import server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Highscores from the app's start against the stand-in server holding 111 players, the player last. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps land where the app measured its text and images
public class LeaderboardPanelTest {
	private LeaderboardPanel panel;
	private GameServer server;
	private AppHost host;
	private String userId, name;

	@Before
	public void start() throws Exception {
		// Port 0 picks a free port, and SERVER then gives its address to the app and to logIn.
		server = GameServer.start(0);
		System.setProperty("SERVER", "http://127.0.0.1:" + server.getPort() + "/");
		// 110 players, logged in at once, then the player: place 111
		ExecutorService pool = Executors.newFixedThreadPool(10);
		List<Future<?>> logins = new ArrayList<>();
		for (int i = 1; i <= 110; i++) {
			String id = "p" + i;
			// logIn returns Void, so the lambda is a Callable and may throw checked exceptions.
			logins.add(pool.submit(() -> logIn(id, id, "DE")));
		}
		// get waits for each login and rethrows its failure, so the player's own login comes after
		// all 110.
		for (Future<?> login : logins)
			login.get();
		pool.shutdown();
		logIn("me", "Me", "DE");
		// Files already in the profile directory are removed, so the app starts on a new profile.
		File[] old = new File("profiles/more").listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		host = new AppHost("more").start();
		host.waitMs(700); // the menu's tiles show one row after another
		// The profile's own id and name are kept for stop to put back, and are then replaced by
		// the player's.
		userId = Prefs.getInstance().getUserId();
		name = Prefs.getInstance().getName();
		Prefs.getInstance().setUserId("me");
		Prefs.getInstance().setName("Me");
		panel = LeaderboardPanel.getInstance();
	}

	@After
	public void stop() throws Exception {
		host.stop();
		Prefs.getInstance().setUserId(userId);
		Prefs.getInstance().setName(name);
		System.clearProperty("SERVER");
		server.stop();
	}

	/** Logs a player in at the server, in the frame the app's Messenger sends. */
	private Void logIn(String id, String player, String country) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// In order: an int 0, the id, the name, the country and a byte 0.
		out.writeInt(0);
		out.writeUTF(id);
		out.writeUTF(player);
		out.writeUTF(country);
		out.writeByte(0);
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("SERVER") + "MalomServlet").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(MessageCodec.getInstance().encode(bytes.toByteArray()));
		// Reading the whole reply waits until the server has handled the login.
		c.getInputStream().readAllBytes();
		return null;
	}

	private Object get(String field) {
		try {
			Field f = LeaderboardPanel.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(panel);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private String[][] rows() {
		return (String[][]) get("rows");
	}

	/** Runs the action on the game loop, as the app's own taps do, and waits for a new page. */
	private void onLoop(com.util.Callback action) {
		// rows is replaced, not edited, when a page arrives, so comparing references detects the
		// new page; 300 ms more then pass before the checks.
		Object before = rows();
		ScreenManager.getInstance().postDelayed(action, null, 0);
		host.waitFor(() -> rows() != before, 5000);
		host.waitMs(300);
	}

	private void highscoresTile() {
		Object before = rows();
		com.ui.render.RenderTarget canvas = ScreenManager.getInstance().getRenderTarget();
		// The tap lands at a quarter of the width and 62 percent of the height, where the menu
		// shows the highscores tile.
		host.tap(canvas.getCanvasWidth() * 0.25f, canvas.getCanvasHeight() * 0.62f);
		host.waitFor(() -> ScreenManager.getInstance().isCurrent(panel), 5000);
		assertTrue(rows() != before);
	}

	@Test
	public void highscoresTileShowsTopPageAndPlayerLabelThePlayersPage() throws Exception {
		highscoresTile();
		Field text = Sounds.class.getDeclaredField("pendingText");
		text.setAccessible(true);
		assertEquals("Loading highscores", text.get(Sounds.getInstance()));
		String[][] rows = rows();
		// 100 places plus a final null row for the Next page cell.
		assertEquals(101, rows.length);
		assertEquals("1", rows[0][0]);
		assertEquals("100", rows[99][0]);
		assertNull(rows[100]); // "Next page ..."
		assertEquals(111, get("playerRank"));
		// Place 111 is not on this page, so there is no player row.
		assertEquals(-1, get("playerRow"));
		// the option "Your score is 100 [#111]" brings the page around the player, the player's row marked
		host.waitMs(500);
		com.ui.render.RenderTarget canvas = ScreenManager.getInstance().getRenderTarget();
		// The tap lands in the right half, two pixels above the bottom, where the option with the
		// player's score lies.
		host.tap(canvas.getCanvasWidth() * 0.75f, canvas.getCanvasHeight() - 2);
		// A null first row is the Prev cell, present on every page except the top one.
		host.waitFor(() -> rows()[0] == null, 5000);
		rows = rows();
		assertEquals("61", rows[1][0]);
		// The page shows place 61 in row 1, so place 111 is in row 111 - 61 + 1 = 51.
		int row = (Integer) get("playerRow");
		assertEquals("111", rows[row][0]);
		assertEquals("Me", rows[row][1]);
	}

	@Test
	public void nextAndPrevPageCellsLoadTheAdjoiningPages() throws Exception {
		highscoresTile();
		// Row 100 of the top page is the Next page cell.
		onLoop((s, a) -> panel.loadRow(100)); // Next page after places 1-100
		assertNull(rows()[0]);
		assertEquals("101", rows()[1][0]);
		// Places 101 to 111 fill rows 1 to 11, and row 12 is null.
		assertEquals("111", rows()[11][0]);
		assertNull(rows()[12]);
		// The page now starts at place 105, so Prev asks for the 100 places before it: 5 to 104,
		// in rows 1 to 100.
		onLoop((s, a) -> panel.requestScores("105"));
		onLoop((s, a) -> panel.loadRow(0)); // Prev page before place 105
		assertEquals("5", rows()[1][0]);
		assertEquals("104", rows()[100][0]);
		onLoop((s, a) -> panel.loadRow(0)); // Prev page before place 5: the top page, with no Prev cell
		// On the top page, row 0 holds place 1.
		assertEquals("1", rows()[0][0]);
	}

	@Test
	public void repliesSetThePlayerRowOrAreDroppedWhole() throws Exception {
		// not logged in: no player row or rank
		Prefs.getInstance().setUserId("");
		highscoresTile();
		assertEquals(-1, get("playerRank"));
		assertEquals(-1, get("playerRow"));
		// the game over panel's Highscores: the page around the player, the row below the Prev cell
		Prefs.getInstance().setUserId("me");
		onLoop((s, a) -> {
			GameOverPanel.getInstance().init(0, Images.getImage(Images.onlineImage));
			GameOverPanel.getInstance().show();
			GameOverPanel.getInstance().onMessageChosen(Strings.getString(30));
		});
		assertNull(rows()[0]);
		assertEquals(111, get("playerRank"));
		assertEquals("Me", rows()[(Integer) get("playerRow")][1]);
		// a page with a row it can't read (no country) is dropped whole, with an error
		logIn("x", "X", "");
		String[][] before = rows();
		ScreenManager.getInstance().postDelayed((s, a) -> panel.requestScores("101"), null, 0);
		host.waitFor(() -> TextScreen.getInstance().isActive(), 5000);
		assertSame(before, rows());
	}

	@Test
	public void aPageOfTheHeaderAloneShowsTheServerError() throws Exception {
		highscoresTile();
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// A type byte, a count of 1 and one UTF string, encoded the way the server's replies
			// are.
			out.writeByte(3); // a String[]: the header, no places
			out.writeInt(1);
			out.writeUTF("111;Me;-1;111;100");
			byte[] reply = MessageCodec.getInstance().encode(bytes.toByteArray());
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		empty.start();
		// SERVER is switched only after the panel has its first page, so just the request from 112
		// goes to this server.
		System.setProperty("SERVER", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
		try {
			String[][] before = rows();
			ScreenManager.getInstance().postDelayed((s, a) -> panel.requestScores("112"), null, 0);
			host.waitFor(() -> TextScreen.getInstance().isActive(), 5000);
			// rows is unchanged, because the header-only page was not taken.
			assertSame(before, rows());
		} finally {
			// stop(0) closes the server at once, even when the test fails.
			empty.stop(0);
		}
	}
}
