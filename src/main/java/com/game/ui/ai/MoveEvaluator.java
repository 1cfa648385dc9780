/*
 * Scores one move on a board; MoveSearcher passes an implementation to sortedMoves for ordering
 * candidates.
 */
package com.game.ui.ai;

public interface MoveEvaluator {
    public int evaluate(SearchBoard board, Move move);
}
