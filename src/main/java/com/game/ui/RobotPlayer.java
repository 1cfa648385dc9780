/*
 * Chooses and plays moves for a computer opponent in a mill board game on a background thread.
 * start() spawns a worker that runs run(), which waits briefly and then calls makeMove() while it
 * is the robot's turn. makeMove() gets a place from pickPlace() and passes it to the Moves action
 * that matches the current game state. At strength 4, pickPlace() uses a depth-limited search
 * through MoveCache and SearchBoard; otherwise it uses a chain of rule-based finders that look for
 * rows to close, block or reopen. One search move can span several game states, so its destination
 * and capture are kept in two fields between calls. The singleton's fields are shared between
 * callers of configure, start and stop and the worker thread.
 */
package com.game.ui;

import com.a.ui.engine.EventBus;
import com.a.ui.engine.ScreenManager;
import com.game.ui.ai.Move;
import com.game.ui.ai.MoveCache;
import com.game.ui.ai.SearchBoard;
import com.util.Log2;
import com.util.LogTag;
import com.util.MathUtil;
import java.util.ArrayList;

/**
 * ai engine which handles all robot logic.
 */
public final class RobotPlayer implements Runnable {

    /**
     * Logging tag used by every error and warning this class writes.
     */
    private static final LogTag log = Log2.newTag(RobotPlayer.class, 74895657);
    /**
     * Single eager instance. The constructor is private, so every caller shares the same strength,
     * mode, worker thread and stored search places.
     */
    private static final RobotPlayer instance = new RobotPlayer();
    protected static final RobotPlayer getInstance() { return instance; }

    /** level as defined in AI */
    private int strength;
    /** level as defined for players */
    private int mode; // 0 = auto, 1 = easy, 2 = hard

    /**
     * Cleared through setEnabled(false) to stop the robot from thinking in auto mode; configure()
     * always turns it back on.
     */
    private boolean enabled;
    /**
     * True from the start of run() until its finally block. It is volatile because stop() polls it
     * from another thread while waiting for the worker to finish.
     */
    private volatile boolean running;

    /**
     * The worker thread, or null when none is running. It is volatile because the loops in run()
     * and findEinsteinPlace() read it as their stop signal while stop() clears it from another
     * thread.
     */
    private volatile Thread thread;
    
    /**
     * Destination of a search move found while a piece is being selected (state 3). It is handed
     * out on the following drop (state 4), so one search answers both steps.
     */
    private Place einsteinMovingPlace;
    /**
     * Place to capture that the last search move called for. It is handed out when the game asks
     * for a piece to take (state 2 or 5).
     */
    private Place einsteinTakenPlace;

    /**
     * Defaults are strength 2, automatic mode and enabled.
     */
    private RobotPlayer() {
        strength = 2;
        mode = 0;
        enabled = true;
    } 

    /**
     * Applies the new strength and mode and drops any search places kept from earlier play, so
     * they are not replayed. The shared move cache is cleared only when Messenger reports active.
     * The robot is always re-enabled.
     */
    protected void configure(int level, int newMode) {
        strength = level;
        mode = newMode;
        einsteinMovingPlace = null;
        einsteinTakenPlace = null;
        if (Messenger.getInstance().isActive()) {
            MoveCache.getInstance().clearCache();
        }
        setEnabled(true);
    }
    
    protected boolean isLevelEasy() {
        return mode == 1;
    }

    protected boolean isLevelHard() {
        return mode == 2;
    }

    protected void setEnabled(boolean value) {
        enabled = value;
    }

    protected boolean isEnabled() {
        return enabled;
    }

    /**
     * False in hard mode and true in easy mode. In auto mode it is true only when player 1 has the
     * turn and the robot is enabled. Example: mode 0, player 1 to move, enabled gives !false &&
     * (false || (true && true)) = true.
     */
    protected boolean isThinkingAllowed() {
        return (!isLevelHard() && (isLevelEasy() || (GameState.getInstance().isPlayer(1) && isEnabled())));
    }

    /**
     * Spawns at most one worker; while a thread reference is held, further calls do nothing.
     * Because it shares the monitor with stop(), no new worker can start while stop() is still
     * waiting for the old one.
     */
    protected synchronized void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    protected synchronized void stop() {
        // On the worker itself, stop() cannot wait for its own run() to end, so it only clears the
        // two fields.
        if (Thread.currentThread() == thread) {
            // self-stop
            thread = null;
            running = false;
        } else {
            // released from external
            thread = null;
            while (running) {
                sleep(99);
                // The reference is cleared again after each wait while the worker winds down.
                thread = null;
            }
        } 
    } // stop()


