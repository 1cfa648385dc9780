package com.game.ui.ai;

import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.ScreenManager;
import com.ui.widget.codec.MessageCodec;
import com.game.ui.MainMenu;
import com.game.ui.Messenger;
import com.game.ui.Prefs;
import com.util.Log2;
import com.util.LogTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The move cache is an interface to an alpha-beta searcher which will
 * find the best move.
 */
public final class MoveCache {
  
  static final LogTag  logger = Log2.newTag(MoveCache.class, 1096112896);
  // static instance you get at start-up, can never change
  private static final MoveCache instance = new MoveCache();
  // the searcher running in the background, if any
  volatile MoveSearcher searcher;
  /** the current cached move */
  Move cachedMove;
  // the hashcode of the board we have the move for
  private volatile int boardHash = Integer.MIN_VALUE;
 
  /** access the singleton */
  public final static MoveCache getInstance() {
    return instance;
  }

  
  /** The Move Cache is a singleton, accessed above */
  private MoveCache() {
    // get board hashcode from storage
    int hash = this.computeBoardHash();
    
    // now look up the move if there is one
    if (hash != 0) {
      this.cachedMove = this.loadMove(hash);
      if (this.cachedMove != null) {
        // the stored move belongs to the stored board
        boardHash = hash;
      }
    }
  }
  
  /**
   * Reset the current move cache, invalidating any old cached result
   */
  public void clearCache() {
    this.cachedMove  = null;
    this.boardHash = Integer.MIN_VALUE;
  }
  
  /** stop any running search and clear the cache */
  public void cancelSearch() {
    if (this.searcher != null) {
      this.searcher.stop();
      this.searcher = null;
    }
    this.clearCache();
  }
  
  /** returns the cached move for the current board, or starts a new search and returns null */
  public Move requestMove(final SearchBoard aBoard, final int searchDepth) {

    // see if we already have the one we need
    Move retrievedMove = null;
    // The key comes from the board stored in preferences, not from aBoard.
    final int hash = this.computeBoardHash();
    if (this.boardHash == hash) {
      // good result, as required
      if (this.cachedMove != null) {
        // good move
        retrievedMove = this.cachedMove;
      }
    }
    else {
      // ...reset saved information
      this.boardHash = hash;
      this.cachedMove = null;

      // stop any running search and wait for it to finish
      while (this.searcher != null) {
        // The background task can set searcher to null between the loop check and this call. The
        // catch covers that.
        try {
          this.searcher.stop();
        }
        catch (NullPointerException npe) {
        }
        // The loop ends only when the background task clears searcher, or when cancelSearch does.
        this.pause(333);
      }

      // start a new search in the background
      final MoveSearcher task = this.searcher = new MoveSearcher(aBoard, searchDepth);
      GraphicsEngine.getInstance().runAsync(new Runnable() {
        @Override
        public void run() {
          Move aMove = task.findBestMove();
          if (aMove == null) {
            // no move here - discard
            cachedMove = null;
          }
          else {
            // check the board is still the one the search started from
            final int oldHash = hash;
            // The move is kept, saved and the menu refreshed only if the stored board did not
            // change during the search and the cache was not cleared or given to a newer search.
            int newHash = computeBoardHash();
            if (newHash == oldHash && boardHash == oldHash) {
              // good, we have a move to save
              cachedMove = aMove;
              if (!Messenger.getInstance().isConnected()) {
                // refresh the menu when not connected
                MainMenu.getInstance().refreshItems(!ScreenManager.isInForeground());
              }
              // store the move in the preferences
              MoveCache.this.saveMove(oldHash, aMove);
            }
            else {
              // the board changed (or the cache was cleared) while searching
              Log2.warn(MoveCache.logger, "this game is already invalid: " + newHash + " != " + oldHash);
            }
          }
          // Clearing the field ends the wait loop above and makes isSearching false; a newer
          // search's searcher is left.
          if (searcher == task) {
            searcher = null;
          }
        }
      });
    }

    // Null on a fresh search; the move is available through cachedMove once the background search
    // finishes.
    return retrievedMove;
  }
  
  /** is a search running? */
  public boolean isSearching() {
    return this.searcher != null;
  }
  
  /** is the board hash valid? */
  public boolean isCachedMoveValid() {
    // A move counts only while the stored board still hashes to the value it was found for.
    return (this.cachedMove != null) && (this.boardHash == this.computeBoardHash());
  }

  /** do we have a move? */
  public boolean hasCachedMove() {
    return this.cachedMove != null;
  }


  /** hash of the hex form of the stored board bytes, 0 if there are none */
  final int computeBoardHash() {
    // get byte array
    byte[] board = Prefs.getInstance().getGameData();
    int hash = 0;

    if (board == null) {
      hash = 0;
    }
    else {
      // The hash is the String.hashCode of the hex text of the bytes.
      hash = MessageCodec.getInstance().toHex(board).hashCode();
    }

    // return
    return hash;

  }
  
  
  /** quick helper to pause some time */
  private void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // The interrupt is only printed; callers keep polling.
      e.printStackTrace();
    }
  }
  
  /** store the move in the preferences */
  private boolean saveMove(final int hash, final Move aMove) {
    
    // quick check
    boolean result = true;
    if (aMove == null) {
      Log2.error(MoveCache.logger, "saveMove called with null");
      result = false;
      // A null move also removes any stored move.
      Prefs.getInstance().clearEinsteinMove();
    }
    else {
      // save to prefs in binary form
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
        // Layout: four big-endian ints (hash, row, column, layer), 16 bytes. loadMove reads the
        // same order.
        dos.writeInt(hash);
        dos.writeInt(aMove.getRow());
        dos.writeInt(aMove.getColumn());
        dos.writeInt(aMove.getLayer());
      } catch (IOException e) {
        Log2.error(MoveCache.logger, "saveMove failed", e);
        result = false;
        // done
        return result;
      }
      
      // get an array of  bytes
      byte[] moveBytes = baos.toByteArray();
      
      // write to the cached move bytes okay now
      Prefs.getInstance().setEinsteinMove(moveBytes);
      
    }
    // done
    return result;
  }
  
  /** load the move for the given board hash from the preferences */
  private Move loadMove(final int hash) {
    Move move = null;
    
    // get bytes from pref store
    byte[] cachedBytes = Prefs.getInstance().getEinsteinMove();
    
    // okay: now try to decode these bytes if they're there to decode 
    if (cachedBytes != null) {
      ByteArrayInputStream bais = new ByteArrayInputStream(cachedBytes);
      DataInputStream dis = new DataInputStream(bais);
      try {
        int prefHash = dis.readInt();
        // A move saved for another board is ignored, and null is returned.
        if (prefHash == hash) {
          // do the decoding
          int row = dis.readInt();
          int col = dis.readInt();
          int lyr = dis.readInt();
          move = new Move(row, col, lyr);
        }
      }
      catch (Exception ex) {
        // log the stored bytes
        final String m = "loadMove failed: " + MessageCodec.getInstance().toHex(cachedBytes);
        Log2.error(MoveCache.logger, m, ex);
      }
    }
    return move;
  }


}
