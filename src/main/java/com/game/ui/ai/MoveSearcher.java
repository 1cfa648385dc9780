package com.game.ui.ai;

import com.util.Log2;
import com.util.LogTag;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

/**
 * Object which is used to search for the best move using a negamax
 * algorithm with alpha-beta cut-offs.
 */
public class MoveSearcher {
  
  private static final LogTag logger = Log2.newTag(MoveSearcher.class, 1096036080);
  /** number of usable transposition table hits */
  int cacheHits = 0;
  /** has the search been stopped? */
  private volatile boolean stopped = false;
  /** board state to start searching from (not shared) */
  private SearchBoard rootBoard;
  /** maximum search depth */
  private int maxDepth;
  /** board being searched */
  private SearchBoard board;
  /** evaluator used to order the moves */
  private MoveEvaluator evaluator;
  /** is a search running? */
  private boolean searching;
  /** we use this so that we don't search the same positions again and again */
  private Map<Long, TranspositionEntry> cache;
  /** when set, the next search node reports a forced win once */
  private boolean pendingForcedWin;
  /** the best move found so far at the root */
  private Move bestMove;
  /** the score of the best move found so far at the root */
  private int bestScore;
  /** TOTAL TIME: spent patterns searching */
  public static long openLinesTimeMs, completeLinesTimeMs;

  /** create a move searcher */
  protected MoveSearcher(SearchBoard board, int maxDepth) {
    // The caller's board is kept here only as a source; findBestMove copies it before each search.
    this.rootBoard = board;
    this.maxDepth = maxDepth;
    this.evaluator = new PatternEvaluator();
    this.cache = new HashMap<Long, TranspositionEntry>();
    this.pendingForcedWin = false;
    this.board = null;
    this.bestMove = null;
    // -1001 is below every score the search returns (-1000 for no move), so any real result
    // replaces it.
    this.bestScore = -1001;
  }
  
  /** number of empty cells next to the pieces of the player passed in */
  private int countOpenLines(int player) {
    // The time adds to a static total shared by every searcher.
    long start = System.currentTimeMillis();
    // count the empty neighbours of every cell the player owns
    int count = 0, owner = player + 1;
    for (int i = 0; i < 24; i++) {
      if (this.board.cellAt(i) == owner) {
        int lines[] = SearchBoard.neighbors[i];
        for (int j = 0; j < lines.length; j++) {
          if (this.board.cellAt(lines[j]) == 0) {
            count++;
          }
        }
      }
    }
    openLinesTimeMs += System.currentTimeMillis() - start;
    
    // return
    return count;
  }
  
  /** number of complete lines the player has */
  private int countCompleteLines(int player) {
    long start = System.currentTimeMillis();
    // count all complete lines
    int count = 0, owner = player + 1;
    // A line counts only when every one of its cells belongs to the player; the first other cell
    // ends the check.
    for (int i = 0; i < SearchBoard.lines.length; i++) {
      boolean complete = true;
      int lines[] = SearchBoard.lines[i];
      for (int j = 0; j < lines.length; j++) {
        if (this.board.cellAt(lines[j]) != owner) {
          complete = false;
          break;
        }
      }
      if (complete) {
        count++;
      }
    }
    completeLinesTimeMs += System.currentTimeMillis() - start;
    
    // return
    return count;
  }
  
  /** evaluate the current board */
  private int evaluateBoard() {    
    int value = 0;    
    value += (this.board.currentPieces() - this.board.opponentPieces()) * 10;
    value += (this.countOpenLines(this.board.currentPlayer()) - this.countOpenLines(this.board.opponent())) * 2;
    value += (this.countCompleteLines(this.board.currentPlayer()) - this.countCompleteLines(this.board.opponent())) * 8;
    return value;   
  }
  