    /**
     * Sleeps the calling thread. An interruption is printed and the method returns early instead
     * of passing the exception on.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    } 

    /** 
     * continue with robot move if it's his turn and he is still running.
     */
    @Override
    public void run() {
        // Announces the start of the robot's activity on the event bus. The matching dispatch in
        // the finally block announces its end, even after an exception.
        EventBus.getInstance().dispatch(2, this, null);
        running = true;
        try {
            if (isLevelEasy()) {
                // Easy mode makes a move attempt about once a second until stop() clears the
                // thread, without checking whose turn it is.
                while (thread != null) { // note: no hasPendingMove()
                    sleep(999L); 
                    makeMove();
                } 
            } else {
                // The other modes keep going only while it is the robot's turn and the thread is
                // still set.
                while (hasPendingMove()) { 
                    int n = 0;
                    // Waits up to nine steps of 99 ms, about 0.9 s, and leaves early once the turn
                    // passes or the thread is cleared. The check after the wait keeps a move from
                    // being played for a turn that has already ended.
                    for(n=0;n<9 && hasPendingMove(); n++ ) {
                        sleep(99L);
                    }
                    if (hasPendingMove()) {
                        makeMove();
                    }
                } 
            }
        } catch (Exception ex) {
            // Any exception ends the worker after logging; the finally block still resets its
            // state.
            Log2.error(log, "error in AI run", ex);
        } finally {
            // Resetting both fields lets start() spawn a fresh worker and releases stop() from its
            // polling loop.
            thread = null;
            running = false;
            EventBus.getInstance().dispatch(3, this, null);
        }
    }//run()
    

    /**
     * @return true if the robot thread is running and it is the robot's turn
     */
    private boolean hasPendingMove() {
        // The robot plays as player 1, except in hard mode, where it plays as player 0. The result
        // is false once stop() has cleared the thread.
        boolean isRobot = GameState.getInstance().isPlayer(1);
        if (isLevelHard()) {
            isRobot = GameState.getInstance().isPlayer(0);
        }
        return thread != null && isRobot;
    } 

    /**
     * let the AI decide for a place, select that place and enter it.
     */
    private void makeMove() {
        GameState state = GameState.getInstance();
        Moves ux = Moves.getInstance();
        // In state 7 only hard mode continues, after first running the pending action through
        // Moves; the other modes skip the move.
        if (state.isState(7)) {
           if (!isLevelHard()) return;
           ux.runPendingAction();
        }

        Place place = null;
        // The player is captured before the search, which may take long, so the result is applied
        // only if that player still has the turn.
        int player = state.getPlayer();

        /* get best place for the current state */
        if (isLevelEasy() || hasPendingMove()) {
            place = pickPlace(false);
            // A null place means nothing was found or the search was stopped; the worker then ends
            // itself.
            if (place == null) {
                running = false;
                thread = null;
                return;
            }
            // Lower strengths sometimes replace the chosen place with a random one. The bound is 1
            // for strength 0, 3 for strength 1 and 5 for strength 2. With randomInt returning an
            // index below its bound, as its list uses here imply, strength 0 always plays
            // randomly, strength 1 about one time in three and strength 2 about one time in five.
            // Strengths 3 and 4 never do.
            if ((strength <= 2) 
                && (MathUtil.randomInt(
                    (strength == 0) 
                        ? 1 
                        : ((strength == 1) ? 3 : 5)
                ) == 0)) {
                // lower levels make random mistakes
                place = Board.getInstance().pickRandomPlace(player);
            }
            // The place goes to the Moves action for the current state: 1 places, 2 takes while
            // placing, 3 selects, 4 drops and 5 takes while moving. Any other state does nothing.
            if (state.isPlayer(player)) {
                if (state.isState(1)) {
                    ux.placePiece(place);
                } else if (state.isState(2)) {
                    ux.takePieceWhilePlacing(place);
                } else if (state.isState(3)) {
                    ux.selectPiece(place);
                }  else if (state.isState(4)) {
                    ux.dropOn(place);
                } else if (state.isState(5)) {
                    ux.takePieceWhileMoving(place);
                } 
            } else {
                Log2.warn(log, "the player changed meanwhile");                        
            }
            // Marks the screen active after every attempt, including one where the turn had
            // changed.
            ScreenManager.getInstance().markActive();        
        }

    }//makeMove()


    /**
     * returns a place for the robot on the lowest level when it is the first player's turn,
     * or null otherwise.
     * @return the found place
     */
    protected Place getOpeningPlace() {
        // Acts only at strength 0, with player 0 to move and the robot enabled. Passing true lets
        // a selection in state 3 use findMovePlace() even though strength 0 is never defensive.
        return (isEnabled() && (strength == 0) && (GameState.getInstance().getPlayer() == 0)) 
            ? pickPlace(true) : null;
    }

