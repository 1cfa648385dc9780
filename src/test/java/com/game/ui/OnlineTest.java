/*
 * Runs online play end to end: a GameServer on a free port is named through the SERVER system
 * property, and one app logs in as different user ids in turn to act as both sides. Helpers post
 * actions onto the game loop through ScreenManager.postDelayed, as taps would, then wait on
 * conditions with timeouts. Reflection reads private text and scroll state. Tests cover the login
 * name check, the game list, the lobby and its search, moves and giving up across players,
 * rejecting, server errors and list touch handling. A raw HttpServer checks that replies of the
 * wrong form are refused.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.a.ui.engine.EventBus;
import com.a.ui.engine.Popup;
import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.a.ui.engine.TouchEvent;
import com.sun.net.httpserver.HttpServer;
import com.ui.widget.codec.MessageCodec;

import hu.calneno.malom.AppHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/**
 * Online play from the app's start against the stand-in server; the one app plays both players by
 * switching the stored player, as two devices would.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	private GameServer server;
	private AppHost host;
	/**
	 * nanoTime gives each test a profile directory of its own, which tearDown removes.
	 */
	private final String profile = "online-test-" + System.nanoTime();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port, which goes into SERVER before the host starts
		// so the app's requests reach it.
		server = GameServer.start(0);
		System.setProperty("SERVER", "http://127.0.0.1:" + server.getPort() + "/");
		host = new AppHost(profile).start();
		// a request of an earlier test's app may still wait for a loop that has stopped
		Messenger.getInstance().cancelAll();
		// The stored id and name are cleared so each test begins as a new player until logIn sets
		// them.
		Prefs.getInstance().setUserId(null);
		Prefs.getInstance().setName(null);
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
		server.stop();
		System.clearProperty("SERVER");
		File dir = new File("profiles", profile);
		// The files go first, because File.delete removes only an empty directory.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	/** Runs the action on the game loop, as a tap does, and lets the app answer. */
	private void onLoop(Runnable action) {
		// With a delay of 0 the action runs on the loop's next turn; the 100 ms wait lets the loop
		// run it and handle what it triggers at once.
		ScreenManager.getInstance().postDelayed((who, data) -> action.run(), null, 0);
		host.waitMs(100);
	}

	private static boolean isCurrent(Screen screen) {
		return ScreenManager.getInstance().isCurrent(screen);
	}

	/** Makes the app the given player and logs it in, as the Online tile's first request does. */
	private void logIn(String id, String name) {
		Prefs.getInstance().setUserId(id);
		Prefs.getInstance().setName(name);
		Prefs.getInstance().setCountry("HU");
		// A one-element array lets the lambda flag the reply to request 0; the wait ends on that
		// reply or after 10 s.
		boolean[] answered = { false };
		onLoop(() -> Messenger.getInstance().send(0, null, (who, reply) -> answered[0] = true));
		host.waitFor(() -> answered[0], 10000);
	}

	/** The game list or lobby that the Online tile opens for the player. */
	private void online() {
		onLoop(GameSync.getInstance()::fetchGame);
	}

	/** Answers the popup with the option, as a tap on it does. */
	private void closePopup(Popup popup, String option) {
		// Waits for the popup to appear, answers it on the loop, then waits for it to close, so
		// the next step sees the screen behind it.
		host.waitFor(popup::isActive, 10000);
		onLoop(() -> popup.onMessageChosen(option));
		host.waitFor(() -> !popup.isActive(), 10000);
	}

	/** The text of the error popup, which is then closed with OK. */
	private String closeError() throws Exception {
		host.waitFor(TextScreen.getInstance()::isActive, 10000);
		// body is private, so it is read through reflection before OK closes the popup.
		Field body = TextScreen.class.getDeclaredField("body");
		body.setAccessible(true);
		String text = (String) body.get(TextScreen.getInstance());
		closePopup(TextScreen.getInstance(), Strings.getString(1));
		return text;
	}

	private void tapPlace(int index) {
		// Waits before and after the tap so earlier replies have been drawn and the move's request
		// has gone out.
		host.waitMs(300);
		Place place = Board.getInstance().getPlace(index);
		host.tap(place.getScreenX(), place.getScreenY());
		host.waitMs(600);
	}

	/** Bela starts a game with Anna from the lobby and places a piece on place 0. */
	private void belaStartsAGameWithAnna() {
		// Both ids log in once so the server knows both players. u2 stays current, so the lobby
		// shows u1 as row 0, and selecting that row starts a game in which u2 moves first.
		logIn("u1", "Anna");
		logIn("u2", "Bela");
		online();
		host.waitFor(() -> isCurrent(ChatScreen.getInstance()), 10000);
		onLoop(() -> ChatScreen.getInstance().onRowSelected(0, ChatScreen.getInstance().getRowData(0)));
		host.waitFor(() -> isCurrent(Moves.getInstance()) && GameState.getInstance().isPlayer(0), 10000);
		tapPlace(0);
		host.waitFor(() -> GameState.getInstance().isPlayer(1), 10000);
	}

	/** The lobby's search button, answered with the text. */
	private void search(String text) {
		onLoop(ChatScreen.getInstance()::onClick);
		host.waitMs(300);
		host.type(text);
	}

	/**
	 * Waits for the game list and returns row 0's cells; the tests read [1] as the name, [2] as
	 * the country and [3] as the status text.
	 */
	private String[] firstListRow() {
		host.waitFor(() -> isCurrent(GameListPanel.getInstance()), 10000);
		return (String[]) GameListPanel.getInstance().getRowData(0);
	}

	@Test
	public void aNewPlayerIsRefusedAnInvalidNameAndGoesOnWithAValidOne() throws Exception {
		online();
		host.waitFor(() -> isCurrent(LoginScreen.getInstance()), 10000);
		host.tap(215, 225);
		host.type("1x");
		onLoop(() -> LoginScreen.getInstance().onMessageChosen(Strings.getString(95)));
		assertEquals(Strings.getString(63), closeError());
		assertNull(Prefs.getInstance().getName());
		host.tap(215, 225);
		host.type("Anna");
		onLoop(() -> LoginScreen.getInstance().onMessageChosen(Strings.getString(95)));
		host.waitFor(() -> "Anna".equals(Prefs.getInstance().getName()), 10000);
		assertEquals("u1", Prefs.getInstance().getUserId());
	}

	@Test
	public void theGameListShowsTheOpponentAndWhoseTurnItIsAndOpensTheLobby() {
		belaStartsAGameWithAnna();
		logIn("u1", "Anna");
		online();
		String[] row = firstListRow();
		// On u1's side the row shows u2's name, the country HU and status string 49.
		assertEquals("Bela", row[1]);
		assertEquals("HU", row[2]);
		assertEquals(Strings.getString(49), row[3]);
		host.waitMs(1500); // Anna's second list check ends before the app turns to Bela
		logIn("u2", "Bela");
		online();
		// For u2 the same row turns to status string 53, and answering the list with string 50
		// opens the lobby.
		host.waitFor(() -> Strings.getString(53).equals(firstListRow()[3]), 10000);
		onLoop(() -> GameListPanel.getInstance().onMessageChosen(Strings.getString(50)));
		host.waitFor(() -> isCurrent(ChatScreen.getInstance()), 10000);
	}

	@Test
	public void theLobbyListsTheOtherPlayersAndTheSearchFindsThemByName() throws Exception {
		logIn("u1", "Anna");
		logIn("u3", "Cili");
		logIn("u2", "Bela");
		online();
		// Three ids are known, so u2's lobby lists the other two.
		host.waitFor(() -> isCurrent(ChatScreen.getInstance()) && ChatScreen.getInstance().getRowCount() == 2, 10000);
		// A search that matches nobody shows an error popup whose text is the search text itself.
		search("zz");
		assertEquals("zz", closeError());
		search(" AN");
		// Upper case and a leading space still find the one matching player; a lobby row's data is
		// the user id.
		host.waitFor(() -> ChatScreen.getInstance().getRowCount() == 1, 10000);
		assertEquals("u1", ChatScreen.getInstance().getRowData(0));
	}

	@Test
	public void aMoveReachesTheOtherPlayerAndTheGameEndsForBothWithThePoints() {
		belaStartsAGameWithAnna();
		logIn("u1", "Anna");
		online();
		String[] row = firstListRow();
		onLoop(() -> GameListPanel.getInstance().onRowSelected(0, row));
		// Bela's piece and hand are the opponent's on Anna's side, and it is her turn
		host.waitFor(() -> Board.getInstance().getPlace(0).getOwner() == 1 && GameState.getInstance().isPlayer(0), 10000);
		// u1 still holds 9 pieces and the opponent 8 after its single placement.
		assertEquals(9, Moves.getInstance().getHandCount(0));
		assertEquals(8, Moves.getInstance().getHandCount(1));
		tapPlace(2);
		host.waitFor(() -> GameState.getInstance().isPlayer(1), 10000);
		// Bela's app fetches the game, as its poll or a push does
		logIn("u2", "Bela");
		onLoop(() -> EventBus.getInstance().dispatch(4, null, null));
		host.waitFor(() -> GameState.getInstance().isPlayer(0), 10000);
		// On u2's side the owners are swapped: its own piece on 0 shows as 0, and u1's piece on 2
		// shows as 1.
		assertEquals(0, Board.getInstance().getPlace(0).getOwner());
		assertEquals(1, Board.getInstance().getPlace(2).getOwner());
		assertEquals(8, Moves.getInstance().getHandCount(1));
		// he gives up: the game ends for him with the points he loses, for her with those she wins
		onLoop(() -> Moves.getInstance().onMessageChosen(Strings.getString(64)));
		// Option 64 asks first, and 67 confirms; the game then ends in state 6 on u2's side, with
		// 11 points lost.
		closePopup(ChoiceDialog.getInstance(), Strings.getString(67));
		host.waitFor(() -> GameState.getInstance().isState(6), 10000);
		assertEquals(11, GameSync.getInstance().getPointsLost());
		logIn("u1", "Anna");
		online();
		String[] won = firstListRow();
		// u1's list marks the game with status 58, and opening it shows the ended game with u1 as
		// player 0 and 11 points won.
		assertEquals(Strings.getString(58), won[3]);
		onLoop(() -> GameListPanel.getInstance().onRowSelected(0, won));
		host.waitFor(() -> GameState.getInstance().isState(6) && GameState.getInstance().isPlayer(0), 10000);
		assertEquals(11, GameSync.getInstance().getPointsWon());
	}

	@Test
	public void rejectingAGameEndsItOnTheServerAndLeavesIt() {
		belaStartsAGameWithAnna();
		logIn("u1", "Anna");
		online();
		String[] row = firstListRow();
		onLoop(() -> GameListPanel.getInstance().onRowSelected(0, row));
		host.waitFor(() -> Board.getInstance().getPlace(0).getOwner() == 1, 10000);
		// Option 93, confirmed with 67, returns u1 to the game list; u2's list then shows the same
		// status 58 for that game.
		onLoop(() -> Moves.getInstance().onMessageChosen(Strings.getString(93)));
		closePopup(ChoiceDialog.getInstance(), Strings.getString(67));
		host.waitFor(() -> isCurrent(GameListPanel.getInstance()), 10000);
		logIn("u2", "Bela");
		online();
		host.waitFor(() -> Strings.getString(58).equals(firstListRow()[3]), 10000);
	}

	@Test
	public void aServerErrorOrNoServerShowsTheErrorAndTheAppGoesOn() throws Exception {
		logIn("u1", "Anna");
		// Opening a game with the unknown id u9 brings error text 51. Once the server is stopped,
		// both the list fetch and a lobby load bring text 42, and the activity keeps running on
		// the main menu.
		onLoop(() -> ChatScreen.getInstance().onRowSelected(0, "u9"));
		assertEquals(Strings.getString(51), closeError());
		server.stop();
		online();
		assertEquals(Strings.getString(42), closeError());
		// the lobby request that follows a game list, unanswered while the main menu is current
		onLoop(ChatScreen.getInstance()::loadPlayers);
		assertEquals(Strings.getString(42), closeError());
		host.waitMs(500);
		assertFalse(host.getActivity().isFinishing());
		assertTrue(isCurrent(MainMenu.getInstance()));
	}

	private static float scrollOffset() throws Exception {
		Field f = BaseListPanel.class.getDeclaredField("scrollOffset");
		f.setAccessible(true);
		return f.getFloat(GameListPanel.getInstance());
	}

	@Test
	public void aDragEndingInATinyMoveOpensNoGameAndTheNextTouchWaitsForTheThreshold() throws Exception {
		// There are 30 rows after the "games" header, each "i;Pi;HU;u9;0", which is enough for the
		// list to scroll.
		String[] games = new String[31];
		games[0] = "games";
		for (int i = 1; i < games.length; i++)
			games[i] = i + ";P" + i + ";HU;u9;0";
		Prefs.getInstance().setUserId("u1");
		GameListPanel list = GameListPanel.getInstance();
		onLoop(() -> ScreenManager.getInstance().show(list.parseGameList(games)));
		host.waitMs(2500); // the rows come in
		onLoop(() -> {
			// A press at 300 and moves to 280 and then 279.5 make a 20 px drag whose last step is
			// half a pixel; releasing there must not open a row.
			list.onTouch(TouchEvent.create(0, 100, 300));
			list.onTouch(TouchEvent.create(2, 100, 280));
			list.onTouch(TouchEvent.create(2, 100, 279.5f));
			list.onTouch(TouchEvent.create(1, 100, 279.5f));
		});
		host.waitMs(1500);
		assertTrue(isCurrent(list));
		float[] offsets = new float[2];
		onLoop(() -> {
			try {
				list.onTouch(TouchEvent.create(0, 100, 300));
				offsets[0] = scrollOffset();
				// A fresh press and a 5 px move must leave scrollOffset untouched; the assertion's
				// delta of 0 fails on any shift.
				list.onTouch(TouchEvent.create(2, 100, 305)); // under the drag's threshold
				offsets[1] = scrollOffset(); // not let go: a release here would be a tap
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(offsets[0], offsets[1], 0);
		onLoop(() -> ScreenManager.getInstance().show(MainMenu.getInstance())); // a later test's list is read anew
	}

	/** A reply as Messenger reads it: a tag byte and the value (none for null). */
	private static byte[] frame(Object reply) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// writeUTF stores a two-byte length and modified UTF-8; the whole frame then goes through
		// MessageCodec.encode, the same codec the handler uses to decode requests.
		if (reply instanceof String[]) {
			out.writeByte(3);
			out.writeInt(((String[]) reply).length);
			for (String s : (String[]) reply)
				out.writeUTF(s);
		} else if (reply instanceof String) {
			out.writeByte(2);
			out.writeUTF((String) reply);
		} else if (reply instanceof Integer) {
			out.writeByte(1);
			out.writeInt((Integer) reply);
		} else {
			out.writeByte(0);
		}
		return MessageCodec.getInstance().encode(bytes.toByteArray());
	}

	@Test
	public void gameSyncRefusesRepliesOfAnotherFormWithTheServerError() throws Exception {
		Map<Integer, Object> replies = new ConcurrentHashMap<>();
		HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fake.createContext("/", exchange -> {
			// The request's first int picks the reply from the map; a number with no entry gets
			// the bare 0 tag.
			byte[] request = MessageCodec.getInstance().decode(exchange.getRequestBody().readAllBytes());
			byte[] reply = frame(replies.get(new DataInputStream(new ByteArrayInputStream(request)).readInt()));
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		fake.start();
		System.setProperty("SERVER", "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
		try {
			logIn("u1", "Anna");
			String serverError = Strings.getString(43);
			// Each reply has the wrong form for the request that the next action sends. An int
			// answers login, then "later" comes where "ok" is expected, then a bare string answers
			// the games request, then "no" answers the confirmation. Each must show error string
			// 43.
			replies.put(0, -1);
			online();
			assertEquals(serverError, closeError());
			replies.put(0, new String[] { "login", "later" });
			online();
			assertEquals(serverError, closeError());
			replies.put(0, new String[] { "login", "ok" });
			replies.put(5, "games");
			online();
			assertEquals(serverError, closeError());
			replies.put(15, "no");
			onLoop(GameSync.getInstance()::requestConfirmation);
			assertEquals(serverError, closeError());
			// a game whose data is not a game blob is left
			replies.put(9, new String[] { "1", "u2", "u1", "100", "100", "000007BC" });
			onLoop(() -> GameSync.getInstance().loadGame("1", "Bela", -1, MainMenu.getInstance()));
			assertEquals(serverError, closeError());
			host.waitFor(() -> isCurrent(MainMenu.getInstance()), 10000);
		} finally {
			// The fake server is stopped even when an assertion fails; tearDown clears SERVER and
			// stops the GameServer separately.
			fake.stop(0);
		}
	}
}