  /** negamax alpha-beta search from the current board; depth is the ply from the root, maxDepth the plies left */
  private int alphaBeta(int alpha, int beta, int depth, int maxDepth) {

    // -1000 is the value kept when the side to move has no moves or fewer than 3 pieces.
    int bestValue = -1000, value = bestValue;
    Move bestMove = null;

    // done?
    if (this.stopped) {
      // we've been asked by the main thread to halt
      // so terminate the search immediately and go home
      return 10000;
    }
    else if (this.pendingForcedWin) {
      // clear the pending flag and pass the forced-win score up the line
      this.pendingForcedWin = false;
      return 10000;
    }
    
    // transposition table lookup
    TranspositionEntry cachedValue = this.cache.get(this.board.boardHash());
    if (cachedValue != null) {
      // only use entries searched at least as deep as needed here
      if (cachedValue.getDepth() >= maxDepth) {
        ++this.cacheHits;
        if (cachedValue.isLowerBound()) {
          alpha = Math.max(alpha, cachedValue.getScore());
        }
        if (cachedValue.isUpperBound()) {
          beta = Math.min(beta, cachedValue.getScore());
        }
        // A bound that does not close the window only narrows it, and the position is searched
        // again with the narrower window.
        if (cachedValue.isUpperBound() || cachedValue.isLowerBound()) {
          if (alpha >= beta) {
            // at the root, remember the stored move and score
            if (depth == 0) {
              this.bestMove = cachedValue.getBestMove();
              this.bestScore = cachedValue.getScore();
            }
            return cachedValue.getScore();
          }
        }
        else {
          // must be exact
          if (depth == 0) {
            this.bestMove = cachedValue.getBestMove();
            this.bestScore = cachedValue.getScore();
          }
          return cachedValue.getScore();
        }
      }
    }

    // This value and the no-moves value are never cached.
    if (this.board.currentPieces() < 3) {
      // too few pieces: keep the value of -1000
      value = bestValue;
    }
    else {
      // main body negamax search
      SortedSet<ScoredMove> moves = this.board.sortedMoves(this.evaluator);
      if (moves.isEmpty()) {
        // no legal moves here - so leave this value as -1000
      }
      else if (maxDepth == 0) {
        // Leaf values are not cached; only interior nodes are stored.
        value = this.evaluateBoard();
      }
      else {
        // Starting below -1000 makes the first move always become bestMove.
        bestValue = -1001;
        for (ScoredMove i: moves) {
          // check for completion
          if (this.stopped) {
            // if the user has stopped the search
            break;
          }
          
          // make the move
          Move move = i.getMove();
          this.board.place(move);

          // search the reply
          value = -this.alphaBeta(-beta, -alpha, depth + 1, maxDepth - 1);

          // undo the move
          this.board.undo(move);
          // Both signs come back as +10000 from here.
          if (Math.abs(value) == 10000) {
            // a forced result ends the search of this branch
            return 10000;
          }
          if (value > bestValue) {
            bestMove  = move;
            bestValue = value;
          }
          if (value > alpha) {
            if (depth == 0) {
              this.bestMove = move;
              this.bestScore = value;
            }
            alpha = value;
          }
          if (alpha >= beta) {
            break;
          }
        }
        // store the result: a lower bound on a cut-off, an upper bound if nothing beat alpha
        this.cache.put(this.board.boardHash(), new TranspositionEntry(bestValue, maxDepth, bestMove, alpha >= beta, bestValue < alpha));
        return bestValue;
      }
    }

    // finished
    return value;
  }
  
  /** asks the running search to stop */
  public void stop() {
    // Called from another thread; the search checks the flag at each node and before each move.
    this.stopped = true;
  }
  
  /** runs an iterative deepening search from the root board and returns the best move */
  public Move findBestMove() {

    // set up a private copy of the root board
    this.searching = true;
    this.bestMove = null;
    // place and undo change this copy, never rootBoard.
    this.board = new SearchBoard(this.rootBoard);

    // search to increasing depths
    this.bestScore = -1001;
    Move currentBestMove = this.bestMove;
    int currentBestScore = this.bestScore;
    // Depths rise in steps of 2: maxDepth 5 searches depths 2 and 4, maxDepth 1 only depth 1,
    // maxDepth 0 only depth 0.
    for (int i = Math.min(2, this.maxDepth); (i <= this.maxDepth) && !this.stopped; i += 2) {

      // do the search
      int value = this.alphaBeta(-1001, 1001, 0, i);
      if (this.stopped) {
        // interrupted
        break;
      }

      // use the best move and best value
      if (Math.abs(value) == 10000) {
        // forced result: keep the result of the previous depth unless this one scored better
        if (this.bestScore <= currentBestScore) {
          this.bestMove  = currentBestMove; // this is changed by the search always
          this.bestScore = currentBestScore;
        }
        break; // no need to search deeper
      } else {
        // store last best
        currentBestMove = this.bestMove;
        currentBestScore = value;
      }
    }
    this.searching = false;
    // a later call searches again
    this.stopped = false;

    // Null when no root move raised alpha and no root cache hit supplied one.
    return this.bestMove;
  }

}