    /**
     * Chooses a place through a chain of fallbacks. First comes the search at strength 4, then the
     * only selectable place if exactly one exists, then the rule-based finder for the state. After
     * that come a random midpoint target and finally any random place of the player. It returns
     * null early when a strength-4 search is stopped or the state is outside 1 to 5.
     */
    private Place pickPlace(boolean firstMove) {
        Place result = null;
        GameState state = GameState.getInstance();
        Board board = Board.getInstance();
        long start = 0L;
        
        if (strength == 4) {
            start = System.currentTimeMillis();
            Place place = findEinsteinPlace(board, state);
            // A stopped worker returns null at once, so makeMove() ends the thread instead of
            // acting on an outdated position.
            if (running == false) {
                return result;
            }
            
            if (place != null) {
                // A search result that the board would not accept is dropped. That leaves result
                // null, so the rule-based chain below decides.
                if (!board.isSelectable(place, state.getPlayer())) {
                    Log2.error(log, "einstein selected an invalid place: " + place + " -> fallback to hard robot");
                } else {
                    result = place;
                }
                if (result != null) {
                    long elapsed = System.currentTimeMillis() - start;
                }
            }
        }
        if (result == null) {
            // automatically select the only available place
            ArrayList<Place> alternatives = board.getSelectablePlaces(state.getPlayer());
            if (alternatives.size() == 1) {
                result = (Place)alternatives.get(0);
            }
        } 
        if (result == null) {
            // In state 3 with more than three pieces, null is returned here unless this is the
            // opening move or the strength plays defensively. Weaker robots then fall through to a
            // random midpoint target or a random piece.
            if (state.isState(1)) {
                result = findFreePlace();
            } else if (state.isState(2)) {
                result = findDoublePlace();
            } else  if (state.isState(3)) {
                if (board.countPlaces(state.getPlayer()) == 3) {
                    result = findMillPlace(); // flying
                } else if (firstMove || isDefensiveState()) {
                    result = findMovePlace(); // defensive
                }
            } else if (state.isState(4)) {
                // With three pieces left, the destination comes from the blocking rules; otherwise
                // from the escape rules.
                if (board.countPlaces(state.getPlayer()) == 3) {
                    result = findBlockPlace();
                } else {
                    result = findEscapePlace();
                } 
            } else if (state.isState(5)) {
                result = findDoublePlace();
            } else {
                // States outside 1 to 5 get no place, which skips the random fallbacks below.
                return result;
            }
        }
        if (result == null) {
            ArrayList<Place> alternatives = Board.getInstance().getMidpointTargets(state.getPlayer());
            if (alternatives.size() > 0) {
                result = alternatives.get(MathUtil.randomInt(alternatives.size()));
            }
        }
        if (result == null) {
            result = Board.getInstance().pickRandomPlace(state.getPlayer());
        }

        return result;
    } // pickPlace()


