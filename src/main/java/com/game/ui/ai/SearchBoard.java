/*
 * Holds a mutable position that a search walks by calling place on a move and undo with the same
 * move, in strict last-in first-out order, so only one board is needed per search. sortedMoves
 * generates moves by calling addMoves for each possible destination, and addMoves uses closesMill
 * and isInMill to decide which removals a move allows. A copy made with the copy constructor lets
 * a search run without touching the caller's board. boardHash identifies positions, for instance
 * to recognise one reached twice.
 */
package com.game.ui.ai;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The position the move searcher plays on: 24 points in the index order of the game's board,
 * both players' pieces on the board and in hand, and the player to move.
 *
 * Players are 0 and 1; a point holds 0 when empty, otherwise its owner + 1. A move is
 * Move(from, to, removed): from is -1 for a piece put down from hand, removed is -1 when the
 * move closes no mill.
 */
public final class SearchBoard {

  /** the points next to each point */
  public static final int neighbors[][] = {
    {1, 9}, {0, 2, 4}, {1, 14},
    {4, 10}, {1, 3, 5, 7}, {4, 13},
    {7, 11}, {4, 6, 8}, {7, 12},
    {0, 10, 21}, {3, 9, 11, 18}, {6, 10, 15}, {8, 13, 17}, {5, 12, 14, 20}, {2, 13, 23},
    {11, 16}, {15, 17, 19}, {12, 16},
    {10, 19}, {16, 18, 20, 22}, {13, 19},
    {9, 22}, {19, 21, 23}, {14, 22}};

  /** the 16 mills */
  public static final int lines[][] = {
    {0, 1, 2}, {3, 4, 5}, {6, 7, 8},
    {9, 10, 11}, {12, 13, 14},
    {15, 16, 17}, {18, 19, 20}, {21, 22, 23},
    {0, 9, 21}, {3, 10, 18}, {6, 11, 15},
    {1, 4, 7}, {16, 19, 22},
    {8, 12, 17}, {5, 13, 20}, {2, 14, 23}};

  /** owner + 1 of each point, 0 when empty */
  private final int cells[] = new int[24];
  /** pieces each player still has to put down */
  private final int inHand[] = new int[2];
  /** pieces each player has left, on the board and in hand */
  private final int pieces[] = new int[2];
  /** player to move */
  private int turn;

  /** create an empty board, player 0 to move */
  public SearchBoard() {
  }

  /** create a copy of a board */
  public SearchBoard(SearchBoard other) {
    // Copies the arrays element by element, so moves made on the copy leave the original
    // unchanged.
    System.arraycopy(other.cells, 0, this.cells, 0, this.cells.length);
    System.arraycopy(other.inHand, 0, this.inHand, 0, this.inHand.length);
    System.arraycopy(other.pieces, 0, this.pieces, 0, this.pieces.length);
    this.turn = other.turn;
  }

  /** set a point to owner + 1, or 0 for empty */
  public void setPoint(int point, int owner) {
    // The value is stored as given despite the parameter's name, so pass 1 or 2 for a piece;
    // passing player 0 would mark the point empty.
    this.cells[point] = owner;
  }

  /** set the player to move */
  public void setTurn(int player) {
    this.turn = player;
  }

  /** set the pieces a player still has to put down */
  public void setInHand(int player, int count) {
    this.inHand[player] = count;
  }

  /** set the pieces a player has left, on the board and in hand */
  public void setPiecesLeft(int player, int count) {
    this.pieces[player] = count;
  }

  /** owner + 1 of the point, 0 when empty */
  public int cellAt(int point) {
    return this.cells[point];
  }

  /** player to move */
  public int currentPlayer() {
    return this.turn;
  }

  /** the other player */
  public int opponent() {
    // Correct only while turn is 0 or 1.
    return 1 - this.turn;
  }

  /** pieces left to the player to move */
  public int currentPieces() {
    return this.pieces[this.turn];
  }

  /** pieces left to the other player */
  public int opponentPieces() {
    return this.pieces[1 - this.turn];
  }

  /**
   * Whether the player holds the rest of a mill through the point to, not counting the piece
   * that leaves from (-1 for a piece from hand): a piece of the player there closes that mill.
   */
  public boolean closesMill(int from, int to, int player) {
    if (to < 0) {
      return false;
    }
    int owner = player + 1;
    for (int i = 0; i < lines.length; i++) {
      int line[] = lines[i];
      if (line[0] == to || line[1] == to || line[2] == to) {
        int count = 0;
        for (int j = 0; j < line.length; j++) {
          // Both to and from are skipped: with the player on 0 and 1, moving 1 to 2 counts only
          // point 0 in {0, 1, 2}, so sliding along a line never closes it.
          if (line[j] != to && line[j] != from && this.cells[line[j]] == owner) {
            count++;
          }
        }
        // Two means both other points of the line belong to the player, so the piece arriving at
        // to completes the mill.
        if (count == 2) {
          return true;
        }
      }
    }
    return false;
  }

