package com.game.ui.ai;

/**
 * We create these objects in order to sort a list of possible moves
 * according the quality of the move (i.e., how good the move looks initially).
 */
public final class ScoredMove implements Comparable {
  
  private Move move;
  private int score;
  
  /** external compare */
  @Override public int compareTo(Object other) {
    // A ScoredMove compared with any other type throws ClassCastException.
    return this.compareMoves((ScoredMove) other);
  }
  
  /** create scored move */
  public ScoredMove(Move aMove, int aScore) {
    this.move = aMove;
    this.score = aScore;
  }
  
  /** get hashcode */
  @Override public int hashCode() {
    // Uses the same fields as equals: move and score.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.move == null) ? 0 : this.move.hashCode());
    result = prime * result + this.score;
    return result;
  }

  /** value equality on move and score */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (this.getClass() != obj.getClass())
      return false;
    ScoredMove other = (ScoredMove) obj;
    if (this.move == null) {
      if (other.move != null)
        return false;
    } else if (!this.move.equals(other.move))
      return false;
    if (this.score != other.score)
      return false;
    return true;
  }

  /** access move */
  public Move getMove() {
    return this.move;
  }
  
  /** compare two moves by quality */
  public int compareMoves(ScoredMove fresh) {
    // Higher scores sort first, then lower move hashcodes. A SortedSet keeps only one of two
    // elements that compare 0, so ties fall through to row, column and layer. Only moves equal on
    // all three collapse, and the score must match too.
    int compare = -1;
    if (this.score < fresh.score) {
      // higher scores sort first
      compare = 1;
    }
    else if (this.score == fresh.score) {
      // ...then by hashcode which is arbitrary here
      if (this.move.hashCode() < fresh.move.hashCode()) {
        compare = -1;
      }
      else if (this.move.hashCode() > fresh.move.hashCode()) {
        compare = 1;
      }
      else {
        // Row, column and layer differences give the sign directly. All three need a non-null
        // move.
        if (this.move.getRow() - fresh.move.getRow() != 0) {
          compare = this.move.getRow() - fresh.move.getRow();
        }
        else if (this.move.getColumn() - fresh.move.getColumn() != 0) {
          compare = this.move.getColumn() - fresh.move.getColumn();
        }
        else if (this.move.getLayer() - fresh.move.getLayer() != 0) {
          compare = this.move.getLayer() - fresh.move.getLayer();
        }
        else {
          // equal!
          compare = 0;
        }
      }
    }
    return compare;
  }

}