    /**
     * Runs or replays the search for strength 4. A selection in state 3 returns the source and
     * stores the destination for state 4 and the capture for state 5. A placement in state 1
     * stores the capture for state 2. Stored places are used and cleared on the next matching
     * call; a mismatch logs an error and discards them. Null lets pickPlace() fall back.
     */
    private Place findEinsteinPlace(Board board, GameState state) {
        Place result = null;

        // When both players have no pieces on the board in state 1, the search is skipped and a
        // random midpoint target is played.
        if (state.isState(1) && (board.countPlaces(state.getPlayer()) == 0) && (board.countPlaces(state.getOpponentPlayer()) == 0)) {
            ArrayList<Place> alternatives = Board.getInstance().getMidpointTargets(state.getPlayer());
            if (alternatives.size() > 0) {
                return (Place)alternatives.get(MathUtil.randomInt(alternatives.size()));
            }
        }
        // A drop without a stored destination returns null, so the rule-based finder handles it.
        if (state.isState(4) && (einsteinMovingPlace == null)) {
            return result;
        }
        // A capture in state 2 needs a stored capture. Without one, an error is logged and null is
        // returned without searching.
        if (state.isState(2) && (einsteinTakenPlace == null)) {
            Log2.error(log, "STATE_PLACING_MILL: einsteinTakenPlace == null");
        } else {
            if (state.isState(5) && (einsteinTakenPlace == null)) {
                Log2.error(log, "STATE_MOVING_MILL: einsteinTakenPlace == null");
                return result;
            }

            if (einsteinMovingPlace != null) {
                if (state.isState(4)) {
                    result = einsteinMovingPlace;
                    einsteinMovingPlace = null;
                    return result;
                }
                // State 8 discards the stored destination and asks for no place.
                if (state.isState(8)) {
                    einsteinMovingPlace = null;
                    return result;
                }
                // In states 3, 5 and 1, a leftover destination is simply discarded before the new
                // search.
                if (state.isState(3)) {
                    einsteinMovingPlace = null;
                } else if (state.isState(5)) {
                    einsteinMovingPlace = null;
                } else if (state.isState(1)) {
                    einsteinMovingPlace = null;
                } else {
                    Log2.error(log, "einsteinMovingPlace != null && " + state.getStateName());
                    einsteinMovingPlace = null;
                }
            }

            if (einsteinTakenPlace != null) {
                if (state.isState(2) || state.isState(5)) {
                    result = einsteinTakenPlace;
                    einsteinTakenPlace = null;
                    return result;
                } else {
                    Log2.error(log, "einsteinTakenPlace != null && " + state.getStateName());
                    einsteinTakenPlace = null;
                }
            }

            // Copies the board into the search board with opponent pieces as 1 and the robot's as
            // 2. The robot's counts go to index 1 and the opponent's to index 0, with the robot to
            // move.
            SearchBoard einsteinBoard = new SearchBoard();
            for (int p = 0; p < board.getPlaceCount(); p++) {
                Place current = board.getPlace(p);
                if (!current.isEmpty()) {
                    einsteinBoard.setPoint(p, (current.isOwnedBy(state.getOpponentPlayer()))
                        ? 1
                            : 2);
                }
            }

            int inHand = Moves.getInstance().getHandCount(state.getPlayer());
            einsteinBoard.setTurn(1);
            einsteinBoard.setInHand(1, inHand);
            // Pieces left is the pieces on the board plus those still in hand; for example, 4 on
            // the board and 3 in hand gives 7.
            einsteinBoard.setPiecesLeft(1, board.countPlaces(state.getPlayer()) + inHand);
            int opponentInHand = Moves.getInstance().getHandCount(state.getOpponentPlayer());
            einsteinBoard.setInHand(0, opponentInHand);
            einsteinBoard.setPiecesLeft(0, board.countPlaces(state.getOpponentPlayer()) + opponentInHand);
            // The search depth is 8 once all pieces are placed and shrinks with the pieces in
            // hand, never below 4. For example, 2 in hand gives 6, and 5 in hand gives max(4, 3) =
            // 4.
            int maxDepth = 8;
            if (inHand > 0) {
                maxDepth = Math.max(4, 8 - inHand);
            }
            Move move = null;
            // Asks the move cache about once a second until it returns a move; stop() clearing the
            // thread ends the wait.
            while (thread != null) {
                move = MoveCache.getInstance().requestMove(einsteinBoard, maxDepth);
                if (move != null) {
                    break;
                }
                sleep(999);
            }
            // A stop during the wait yields null.
            if ((thread == null) || (running == false)) {
                return result;
            }
            if (move == null) {
                Log2.error(log, "einstein returned null");
                return result;
            }

            einsteinBoard.place(move);
            // For a placement, the column is the target place and the layer is the place to
            // capture, or -1 for none. The capture is kept for the following state 2.
            if (state.isState(1)) {
                int remove = move.getLayer();
                if (remove > -1) {
                    einsteinTakenPlace = board.getPlace(remove);
                }
                int putOnTo = move.getColumn();
                result = board.getPlace(putOnTo);
                return result;
            } else if (state.isState(3)) {
                // For a move, the row is the source and the column is the destination. The source
                // is returned to be selected now, and the destination is kept for the drop in
                // state 4, with any capture kept for state 5. A -1 index or a missing place clears
                // both stored places and gives null.
                int fromPos = move.getRow();
                int toPos   = move.getColumn();
                if ((fromPos == -1) || (toPos == -1)) {
                    einsteinMovingPlace = null;
                    einsteinTakenPlace = null;
                    Log2.error(log, "STATE_MOVING_DRAG: " + fromPos + " -> " + toPos);
                    return result;
                } else {
                    Place einsteinFromPosition = board.getPlace(fromPos);
                    if (einsteinFromPosition == null) {
                        einsteinMovingPlace = null;
                        einsteinTakenPlace = null;
                        Log2.error(log, "STATE_MOVING_DRAG -> einsteinFromPosition == null");
                        return result;
                    } else {
                        einsteinMovingPlace = board.getPlace(move.getColumn());
                        if (einsteinMovingPlace == null) {
                            einsteinMovingPlace = null;
                            einsteinTakenPlace = null;
                            Log2.error(log, "STATE_MOVING_DRAG -> einsteinMovingPlace == null");
                            return result;
                        } else {
                            int remove = move.getLayer();
                            if (remove > -1) {
                                einsteinTakenPlace = board.getPlace(remove);
                            }
                            return einsteinFromPosition;
                        }
                    }
                }
            } else if (state.isState(5)) {
                // In state 5, the layer names the piece to take directly.
                int remove = move.getLayer();
                if (remove > -1) {
                    einsteinTakenPlace = null;
                    result = board.getPlace(remove);
                    return result;
                } else {
                    Log2.error(log, "STATE_MOVING_MILL takenPiece <= -1");
                }
            } else if (state.isState(8)) {
                return result;
            }
            // Any state not handled above logs an error and returns null.
            Log2.error(log, "einstein: unknown state: " + state.getStateName());
        }
        return result;
    } //findEinsteinPlace()