  /** whether the piece on the point stands in a mill of its owner */
  private boolean isInMill(int point) {
    for (int i = 0; i < lines.length; i++) {
      int line[] = lines[i];
      // Called only on occupied points; on an empty point, a line of three empty points would also
      // match.
      if ((line[0] == point || line[1] == point || line[2] == point)
          && this.cells[line[0]] == this.cells[point] && this.cells[line[1]] == this.cells[point]
          && this.cells[line[2]] == this.cells[point]) {
        return true;
      }
    }
    return false;
  }

  /** the legal moves of the player to move, scored by the evaluator */
  public SortedSet<ScoredMove> sortedMoves(MoveEvaluator evaluator) {
    // A TreeSet keeps just one of any moves its ordering compares as equal.
    SortedSet<ScoredMove> moves = new TreeSet<ScoredMove>();
    int owner = this.turn + 1;
    for (int to = 0; to < 24; to++) {
      if (this.cells[to] != 0) {
        continue;
      }
      // While pieces remain in hand only placements are generated, even if pieces on the board
      // could also move.
      if (this.inHand[this.turn] > 0) {
        this.addMoves(moves, evaluator, -1, to);
      }
      else if (this.pieces[this.turn] == 3) {
        // three pieces left: any piece flies to any empty point
        for (int from = 0; from < 24; from++) {
          if (this.cells[from] == owner) {
            this.addMoves(moves, evaluator, from, to);
          }
        }
      }
      else {
        // Adjacency runs both ways, so own pieces next to the empty point are exactly the pieces
        // that can step into it.
        int next[] = neighbors[to];
        for (int i = 0; i < next.length; i++) {
          if (this.cells[next[i]] == owner) {
            this.addMoves(moves, evaluator, next[i], to);
          }
        }
      }
    }
    return moves;
  }

  /** add the move from -> to, once for each opponent piece it may remove if it closes a mill */
  private void addMoves(SortedSet<ScoredMove> moves, MoveEvaluator evaluator, int from, int to) {
    if (this.closesMill(from, to, this.turn)) {
      // pieces in a mill are protected unless all the opponent's pieces stand in mills
      int other = 2 - this.turn;
      boolean allInMills = true;
      for (int i = 0; i < 24; i++) {
        if (this.cells[i] == other && !this.isInMill(i)) {
          allInMills = false;
          break;
        }
      }
      // With no opponent piece on the board nothing is generated in the loop, and the move falls
      // through with removed -1.
      boolean removed = false;
      for (int i = 0; i < 24; i++) {
        if (this.cells[i] == other && (allInMills || !this.isInMill(i))) {
          Move move = new Move(from, to, i);
          // The evaluator sees the board as it stands before the move.
          moves.add(new ScoredMove(move, evaluator.evaluate(this, move)));
          removed = true;
        }
      }
      if (removed) {
        return;
      }
    }
    Move move = new Move(from, to, -1);
    moves.add(new ScoredMove(move, evaluator.evaluate(this, move)));
  }

  /** make a move of the player to move */
  public void place(Move move) {
    int player = this.turn;
    if (move.getRow() < 0) {
      // pieces is left alone, because it counts pieces in hand as well as on the board.
      this.inHand[player]--;
    }
    else {
      this.cells[move.getRow()] = 0;
    }
    this.cells[move.getColumn()] = player + 1;
    if (move.getLayer() >= 0) {
      this.cells[move.getLayer()] = 0;
      // Only the opponent's piece count drops; a removed piece always comes from the board, so
      // inHand is unchanged.
      this.pieces[1 - player]--;
    }
    this.turn = 1 - player;
  }

  /** take back the move place made last */
  public void undo(Move move) {
    // The player who moved is the one not to move now, so the board must be exactly as place left
    // it.
    int player = 1 - this.turn;
    if (move.getLayer() >= 0) {
      // 2 - player is (1 - player) + 1, the cell value of the opponent whose piece was removed.
      this.cells[move.getLayer()] = 2 - player;
      this.pieces[1 - player]++;
    }
    this.cells[move.getColumn()] = 0;
    if (move.getRow() < 0) {
      this.inHand[player]++;
    }
    else {
      this.cells[move.getRow()] = player + 1;
    }
    this.turn = player;
  }

  /** a hash that tells positions apart: the points, the pieces in hand and the player to move */
  public long boardHash() {
    // Each point is one base-3 digit; 3^24 is about 2.8e11, so with the later factors of 100 and 2
    // the result is about 5.6e13 and fits in a long.
    long hash = 0;
    for (int i = 0; i < 24; i++) {
      hash = hash * 3 + this.cells[i];
    }
    // Each hand count takes one decimal digit, so positions hash apart only while both counts stay
    // between 0 and 9; pieces is not included.
    hash = (hash * 10 + this.inHand[0]) * 10 + this.inHand[1];
    return hash * 2 + this.turn;
  }

}
