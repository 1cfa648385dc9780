/*
 * Each test starts a host and a fresh game, lays out the board with set, plays taps through Moves,
 * and then checks the board text and the game state. set and board use the same 24-character form,
 * so a position can be written and compared as a plain string. After each test, any droid search
 * is cancelled and the saved game is cleared, so nothing carries over into the next test.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.ui.ai.MoveCache;
import com.game.ui.ai.SearchBoard;
import hu.calneno.malom.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of a game as the taps drive them through Moves, GameState and Board (the game screen
 * not shown, so each move's landing runs here): mills and protected pieces, moving and flying,
 * the ends of a game, the saved game read back, and the droid's move cache.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	private AppHost host;
	private GameState game;
	private Board board;
	private Moves moves;

	@Before
	public void start() throws Exception {
		host = new AppHost("rules-test").start();
		game = GameState.getInstance();
		board = Board.getInstance();
		moves = Moves.getInstance();
		moves.begin(1, "Human", -1, false, null);
	}

	@After
	public void stop() throws Exception {
		MoveCache.getInstance().cancelSearch();
		Prefs.getInstance().clearGameData();
		host.stop();
	}

	/** Sets the board from 24 characters in Board's order: '.' empty, '0' or '1' the owner. */
	private void set(String places, int hand0, int hand1, int state, int player) {
		for (int i = 0; i < places.length(); i++)
			at(i).setOwner(places.charAt(i) == '.' ? -1 : places.charAt(i) - '0');
		moves.setHandCounts(hand0, hand1);
		game.update(state, player);
	}

	private String board() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < board.getPlaceCount(); i++)
			s.append(at(i).isEmpty() ? '.' : (char) ('0' + at(i).getOwner()));
		return s.toString();
	}

	private Place at(int i) {
		return board.getPlace(i);
	}

	private void placeFromHand(int i) {
		moves.placePiece(at(i));
		// Runs the landing at once, so the board and the state are current before the asserts.
		moves.runPendingAction();
	}

	private void move(int from, int to) {
		// A true result means the piece has already moved, having only one place to go; otherwise
		// the piece is only selected, and dropOn moves it.
		if (!moves.selectPiece(at(from)))
			moves.dropOn(at(to));
		moves.runPendingAction();
	}

	@Test
	public void millRemovesAnUnprotectedPieceOrAnyWhenAllStandInMills() {
		set("...111......1........00.", 5, 5, 1, 0);
		placeFromHand(23);
		assertTrue(game.isState(5) && game.isPlayer(0));
		assertFalse(board.isSelectable(at(4), 0)); // in a mill
		assertFalse(board.isSelectable(at(21), 0)); // own
		assertTrue(board.isSelectable(at(12), 0));
		// Taking 12 ends the turn, leaving player 1 to move in state 1.
		moves.takePieceWhileMoving(at(12));
		assertEquals("...111...............000", board());
		assertTrue(game.isState(1) && game.isPlayer(1));

		set("...111...............00.", 5, 5, 1, 0);
		// This time all of player 1's pieces stand in the mill, so one of them, 4, may be taken.
		placeFromHand(23);
		assertTrue(board.isSelectable(at(4), 0));
	}

	@Test
	public void piecesMoveToAnEmptyNeighbourAndFlyWithThree() {
		set("001.1....0...........1.0", 0, 0, 3, 0);
		assertFalse(board.isSelectable(at(0), 0)); // no empty neighbour
		assertFalse(board.isSelectable(at(1), 0));
		move(9, 10); // its only empty neighbour: moves at once
		assertEquals("001.1.....0..........1.0", board());
		assertTrue(game.isState(3) && game.isPlayer(1));
		move(21, 17); // three pieces fly
		assertEquals("001.1.....0......1.....0", board());
		assertTrue(game.isState(3) && game.isPlayer(0));
		// Selecting without dropping leaves state 4, where isSelectable asks about destinations:
		// 14 is open next to 23, while 12 would need a flight.
		moves.selectPiece(at(23));
		assertTrue(game.isState(4));
		assertTrue(board.isSelectable(at(14), 0));
		assertFalse(board.isSelectable(at(12), 0)); // four pieces don't fly
	}

	@Test
	public void aPlayerLeftWithTwoPiecesOrWithNoMoveLoses() {
		set("00...1......1.0..1..0...", 0, 0, 3, 0);
		move(14, 2); // the mill would leave two
		assertTrue(game.isState(6) && game.isPlayer(0));
		assertNull(Prefs.getInstance().getGameData());

		// begin starts a new game, so the next layout is not applied to a finished one.
		moves.begin(1, "Human", -1, false, null);
		set("111010..00....0.........", 0, 0, 3, 0);
		move(8, 7); // the last way out closed
		assertTrue(game.isState(6) && game.isPlayer(0));

		moves.begin(1, "Human", -1, false, null);
		set("111010..00....0.........", 1, 0, 1, 0);
		// Player 0 has one piece in hand and player 1 none, so placing on 7 both ends the placing
		// and leaves player 1 no move.
		placeFromHand(7); // the last piece closes it
		assertTrue(game.isState(6) && game.isPlayer(0));
	}

	@Test
	public void savedGameIsReadBackByRestore() {
		set("...111...............00.", 5, 6, 1, 0);
		placeFromHand(23); // a mill; the other's pieces all stand in mills
		byte[] saved = Prefs.getInstance().getGameData();
		assertEquals(1, game.readOpponent(saved));
		assertTrue(game.isResumable(saved));

		// A different game, and a board with only player 1 on 7, replace the saved one, and
		// updateAllInMills records that this lone piece is not in a mill; restore has to undo all
		// of it.
		moves.begin(3, "Droid Easy", -1, false, null);
		for (int i = 0; i < board.getPlaceCount(); i++)
			at(i).setOwner(i == 7 ? 1 : -1);
		board.updateAllInMills(1);
		assertSame(moves, game.restore(saved));
		assertEquals("...111...............000", board());
		// Placing took one of player 0's five pieces in hand, so the restored counts are 4 and 6.
		assertEquals(4, moves.getHandCount(0));
		assertEquals(6, moves.getHandCount(1));
		assertTrue(game.isState(5) && game.isPlayer(0));
		assertEquals("Human", game.getOpponentName());
		// 4 is selectable again, so restore recomputed the all-in-mills case from the restored
		// board and not the one before it.
		assertTrue(board.isSelectable(at(4), 0));

		// A changed first byte makes the data unreadable: restore returns null and readOpponent
		// gives -1.
		saved[0]++;
		assertNull(game.restore(saved));
		assertEquals(-1, game.readOpponent(saved));
	}

	@Test
	public void droidsMoveIsKeptOnlyForTheSavedBoardItWasSearchedFor() {
		set("0.0.1..........1........", 7, 7, 1, 1);
		// The search board marks player 0's pieces with 1 and player 1's with 2, with the same
		// turn and hands and nine pieces each.
		SearchBoard position = new SearchBoard();
		position.setPoint(0, 1);
		position.setPoint(2, 1);
		position.setPoint(4, 2);
		position.setPoint(15, 2);
		position.setTurn(1);
		position.setInHand(0, 7);
		position.setInHand(1, 7);
		position.setPiecesLeft(0, 9);
		position.setPiecesLeft(1, 9);
		MoveCache cache = MoveCache.getInstance();
		cache.cancelSearch();

		// The first request starts a search and returns null; the loop waits at most 100 times 50
		// ms, 5 seconds, for it to end.
		assertNull(cache.requestMove(position, 2));
		for (int i = 0; i < 100 && cache.isSearching(); i++)
			host.waitMs(50);
		assertTrue(cache.isCachedMoveValid());
		// The kept move answers a second request for the same position at once.
		assertEquals(1, cache.requestMove(position, 2).getColumn()); // blocks the mill
		set("0.0.1..........1.......0", 6, 7, 1, 1);
		// The saved board has changed, so the kept move no longer counts.
		assertFalse(cache.isCachedMoveValid());

		assertNull(cache.requestMove(position, 2));
		set("0.0.1..........1......00", 5, 7, 1, 1); // the game goes on while it searches
		for (int i = 0; i < 100 && cache.isSearching(); i++)
			host.waitMs(50);
		assertFalse(cache.hasCachedMove());
	}
}
