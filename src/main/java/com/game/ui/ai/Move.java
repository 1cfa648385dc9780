package com.game.ui.ai;

import com.util.Log2;
import com.util.LogTag;

/**
 * Immutable move object.
 */
public final class Move {

  private static final LogTag logger = Log2.newTag(Move.class, 2404337);
  /** row, column and layer of the move */
  private final int row, column, layer;
  /** store its hashcode the first time */
  private volatile int hashCache = 0;

  /** create a move from row, column and layer */
  public Move(int r, int c, int l) {
    // row, column, layer
    this.row = r;
    this.column = c;
    this.layer = l;
  }

  /** create a move from row and column; the layer is -1 */
  public Move(int r, int c) {
    // row, column, layer
    this.row = r;
    this.column = c;
    // -1 marks a coordinate this move does not use.
    this.layer = -1;
  }

  /** create a move from the column only; row and layer are -1 */
  public Move(int c) {
    // row, column, layer
    this.row = -1;
    this.column = c;
    this.layer = -1;
  }

  /** for hashing */
  @Override
  public int hashCode() {
    // the fields are final, so the hashcode is computed once
    if (this.hashCache == 0) {
      // Example: Move(2, 5, -1) gives ((2 + 31) * 31 - 1) * 31 + 5 = 31687. A result of 0 is
      // recomputed on each call. The fields are final, so a race only recomputes the same value.
      this.hashCache = ((this.row + 31) * 31 + this.layer) * 31 + this.column;
    }
    return this.hashCache;
  }
  
  /** value equality on row, column and layer */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
        return true;
    }
    if (other == null)
        return false;
    if (getClass() != other.getClass())
        return false;
    final Move that = (Move) other;
    if (this.row != that.row) {
        return false;
    }
    if (this.layer != that.layer) {
        return false;
    }
    if (this.column != that.column) {
        return false;
    }
    return true;
  }

  /** get row */
  public int getRow() {
    return this.row;
  }

  /** get column */
  public int getColumn() {
    return this.column;
  }

  /** get layer */
  public int getLayer() {
    return this.layer;
  }

}