    /**
     * finds a place to put a new piece on.
     * prefers the midpoint targets while the opponent has at most one piece,
     * then completes own or blocks opponent's 2-rows,
     * then rows with own or opponent's pieces.
     * @return the found place or null
     */
    private Place findFreePlace() {
        Board board = Board.getInstance();
        GameState state = GameState.getInstance();
        ArrayList alternatives = null;
        if (board.countPlaces(state.getOpponentPlayer()) <= 1) {
            alternatives = Board.getInstance().getMidpointTargets(state.getPlayer());
            if (alternatives.size() > 0) {
                return (Place)alternatives.get(MathUtil.randomInt(alternatives.size()));
            }
        }
        // empty place in one of my 2-rows
        alternatives = board.getEmptyPlacesInMills(state.getPlayer(), 2);
        if (alternatives.size() > 0) {
            return (Place)alternatives.get(MathUtil.randomInt(alternatives.size()));
        }
        // empty place in one of the opponent's 2-rows
        alternatives = board.getEmptyPlacesInMills(getOpponentColor(), 2);
        if (alternatives.size() > 0) {
            return (Place)alternatives.get(MathUtil.randomInt(alternatives.size()));
        }
        // Counts run from 4 down to 1, and at each count the robot's own list is checked before
        // the opponent's. Higher counts therefore win: an opponent-list place at count 3 beats an
        // own-list place at count 2.
        for(int oneFree = 4; oneFree > 0; oneFree--) {
            alternatives = board.getPlacesWithOpponentNeighbors(state.getPlayer(), oneFree);
            if (alternatives.size() > 0) {
                return (Place)alternatives.get(MathUtil.randomInt(alternatives.size()));
            }
            alternatives = board.getPlacesWithOpponentNeighbors(getOpponentColor(), oneFree);
            if (alternatives.size() > 0) {
                return (Place)alternatives.get(MathUtil.randomInt(alternatives.size()));
            }
        }
        // empty place in a row with one piece
        alternatives = board.getEmptyPlacesInMills(state.getPlayer(), 1);
        if (alternatives.size() > 0) {
            return (Place)alternatives.get(MathUtil.randomInt(alternatives.size()));
        }
        alternatives = board.getEmptyPlacesInMills(getOpponentColor(), 1);
        if (alternatives.size() > 0) {
            return (Place)alternatives.get(MathUtil.randomInt(alternatives.size()));
        }
        // Null sends pickPlace() on to a random midpoint target.
        return null;
    } // findFreePlace()


    /**
     * finds and returns the opponent's piece to take.
     * prefers a piece that could close an opponent's 2-row,
     * then a piece of an opponent's row that is one move away from a mill.
     * @return the found place or null
     */
    private Place findDoublePlace() {
        GameState state = GameState.getInstance();
        Board board = Board.getInstance();
        // Goes through the empty places in opponent 2-rows in shuffled order. A place needs at
        // least two adjacent opponent pieces, and the first one the robot may take and whose move
        // there would close the row is returned.
        ArrayList alternatives = board.getEmptyPlacesInMills(getOpponentColor(), 2);
        if (alternatives.size() > 0) {
            MathUtil.shuffle(alternatives);
            for(int required = 0; required < alternatives.size(); required++) {
                Place freePlace = (Place)alternatives.get(required);
                ArrayList sources = board.getOtherAdjacentOwnedBy(freePlace, getOpponentColor());
                if (sources.size() > 1) {
                    for(int sourcePlace = 0; sourcePlace < sources.size(); sourcePlace++) {
                        Place source = (Place)sources.get(sourcePlace);
                        if (board.isSelectable(source, state.getPlayer()) && 
                            board.wouldFormMill(source, freePlace)) {
                            return source;
                        }
                    }
                }
            }
        }
        alternatives = board.getOneAwayMills(getOpponentColor());
        if (alternatives.size() > 0) {
            MathUtil.shuffle(alternatives);
            for(int oneAway = 0; oneAway < alternatives.size(); oneAway++) {
                Place[] mill = (Place[])alternatives.get(oneAway);
                // Starts at a random index in the row and steps forward over empty places, with
                // positiveMod keeping the index inside the row, so in a three-place row index 2
                // steps on to 0.
                int tries = MathUtil.randomInt(mill.length);
                // start at a random place of the row and skip the empty ones
                while (mill[tries].isEmpty()) {
                    tries++;
                    tries = MathUtil.positiveMod(tries, mill.length);
                }
                // Only the first filled place found is tried; if the robot may not take it, the
                // next row is checked.
                if (board.isSelectable(mill[tries], state.getPlayer())) {
                    return mill[tries];
                }
            }
        }
        return null;
    } //findDoublePlace()


