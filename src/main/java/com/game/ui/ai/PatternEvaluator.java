package com.game.ui.ai;

import com.util.Log2;
import com.util.LogTag;

/**
 * Pattern evaluator used to order moves before searching them.
 */
public class PatternEvaluator implements MoveEvaluator {

    // moves are scored from -2 (poor) to 9 (good)

    private static final LogTag logger = Log2.newTag(PatternEvaluator.class, 1249028439);
    /** TOTAL TIME: spent evaluating things */
    public static long evalTimeMs;

    /** score a move for move ordering, adding the time spent to evalTimeMs */
    @Override public int evaluate(SearchBoard board, Move move) {
        // evalTimeMs is a static total shared by all evaluators.
        long t0 = System.currentTimeMillis();
        int result = this.scorePattern(board, move);
        long delay = System.currentTimeMillis() - t0;
        evalTimeMs += delay;
        return result;
    }

    /** score a move from the pieces of both players around it */
    private int scorePattern(SearchBoard board, Move move) {
        int part = 0;

        // Order of checks: own cell 9; opponent cell 8, or 4 with no opponent neighbour; opponent
        // at (-1, row) -2, or -1 with no opponent neighbour; otherwise 0.
        if (board.closesMill(move.getRow(), move.getColumn(), board.currentPlayer())) {
            part = 9;
        }
        else if (board.closesMill(move.getRow(), move.getColumn(), board.opponent())) {
            int owner = board.opponent() + 1;

            // look for an opponent piece next to the column cell
            int line[] = SearchBoard.neighbors[move.getColumn()];
            for (int i = 0; i < line.length; i++) {
                if (board.cellAt(line[i]) == owner) {
                    return 8;
                }
            }
            return 4;
        }
        else if (board.closesMill(-1, move.getRow(), board.opponent())) {
            int owner = board.opponent() + 1;

            // look for an opponent piece next to the row cell
            int line[] = SearchBoard.neighbors[move.getRow()];
            for (int i = 0; i < line.length; i++) {
                if (board.cellAt(line[i]) == owner) {
                    return -2;
                }
            }
            return -1;
        }
        return part;
    }

}
