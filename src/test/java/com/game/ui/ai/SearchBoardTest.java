/*
 * Tests the search position and the searcher. `position` builds a board from a 24-character string
 * plus counts in hand. `moves` turns the sorted move list into "row>column x layer" strings, and
 * `cells` folds the points, the side to move and the hash into one comparable string. The tests
 * check move counts while placing, moving and flying. They check that every place/undo pair
 * restores the position exactly. They also check that `MoveSearcher` picks the expected column and
 * can run again after `stop`.
 */
package com.game.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The droid's search position: its moves, a move made and taken back, its hash, and the search's pick. */
public class SearchBoardTest {

	/** A position from 24 characters in the board's order: '.' empty, '0' or '1' the owner. */
	private static SearchBoard position(String points, int hand0, int hand1, int turn) {
		// Each side's piece count starts at its hand and gains one per point it owns on the
		// string, so `setPiecesLeft` gets hand plus board.
		SearchBoard board = new SearchBoard();
		int[] pieces = { hand0, hand1 };
		for (int i = 0; i < points.length(); i++)
			if (points.charAt(i) != '.') {
				// A '0' or '1' minus '0' gives 0 or 1, so the point stores 1 or 2; '.' points are
				// never set and keep the board's default.
				board.setPoint(i, points.charAt(i) - '0' + 1);
				pieces[points.charAt(i) - '0']++;
			}
		board.setInHand(0, hand0);
		board.setInHand(1, hand1);
		// With "00.111" and 5 in hand each, side 0 has 2 on board and gets 7, and side 1 has 3 and
		// gets 8.
		board.setPiecesLeft(0, pieces[0]);
		board.setPiecesLeft(1, pieces[1]);
		board.setTurn(turn);
		return board;
	}

	/**
	 * Only membership and count are checked, so the order `sortedMoves` gives under the
	 * `PatternEvaluator` does not matter here.
	 */
	private static List<String> moves(SearchBoard board) {
		List<String> moves = new ArrayList<>();
		for (ScoredMove m : board.sortedMoves(new PatternEvaluator()))
			moves.add(m.getMove().getRow() + ">" + m.getMove().getColumn() + "x" + m.getMove().getLayer());
		return moves;
	}

	private static String cells(SearchBoard board) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 24; i++)
			s.append(board.cellAt(i));
		// Joining cells, side and hash lets one string comparison catch a change in any of the
		// three.
		return s + " " + board.currentPlayer() + " " + board.boardHash();
	}

	@Test
	public void piecesFromHandGoToEveryEmptyPointAndAMillTakesAnUnprotectedPiece() {
		// On an empty board with pieces in hand, each of the 24 points gives exactly one placing
		// move.
		assertEquals(24, moves(position("........................", 9, 9, 0)).size());
		List<String> moves = moves(position("00.111......1...........", 5, 5, 0));
		// 18 empty points give 18 moves: 17 plain placements plus one at point 2, which closes
		// 0-1-2. That move appears only with the take of 12, the one side-1 piece outside the
		// 3-4-5 line.
		assertEquals(18, moves.size());
		assertTrue(moves.contains("-1>2x12"));
		assertTrue(!moves.contains("-1>2x4") && !moves.contains("-1>2x-1"));
		// Here every side-1 piece stands in the 3-4-5 line, and the test expects each of them to
		// become takeable.
		moves = moves(position("00.111..................", 5, 5, 0));
		assertTrue(moves.contains("-1>2x3") && moves.contains("-1>2x4") && moves.contains("-1>2x5"));
	}

	@Test
	public void piecesMoveAlongLinesAndFlyWithThree() {
		// No pieces in hand, so the four side-0 pieces at 0, 2, 4 and 9 move along lines, giving 9
		// moves.
		List<String> moves = moves(position("0.0.0....0..............", 0, 0, 0));
		assertEquals(9, moves.size());
		assertTrue(moves.contains("0>1x-1") && moves.contains("4>7x-1") && !moves.contains("0>23x-1"));
		// With three pieces left, each may go to any of the 21 empty points: 3 × 21 = 63 moves.
		assertEquals(3 * 21, moves(position("0.0.0...................", 0, 0, 0)).size());
	}

	@Test
	public void aMoveTakenBackLeavesThePositionAndItsHashAsTheyWere() {
		SearchBoard board = position("00.111......1....0.....1", 4, 5, 0);
		String before = cells(board);
		// The same board object is reused for every move, so any leftover change from one undo
		// would show up in the next comparison.
		for (ScoredMove m : board.sortedMoves(new PatternEvaluator())) {
			board.place(m.getMove());
			assertEquals(1, board.currentPlayer());
			assertNotEquals(before, cells(board));
			board.undo(m.getMove());
			assertEquals(before, cells(board));
		}
		// The hash must differ when only the side to move differs, and in the next line when only
		// the counts in hand differ.
		assertNotEquals(board.boardHash(), position("00.111......1....0.....1", 4, 5, 1).boardHash());
		assertNotEquals(board.boardHash(), position("00.111......1....0.....1", 5, 4, 0).boardHash());
	}

	@Test
	public void searchTakesAMillAndBlocksTheOthers() {
		// Side 0 holds 0 and 1, so taking point 2 completes a line and is the expected pick.
		Move take = new MoveSearcher(position("00...1...1............11", 5, 5, 0), 4).findBestMove();
		assertEquals(2, take.getColumn());
		// Side 1 to move, side 0 threatens 0-1-2, so the expected pick blocks at column 2.
		Move block = new MoveSearcher(position("00...1......1....0......", 5, 6, 1), 4).findBestMove();
		assertEquals(2, block.getColumn());
	}

	@Test
	public void aStoppedSearcherSearchesAgainWhenAskedAgain() {
		MoveSearcher searcher = new MoveSearcher(position("00...1...1............11", 5, 5, 0), 4);
		// A stop before the first search makes that call give null; the test expects the following
		// call to search normally.
		searcher.stop();
		assertNull(searcher.findBestMove()); // stopped before it ran
		assertEquals(2, searcher.findBestMove().getColumn());
	}
}
