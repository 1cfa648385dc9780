package com.game.ui.ai;

import com.util.Log2;
import com.util.LogTag;

/**
 * A transposition table entry {bestMove, bestValue, depth, bound type}
 *
 * We keep a Map from the boardHash to one of these objects in the cache of positions
 * which acts like a transposition table of positions we've seen previously.
 */
public final class TranspositionEntry {
  
  /**
   * The score is from the point of view of the side to move in that position.
   */
  @SuppressWarnings("unused")
  private static final LogTag logger = Log2.newTag(TranspositionEntry.class, 2022484678);
  /** score */
  private final int score; 
  /** depth of the search performed */
  private final int depth;
  /** best move found */
  private final Move bestMove;
  /** is lower bound on score? */
  private final boolean lowerBound;
  /** is upper bound on score? */
  private final boolean upperBound;

  /** create a transposition entry */
  public TranspositionEntry(int score, int depth, Move bestMove, boolean lower, boolean upper) {
    // All fields are final; an entry never changes once stored.
    this.score = score;
    this.depth = depth;
    this.bestMove = bestMove;
    this.lowerBound = lower;
    // The searcher stores lower when the search hit a cut-off and upper when no move beat alpha.
    // An entry with neither flag holds an exact score.
    this.upperBound = upper;
  }

  /** get hashcode */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    result = prime * result + (this.upperBound ? 1231 : 1237);
    result = prime * result + ((this.bestMove == null) ? 0 : this.bestMove.hashCode());
    result = prime * result + (this.lowerBound ? 1231 : 1237);
    result = prime * result + this.depth;
    result = prime * result + this.score;
    return result;
  }

  /** get equals */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (this.getClass() != obj.getClass())
      return false;
    TranspositionEntry other = (TranspositionEntry) obj;
    if (this.upperBound != other.upperBound)
      return false;
    if (this.bestMove == null) {
      if (other.bestMove != null)
        return false;
    } else if (!this.bestMove.equals(other.bestMove))
      return false;
    if (this.lowerBound != other.lowerBound)
      return false;
    if (this.depth != other.depth)
      return false;
    if (this.score != other.score)
      return false;
    return true;
  }

  /** access value */
  public int getScore() {
    return this.score;
  }

  /** depth of search */
  public int getDepth() {
    // Counts plies left below the position, not plies from the root.
    return this.depth;
  }
  
  /** best move */
  public Move getBestMove() {
    return this.bestMove;
  }

  /** is lower bound? */
  public boolean isLowerBound() {
    return this.lowerBound;
  }

  /** is upper bound? */
  public boolean isUpperBound() {
    return this.upperBound;
  }

}
