/*
 * Drives offline play through taps on the app as run under Robolectric. Each test moves from the
 * main menu's offline tile through the opponent screen and the first-step panel to moves, the back
 * key, rejecting and giving up. Every test starts a fresh AppHost on its own profile, with saved
 * files and game data cleared. Helpers turn screen fractions and board place indexes into taps,
 * then wait so the game loop can answer. Assertions read the singleton GameState, Board, Moves and
 * Prefs directly, and reflection reads the offline tile's fields.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.game.ui.ai.MoveCache;
import hu.calneno.malom.AppHost;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Offline play from the app's start, by taps: opponent, first step, two people, the droid, pause, give up, game over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps land where the app measured its text; the game over panel is read
public class OfflinePlayTest {
	private static final String PROFILE = "offline-test";
	/**
	 * The sign gives the direction in newGame: HUMAN is one right-arrow step from the preselected
	 * Negan, and EASY is three left-arrow steps.
	 */
	private static final int HUMAN = 1, NEGAN = 0, EASY = -3; // steps of the opponent arrows from Negan
	private GameState game;
	private Board board;
	private AppHost host;

	@Before
	public void start() throws Exception {
		// Only the profile's files are deleted, so a game saved by an earlier run cannot be
		// resumed here.
		File saved = new File("profiles", PROFILE);
		if (saved.isDirectory())
			for (File f : saved.listFiles())
				f.delete();
		host = new AppHost(PROFILE).start();
		game = GameState.getInstance();
		board = Board.getInstance();
		Prefs.getInstance().clearGameData();
		host.waitMs(500);
	}

	@After
	public void stop() throws Exception {
		// The robot player and any background move search are stopped before the host, so no
		// thread keeps changing the singletons the next test reads.
		RobotPlayer.getInstance().stop();
		MoveCache.getInstance().cancelSearch();
		Prefs.getInstance().clearGameData();
		host.stop();
	}

	private float width() {
		return ScreenManager.getInstance().getRenderTarget().getCanvasWidth();
	}

	/** The bottom bar: Back / Select, You / opponent, Yes / No, Back / Give up. */
	private void bar(int side) {
		// Side 0 taps a quarter of the width and any other value three quarters, five pixels above
		// the bottom edge where the bar's options lie.
		host.tap(width() * (side == 0 ? 0.25f : 0.75f), ScreenManager.getInstance().getRenderTarget().getCanvasHeight() - 5);
		host.waitMs(200);
	}

	private void offlineTile() {
		// Aims at the tile's middle: three quarters of the width, and a third of the canvas height
		// plus half of MainMenu's itemHeight.
		host.tap(width() * 0.75f, ScreenManager.getInstance().getRenderTarget().getCanvasHeight() * 0.333f
				+ MainMenu.getInstance().itemHeight * 0.5f);
		host.waitMs(100);
	}

	/** The opponent screen's left arrow, middle or right arrow (x as a part of the width). */
	private void picker(float x) {
		host.tap(width() * x, ScreenManager.getInstance().getRenderTarget().getCanvasHeight() * 0.55f);
	}

	/**
	 * Steps the arrows |steps| times (right when positive, left when negative), confirms with the
	 * right bar option, then bar(first) picks who moves first; newGame(EASY, 0), for example, taps
	 * the left arrow three times.
	 */
	private void newGame(int steps, int first) {
		offlineTile();
		for (int i = 0; i < Math.abs(steps); i++)
			picker(steps > 0 ? 0.97f : 0.03f);
		bar(1);
		host.waitMs(300);
		bar(first);
	}

	private void tap(int... points) {
		for (int i : points) {
			host.tap(board.getPlace(i).getScreenX(), board.getPlace(i).getScreenY());
			// Polls for at most 60 × 50 ms = 3 s while state 7 lasts, then waits another 200 ms
			// before the next tap.
			for (int n = 0; n < 60 && game.isState(7); n++)
				host.waitMs(50); // the piece on its way
			host.waitMs(200);
		}
	}

	/**
	 * Returns one char per place: '.' when empty, else the owner's digit, so "...1" means player 1
	 * holds place 3.
	 */
	private String board() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < board.getPlaceCount(); i++)
			s.append(board.getPlace(i).isEmpty() ? '.' : (char) ('0' + board.getPlace(i).getOwner()));
		return s.toString();
	}

	private boolean shown(Screen screen) {
		return ScreenManager.getInstance().isCurrent(screen);
	}

	private Object offlineTileField(String name) throws Exception {
		// stateItem is MainMenu's offline tile, read through reflection; its MenuItem2 fields show
		// how the menu presents a saved game.
		Field item = MainMenu.class.getDeclaredField("stateItem");
		item.setAccessible(true);
		Field field = MenuItem2.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(item.get(MainMenu.getInstance()));
	}

	@Test
	public void opponentScreenPreselectsNeganStepsRoundAndStartsTheChoice() {
		offlineTile();
		assertTrue(shown(OpponentMenu.getInstance()));
		bar(0);
		assertTrue(shown(MainMenu.getInstance()));
		offlineTile();
		// From Negan, one step right is Human and a second one wraps round to the tutorial droid.
		picker(0.97f); // Human
		picker(0.97f); // round to Tutorial
		bar(1);
		assertTrue(shown(Moves.getInstance()));
		assertEquals("Droid Tutorial", game.getOpponentName());
		assertEquals(0, Prefs.getInstance().getInt("opponent", -1));
		assertTrue(game.isState(0) && ScreenManager.getInstance().hasPopup()); // First step?
	}

	@Test
	public void firstStepPanelGivesTheChosenSideTheFirstPlace() {
		// Player 1 is given the first step, so it is their turn; tapping place 3 gives them that
		// place and passes the turn to player 0.
		newGame(HUMAN, 1);
		assertTrue(game.isState(1) && game.isPlayer(1));
		tap(3);
		assertEquals("...1....................", board());
		assertTrue(game.isPlayer(0));
	}

	@Test
	public void twoPeoplePlaceInTurnAndAMillRemovesAPiece() {
		newGame(HUMAN, 0);
		// Player 0 takes 21, 22 and 23 while player 1 takes 3 and 4; the third of these closes the
		// mill, leaving player 0 in state 5. In that state, tapping 3 takes player 1's piece.
		// Hands are then 9 - 3 = 6 and 9 - 2 = 7.
		tap(21, 3, 22, 4, 23);
		assertTrue(game.isState(5) && game.isPlayer(0));
		tap(3);
		assertEquals("....1................000", board());
		assertTrue(game.isState(1) && game.isPlayer(1));
		assertEquals(6, Moves.getInstance().getHandCount(0));
		assertEquals(7, Moves.getInstance().getHandCount(1));
	}

	@Test
	public void neganSearchesInTheBackgroundAndShowsItIsComputing() {
		newGame(NEGAN, 0);
		tap(9);
		boolean computing = false;
		// Polls for at most 200 × 50 ms = 10 s until player 0 is placing again; OR-ing
		// isDroidComputing on each pass means a single sighting of the search is enough.
		for (int i = 0; i < 200 && !(game.isPlayer(0) && game.isState(1)); i++) {
			computing |= game.isDroidComputing();
			host.waitMs(50);
		}
		assertTrue(computing);
		assertTrue(game.isPlayer(0) && game.isState(1));
		// The droid placed exactly one piece, so 8 are left in its hand.
		assertEquals(1, board.countPlaces(1));
		assertEquals(8, Moves.getInstance().getHandCount(1));
	}

	@Test
	public void backSavesTheGameAndTheOfflineTileResumesItInALaterRun() throws Exception {
		newGame(HUMAN, 0);
		tap(21, 3);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shown(MainMenu.getInstance()));
		// After two placements the offline tile holds value 1 and the blue human icon, which mark
		// a saved game against a human.
		assertEquals(1, offlineTileField("value"));
		assertEquals(Images.blueHumanImage, offlineTileField("iconId"));
		host.stop();
		// The board is reset and a new host started, so the restored position can only come from
		// the game data saved on the profile.
		board.reset();
		host = new AppHost(PROFILE).start();
		host.waitMs(500);
		assertEquals(1, offlineTileField("value"));
		offlineTile();
		assertTrue(shown(Moves.getInstance()));
		// Player 0 on 21 and player 1 on 3 come back, player 0 is to move, and 8 pieces remain in
		// their hand.
		assertEquals("...1.................0..", board());
		assertTrue(game.isState(1) && game.isPlayer(0));
		assertEquals(8, Moves.getInstance().getHandCount(0));
	}

	@Test
	public void rejectAsksFirstNoReturnsYesLeavesWithoutSavedGame() {
		newGame(HUMAN, 1);
		tap(3);
		bar(1); // Reject
		// The first right-side tap only asks; answering No leaves the board, state and turn as
		// they were.
		assertTrue(ScreenManager.getInstance().hasPopup());
		bar(1); // No
		host.waitMs(300);
		assertTrue(shown(Moves.getInstance()) && !ScreenManager.getInstance().hasPopup());
		assertTrue(game.isState(1) && game.isPlayer(0));
		// Asked again, the left option leaves the game, returns to the menu, and no game data
		// stays saved.
		bar(1);
		bar(0); // Yes
		host.waitMs(300);
		assertTrue(shown(MainMenu.getInstance()));
		assertNull(Prefs.getInstance().getGameData());
	}

	@Test
	public void givingUpToTheDroidSaysYouLoseAndCloseLeavesTheGame() throws Exception {
		newGame(EASY, 0);
		tap(21);
		bar(1); // Give up
		bar(0); // Yes
		host.waitMs(1000);
		// Giving up to the EASY droid after one placement ends the game in state 6, with player 1
		// current.
		assertTrue(game.isState(6) && game.isPlayer(1));
		Bitmap shot = host.shot(null);
		int lose = 0, win = 0;
		// Only exact colour matches are counted, so antialiased edge pixels are ignored; at least
		// one pixel of the lose colour and none of the other must appear.
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if (shot.getPixel(x, y) == 0xffff3333)
					lose++;
				else if (shot.getPixel(x, y) == 0xff00ff00)
					win++;
		assertTrue(lose > 0 && win == 0); // "You lose!" in red
		bar(0); // Close
		host.waitMs(300);
		assertTrue(shown(MainMenu.getInstance()));
		assertNull(Prefs.getInstance().getGameData());
	}
}