    /**
     * finds the piece to move when only three pieces are left.
     * prefers a piece that can close one of my 2-rows,
     * else the piece with the fewest opponent neighbors.
     * @return the found place or null
     */
    private Place findMillPlace() {
        GameState state = GameState.getInstance();
        Board board = Board.getInstance();
        Place newPos = null;
        // Tries each selectable piece against each empty place in the robot's 2-rows, both in
        // shuffled order, and returns the first pair that would close a mill.
        ArrayList alternatives = board.getEmptyPlacesInMills(state.getPlayer(), 2);
        // priority: close one of my 2-rows
        if (alternatives.size() > 0) {
            MathUtil.shuffle(alternatives);
            final ArrayList candidates = board.getSelectablePlaces(state.getPlayer());
            MathUtil.shuffle(candidates);
            for (int candidatePlace = 0; candidatePlace < candidates.size(); candidatePlace++) {
                Place candidate = (Place)candidates.get(candidatePlace);
                for(int millPlace = 0; millPlace < alternatives.size(); millPlace++) {
                    Place element = (Place)alternatives.get(millPlace);
                    if (board.wouldFormMill(candidate, element)) {
                        return candidate;
                    }
                }
            }
        }
        // Fallback: the piece with the fewest opponent neighbors, where the strict comparison
        // keeps the first in shuffled order on ties. With one selectable place or none, it returns
        // null.
        ArrayList candidates = board.getSelectablePlaces(state.getPlayer());
        if (candidates.size() > 1) {
            MathUtil.shuffle(candidates);
            int minNeighbors = Integer.MAX_VALUE;
            for(int candidatePlace = 0; candidatePlace < candidates.size(); candidatePlace++) {
                Place candidate = (Place)candidates.get(candidatePlace);
                alternatives = board.getOtherAdjacentOwnedBy(candidate, getOpponentColor());
                if (alternatives.size() < minNeighbors) {
                    minNeighbors = alternatives.size();
                    newPos = candidate;
                } 
            }
            if (newPos == null) {
                newPos = (Place)candidates.get(0);
            }
        }
        return newPos;
    }//findMillPlace()


    /**
     * finds the destination for the selected piece when only three pieces are left:
     * closes a mill, blocks an opponent's 2-row, or picks the place with the most own neighbors.
     * @return the found place
     */
    private Place findBlockPlace() {
        Board board = Board.getInstance();
        GameState state = GameState.getInstance();
        Place newPos = null;
        Place selected = board.getSelected();
        ArrayList candidates = board.getSelectablePlaces(state.getPlayer()); 
        // The selected piece is the one being dropped, so a destination where it would close a
        // mill wins at once.
        for(int candidatePlace = 0; candidatePlace < candidates.size(); candidatePlace++) {
            Place candidate = (Place)candidates.get(candidatePlace);
            if (board.wouldFormMill(selected, candidate)) {
                newPos = candidate;
                return newPos;
            }
        }

        // first priority: block a free place the opponent could close next
        ArrayList alternatives = board.getEmptyPlacesInMills(getOpponentColor(), 2);
        if (alternatives.size() > 0) {
            MathUtil.shuffle(alternatives);
            for(int nextOpponent = 0; nextOpponent < alternatives.size(); nextOpponent++) {
                Place freePlace = (Place)alternatives.get(nextOpponent);
                // A free place can be blocked only if it is among the robot's selectable
                // destinations and an opponent neighbor could move in to close the row.
                if (candidates.contains(freePlace)) {   // is a block move possible there at all?
                    ArrayList sources = board.getOtherAdjacentOwnedBy(freePlace, state.getOpponentPlayer());
                    if (sources.size() > 0) {
                        MathUtil.shuffle(sources);
                        for(int sourcePlace = 0; sourcePlace < sources.size(); sourcePlace++) {
                            Place source = (Place)sources.get(sourcePlace);
                            if (board.wouldFormMill(source, freePlace)) {
                                newPos = freePlace;
                                return newPos;
                            }
                        }
                    }
                }
            }
        }

        // second priority: any free place in an opponent's 2-row
        alternatives = board.getEmptyPlacesInMills(getOpponentColor(), 2);
        // The second tier takes any empty place in an opponent 2-row at random, without checking
        // it against the selectable destinations.
        if (alternatives.size() > 0) {
            int selectMe = MathUtil.randomInt(alternatives.size());
            newPos = (Place)alternatives.get(selectMe);
        } 

        // third priority: pick the place with the most own neighbors (not counting the selected piece)
        if (newPos == null) {
            candidates = board.getSelectablePlaces(state.getPlayer());
            if (candidates.size() > 1) {
                MathUtil.shuffle(candidates);
                int maxNeighbors = 0;
                for(int candidatePlace = 0; candidatePlace < candidates.size(); candidatePlace++) {
                    Place candidate = (Place)candidates.get(candidatePlace);
                    alternatives = board.getOtherAdjacentOwnedBy(candidate, state.getPlayer());
                    int potentialEscapes = alternatives.size();
                    // The selected piece leaves its place, so it is not counted as a neighbor; two
                    // own neighbors including the selected one count as 1.
                    boolean containsSelected = alternatives.contains(board.getSelected());
                    if (containsSelected) {
                        potentialEscapes--;
                    }
                    // Strict comparison starting from 0 means a candidate needs at least one
                    // counted neighbor, and ties keep the first in shuffled order.
                    if (potentialEscapes > maxNeighbors) {
                        maxNeighbors = potentialEscapes;
                        newPos = candidate;
                    } 
                }
            }
            // Without such a candidate, a random selectable destination is taken.
            if (newPos == null) {
                newPos = (Place)candidates.get(MathUtil.randomInt(candidates.size()));
            }
        }
        return newPos;
    } //findBlockPlace()


    /**
     * True when at least two of the player's pieces are adjacent to the place and one of them,
     * moved onto it, would close a mill by wouldFormMill. This tells whether an empty place in a
     * 2-row can be filled in one move.
     */
    private boolean canFormMill(Place piece, int player) {
        Board board = Board.getInstance();
        ArrayList nextToMe = board.getOtherAdjacentOwnedBy(piece, player);
        if (nextToMe.size() > 1) {
            for(int dest = 0; dest < nextToMe.size(); dest++) {
                Place source = (Place)nextToMe.get(dest);
                if (board.wouldFormMill(source, piece)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * finds the piece to move: closes one of my 2-rows, blocks an opponent's 2-row,
     * reopens one of my full mills when no opponent piece is next to it,
     * or moves a piece that is not part of a completed mill.
     * @return the found place or null
     */
    private Place findMovePlace() {
        GameState state = GameState.getInstance();
        Board board = Board.getInstance();
        Place newPos = null;
        // First tier: a piece that can move into an empty place of one of the robot's 2-rows and
        // close it.
        ArrayList alternatives = board.getEmptyPlacesInMills(state.getPlayer(), 2);
        if (alternatives.size() > 0) {
            MathUtil.shuffle(alternatives);
            for(int i = 0; i < alternatives.size(); i++) {
                Place freePlace = (Place)alternatives.get(i);
                ArrayList destinations = board.getOtherAdjacentOwnedBy(freePlace, state.getPlayer());
                if (destinations.size() > 1) {
                    MathUtil.shuffle(destinations);
                    for(int j = 0; j < destinations.size(); j++) {
                        Place dest = (Place)destinations.get(j);
                        if (board.wouldFormMill(dest, freePlace)) {
                            return dest;
                        }
                    }
                }
            }
        }

        // block an opponent's 2-row the opponent can close
        alternatives = board.getEmptyPlacesInMills(getOpponentColor(), 2);
        // Stays true unless an opponent row next to a blockable place could be closed; it then
        // rules out the reopening tier below.
        boolean shouldReopen = true;
        if (alternatives.size() > 0) {
            MathUtil.shuffle(alternatives);
            for(int i = 0; i < alternatives.size(); i++) {
                Place opponentMill = (Place)alternatives.get(i);
                if (canFormMill(opponentMill, getOpponentColor())) {
                    // Prefers an own piece next to the threatened place, skipping pieces in a
                    // completed mill so that no mill is broken for the block.
                    ArrayList muStays = board.getOtherAdjacentOwnedBy(opponentMill, state.getPlayer());
                    if (muStays.size() > 0) {
                        MathUtil.shuffle(muStays);
                        for(int j = 0; j < muStays.size(); j++) {
                            Place destination = (Place)muStays.get(j);
                            if (!board.isInCompletedMill(destination)) {
                                return destination;
                            }
                        }
                    }
                    // do not reopen a mill while the opponent can close a row next to it
                    if (shouldReopen) {
                        // Reached when no own neighbor could block. If an opponent neighbor could
                        // close the row, reopening a mill is ruled out for the rest of this call.
                        ArrayList blockers = board.getOtherAdjacentOwnedBy(opponentMill, getOpponentColor());
                        if (blockers.size() > 1) {
                            for(int j = 0; j < blockers.size(); j++) {
                                if (board.wouldFormMill((Place)blockers.get(j), opponentMill)) {
                                    shouldReopen = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reopens a full own mill by picking one of its pieces that has no opponent neighbor and
        // at least one empty neighbor to move to.
        if (shouldReopen) {
            alternatives = board.getFullMills(state.getPlayer());
            if (alternatives.size() > 0) {
                MathUtil.shuffle(alternatives);
                for(int mi = 0; mi < alternatives.size(); mi++) { 
                    Place[] myMill = (Place[])alternatives.get(mi);
                    for(int i = 0; i < myMill.length; i++) {
                        Place piece = myMill[i];
                        ArrayList blockers = board.getOtherAdjacentOwnedBy(piece, getOpponentColor());
                        if (blockers.size() <= 0) {
                            ArrayList unused = board.getEmptyNeighbors(piece);
                            if (unused.size() > 0) {
                                return piece;
                            }
                        }
                    }
                }
            }
        }

        // close a 1-row of me
        alternatives = board.getEmptyPlacesInMills(state.getPlayer(), 1);
        // Next comes a piece outside a completed mill whose move to an empty place of a robot
        // 1-row passes isMillThreat.
        if (alternatives.size() > 0) {
            MathUtil.shuffle(alternatives);
            for(int i = 0; i < alternatives.size(); i++) {
                Place freePlace = (Place)alternatives.get(i);
                ArrayList destinations = board.getOtherAdjacentOwnedBy(freePlace, state.getPlayer());
                if (destinations.size() > 1) {
                    MathUtil.shuffle(destinations);
                    for(int j = 0; j < destinations.size(); j++) {
                        Place dest = (Place)destinations.get(j);
                        if (!board.isInCompletedMill(dest) && board.isMillThreat(dest, freePlace, state.getPlayer())) {
                            return dest;
                        }
                    }
                }
            }
        }

        // move any piece that is not part of a completed mill
        ArrayList movables = board.getSelectablePlaces(state.getPlayer());
        // With more than three selectable pieces, the first one in shuffled order that is outside
        // a completed mill is returned.
        if (movables.size() > 3) {
            MathUtil.shuffle(movables);
            for(int i = 0; i < movables.size(); i++) {
                Place mm = (Place)movables.get(i);
                if (!board.isInCompletedMill(mm)) {
                    return mm;
                }
            }
        }

        // the opponent threatens a mill: move any movable piece
        if (hasMillThreat(getOpponentColor())) {
            // Only when the opponent can close a 2-row next move does the method fall back to a
            // random movable piece. Otherwise null lets pickPlace() use its random fallbacks.
            alternatives = board.getMovablePlaces(state.getPlayer());
            if (alternatives.size() > 0) {
                newPos = (Place)alternatives.get(MathUtil.randomInt(alternatives.size()));
                return newPos;
            }
        }

        return newPos;
    } //findMovePlace(..)



    /**
     * True when any empty place in the player's 2-rows can be filled by an adjacent piece of that
     * player, as canFormMill checks.
     */
    private boolean hasMillThreat(int player) {
        Board board = Board.getInstance();
        GameState state = GameState.getInstance();
        ArrayList candidates = board.getEmptyPlacesInMills(player, 2);
        if (candidates.size() <= 0) {
            return false;
        } else {
            MathUtil.shuffle(candidates);
            for(int i = 0; i < candidates.size(); i++) {
                Place place = (Place)candidates.get(i);
                if (canFormMill(place, player)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Strengths 3 and 4 are always defensive and strength 2 only while hasPlayerMajority holds for
     * the opponent; 0 and 1 never are. This decides whether findMovePlace() runs in state 3.
     */
    private boolean isDefensiveState() {
        if ((strength == 3) || (strength == 4)) {
            return true;
        } else if (strength == 2) {
            return Board.getInstance().hasPlayerMajority(getOpponentColor());
        } 
        return false;
    }

    /**
     * Same value as state.getOpponentPlayer(); the finders use both forms.
     */
    private int getOpponentColor() {
        return GameState.getInstance().getOpponentPlayer();
    }

    /**
     * finds the destination for the selected piece: closes a mill, blocks an opponent's 2-row,
     * or picks the place with the most own neighbors.
     * @return the found place or null
     */
    private Place findEscapePlace() {
        Board board = Board.getInstance();
        GameState state = GameState.getInstance();
        // The selected piece is the one being moved, so each selectable destination is first
        // tested for closing a mill with it.
        Place selected = board.getSelected();
        ArrayList candidates = board.getSelectablePlaces(state.getPlayer());
        Place newPos;
        for(int candidatePlace = 0; candidatePlace < candidates.size(); candidatePlace++) {
            newPos = (Place)candidates.get(candidatePlace);
            if (board.wouldFormMill(selected, newPos)) {
                return newPos;
            }
        }

        // block a free place the opponent could close next
        ArrayList alternatives = board.getEmptyPlacesInMills(getOpponentColor(), 2);
        if (alternatives.size() > 0) {
            MathUtil.shuffle(alternatives);
            for(int nextOpponent = 0; nextOpponent < alternatives.size(); nextOpponent++) {
                newPos = (Place)alternatives.get(nextOpponent);
                // Blocks only places the selected piece can reach and that an opponent neighbor
                // could fill to close a row.
                if (candidates.contains(newPos)) {
                    ArrayList sources = board.getOtherAdjacentOwnedBy(newPos, getOpponentColor());
                    if (sources.size() > 0) {
                        MathUtil.shuffle(sources);
                        for(int sourcePlace = 0; sourcePlace < sources.size(); sourcePlace++) {
                            if (board.wouldFormMill((Place)sources.get(sourcePlace), newPos)) {
                                return newPos;
                            }
                        }
                    }
                }
            }
        }

        // pick the place with the most own neighbors
        newPos = null;
        // Unlike findBlockPlace(), the selected piece counts as a neighbor here. Strict comparison
        // starting from 0 means null is returned if no destination touches an own piece, leaving
        // pickPlace() to its fallbacks.
        int maxNeighbors = 0;
        for(int candidatePlace = 0; candidatePlace < candidates.size(); candidatePlace++) {
            Place candidate = (Place)candidates.get(candidatePlace);
            ArrayList neighbors = board.getOtherAdjacentOwnedBy(candidate, state.getPlayer());
            if (neighbors.size() > maxNeighbors) {
                maxNeighbors = neighbors.size();
                newPos = candidate;
            }
        }
        return newPos;
    } //findEscapePlace()

}
