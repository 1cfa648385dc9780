/*
 * Holds the state of the single game: the current state value, whose turn it is, the opponent type
 * with its derived robot strength, and whether the game came from saved data. start resets all of
 * this for a new game. advance and update then move between states and turns, and every change
 * goes through setState and setPlayer, which also move the board cursor and may start the robot.
 * After each update, an offline game is saved to Prefs as a byte record, or cleared once it ends;
 * isPending, readOpponent and restore read that same record, so their read order must match
 * serialize.
 */
package com.game.ui;

import com.game.ui.ai.MoveCache;
import com.a.ui.engine.PopupCallback;
import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.util.LogTag;
import com.util.Log2;
import com.util.StringUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// GameState contains all mutable state values.

public final class GameState {

	private static final LogTag log = Log2.newTag(GameState.class, -1704928160);
	private static final GameState instance = new GameState();

	// State names indexed by state value
	private static final String[] stateNames = { "STATE_FIRST_STEP_POPUP", "STATE_PLACING", "STATE_PLACING_MILL",
			"STATE_MOVING_DRAG", "STATE_MOVING_DROP", "STATE_MOVING_MILL", "STATE_GAME_OVER", "STATE_FLYING",
			"STATE_PAUSED" };

	private static final String[] playerNames = { "PLAYER_PRIMARY", "PLAYER_OPPONENT" };

	// Robot strength for each opponent type; -1 disables the robot
	private static final int[] robotStrengths = { -1, -1, 0, 1, 2, 3, 4 };

	/**
	 * state indexes stateNames, so it must stay between 0 and 8; player is 0 for the primary
	 * player and 1 for the opponent.
	 */
	private int state, player; // global state variables
	private boolean restored; // state was restored from persisted game
	private String opponentName; // display name of opponent
	private int robotStrength;
	/**
	 * The default type 2 maps to robot strength 0 until start or restore sets another type.
	 */
	private int opponentType = 2;
	private int extra = -1;

	public static final GameState getInstance() {
		return instance;
	}

	protected String getStateName() {
		return stateNames[state];
	}

	private GameState() {
	}

	protected boolean isOnline() {
		return opponentType == 0;
	}

	protected boolean isTwoPlayer() {
		return opponentType == 1;
	}

	protected boolean isVeryHardDroid() {
		return opponentType == 6;
	}

	protected boolean isRestored() {
		return restored;
	}

	protected String getOpponentName() {
		return opponentName;
	}

	protected int getExtra() {
		return extra;
	}

	protected void start(int opponentType, boolean restored, String opponentName, int extra) {
		this.opponentType = opponentType;
		// opponentType indexes robotStrengths, so it must be 0 to 6; types 0 and 1 map to -1,
		// which leaves the robot disabled, while type 3, for example, gives strength 1.
		robotStrength = robotStrengths[opponentType];
		this.restored = restored;
		this.opponentName = opponentName;
		this.extra = extra;

		// The robot is stopped before it is enabled or disabled and configured for the new game.
		RobotPlayer.getInstance().stop();
		boolean enableOpen = robotStrength > -1;
		RobotPlayer.getInstance().setEnabled(enableOpen);
		if (enableOpen) {
			RobotPlayer.getInstance().configure(robotStrength, 0);
		}

		// The idle timer is reset only for a fresh game, not for a restored one.
		if (!restored) {
			Moves.getInstance().resetIdleTimer();
		}

		// Online games skip the first-step popup state 0 and start in placing state 1.
		setState(isOnline() ? 1 : 0); // placing or first step popup
		setPlayer(0);
	}

	protected boolean isState(int state) {
		return this.state == state;
	}

	protected boolean isActiveState() {
		// not first step popup, paused or game over
		return state != 0 && state != 8 && state != 6;
	}

	protected boolean isPlayer(int player) {
		return this.player == player;
	}

	protected void setState(int state) {
		this.state = state;

		// Point the cursor at the robot's opening place
		Place place = null;
		// The cursor points at the robot's opening place only offline, with the robot enabled at
		// strength 0, in states 1 to 5; in every other case setCursor receives null.
		if (!isOnline() && RobotPlayer.getInstance().isEnabled() &&
				robotStrength == 0 && isMoveState() && state != 0) {
			place = RobotPlayer.getInstance().getOpeningPlace();
		}
		Board.getInstance().setCursor(place);
	}

	private boolean isMoveState() {
		return state >= 1 && state <= 5;
	}

	protected int getState() {
		return state;
	}

	// Change to a new player and state regardless of current values.
	protected void advance(int state, int player) {
		setState(state);
		setPlayer(player);
		// Mills are recomputed for the player opposite the new one.
		Board.getInstance().updateAllInMills(otherPlayer(player));
		// After any explicit advance the game no longer counts as restored, which changes what
		// isWaiting returns for online games.
		restored = false;

		if (ScreenManager.getInstance().isCurrent(Moves.getInstance()) && ScreenManager.getInstance().hasPopup() &&
				Sounds.getInstance().isActive()) {
			// When the moves screen is current with a popup open and Sounds is active, Sounds gets
			// an empty callback that replaces its previous one.
			Sounds.getInstance().setCallback(new PopupCallback() {
				@Override
				public void onClosed() {
				}
			});
		}

		// Reaching state 6 ends the game with the given player; any other state restarts the idle
		// timer.
		if (state == 6) { // game over
			Moves.getInstance().endGame(player, false);
		} else {
			Moves.getInstance().resetIdleTimer();
		}
	}

	protected void update(int newState, int newTurn) {
		// Computed before setPlayer runs, so it compares the old turn with the new one.
		boolean turnChanged = player != newTurn;
		if (turnChanged) {
			Moves.getInstance().resetIdleTimer();
			RobotPlayer.getInstance().stop();
		}

		setState(newState);
		setPlayer(newTurn);
		// This sets the cursor again after setState has already set it, using only the state test:
		// any state other than 0 points at the opening place.
		Place cursor = newState == 0 ?
				null : RobotPlayer.getInstance().getOpeningPlace();
		Board.getInstance().setCursor(cursor);

		// Online games send the move to GameSync and are never saved locally; offline games save
		// the record after every update, or clear it once state 6 is reached or both countPlaces
		// results are zero.
		if (isOnline()) {
			GameSync.getInstance().makeMove(newState, newTurn);

			if (turnChanged) {
				MainMenu.getInstance().decrementPushValue();
			}

		} else if (newState == 6 || hasNoMoves()) {
			Prefs.getInstance().clearGameData();

		} else {
			// serialize returns null after an IOException, and that null is passed on to
			// setGameData.
			byte[] data = serialize();
			Prefs.getInstance().setGameData(data);
		}
	}

	public boolean hasNoMoves() {
		// game done if all move counts equal zero
		return Board.getInstance().countPlaces(0) +
				Board.getInstance().countPlaces(1) == 0;
	}

	// Returns serialized game state or null on error.
	private byte[] serialize() {
		// Serialize state to binary

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(output);
		try {
			// The record begins with two int header values that every reader checks, followed by
			// single bytes for state, player and opponent type, the UTF opponent name, robot
			// strength, both hand counts, and then the board's own data.
			stream.writeInt(1979);
			stream.writeInt(150110);

			stream.writeByte(getState());
			stream.writeByte(getPlayer());
			stream.writeByte(opponentType);
			stream.writeUTF(opponentName);
			stream.writeByte(robotStrength);
			// Hand counts are written as single bytes, so only their low 8 bits are kept.
			stream.writeByte(Moves.getInstance().getHandCount(0));
			stream.writeByte(Moves.getInstance().getHandCount(1));

			Board.getInstance().writeState(stream);

			stream.flush();
		} catch (IOException ex) {
			Log2.error(log, "serializeGameData failed", ex);
			return null;
		}

		return output.toByteArray();
	}

	// Returns the saved opponent type or a negative value on error.
	protected int readOpponent(byte[] savedData) {
		// De-serialize binary to state

		ByteArrayInputStream input = new ByteArrayInputStream(savedData);
		DataInputStream stream = new DataInputStream(input);

		// Stays -1 if either header value does not match or reading throws.
		int opponent = -1;

		try {
			if (stream.readInt() == 1979) {
				if (stream.readInt() == 150110) {
					stream.readByte(); // skip state value
					stream.readByte(); // skip turn value
					opponent = stream.readByte(); // opponent type
				}
			}
		} catch (Exception ex) {
			Log2.error(log, "getOpponent failed: " + StringUtil.toHex(savedData), ex);
		}

		return opponent;
	}

	// Returns true if serialized game state can be resumed.
	public boolean isResumable(byte[] savedData) {
		if (savedData == null) {
			return false;
		}

		// A record with the primary player on turn is always resumable; otherwise the value from
		// readOpponent is compared with 6, and a match is resumable only if the cached move is
		// valid.
		if (!isPending(savedData)) {
			int stateAtOpponent = readOpponent(savedData);

			return stateAtOpponent != 6 ||
					MoveCache.getInstance().isCachedMoveValid();
		}

		return true;
	}

	// Returns true if the serialized game state has the primary player on turn.
	private boolean isPending(byte[] savedData) {
		// De-serialize binary to state

		if (savedData == null || savedData.length == 0) {
			return false;
		}

		ByteArrayInputStream input = new ByteArrayInputStream(savedData);
		DataInputStream stream = new DataInputStream(input);

		try {
			int prime = stream.readInt();
			if (prime != 1979) {
				Log2.warn(log, "deserializeGameData: prime check failed: " + prime);
				return false;
			}

			int version = stream.readInt();
			if (version != 150110) {
				Log2.warn(log, "deserializeGameData: unsupported version: " + version);
				return false;
			}

			stream.readByte(); // skip state value

			int turn = stream.readByte();
			// The turn is the second byte after the header; 0 means the primary player moves next.
			return turn == 0;

		} catch (Exception ex) {
			Log2.error(log, "isPending failed", ex);
		}
		// Reached only after an exception, so unreadable data counts as not pending.
		return false;
	}

	// Restores the saved game and returns its screen, or null on error.
	protected Screen restore(byte[] savedData) {
		// De-serialize binary to state

		ByteArrayInputStream input = new ByteArrayInputStream(savedData);
		DataInputStream stream = new DataInputStream(input);

		try {
			int prime = stream.readInt();
			if (prime != 1979) {
				Log2.warn(log, "deserializeGameData: prime check failed: " + prime);
				return null;
			}

			int version = stream.readInt();
			if (version != 150110) {
				Log2.warn(log, "deserializeGameData: unsupported version: " + version);
				return null;
			}

			byte globalState = stream.readByte();
			byte player = stream.readByte();
			// Fields are read in exactly the order serialize writes them.
			opponentType = stream.readByte();
			opponentName = stream.readUTF();
			robotStrength = stream.readByte();
			byte playerPlaces = stream.readByte();
			byte aiPlaces = stream.readByte();

			// Moves is set up for this opponent before the board and hand counts from the record
			// are applied.
			Moves.getInstance().begin(opponentType, opponentName, -1, false, null);

			// Restore the saved playing field
			Board.getInstance().readState(stream, false);
			Moves.getInstance().setHandCounts(playerPlaces, aiPlaces);

			setState(globalState);
			setPlayer(player);
			// When restoring into a mill state, the highlight is emptied and mills are recomputed
			// for the player opposite the one on turn, as advance does.
			if (globalState == 2 || globalState == 5) { // placing mill or moving mill
				Board.getInstance().setHighlight(new Place[0]);
				Board.getInstance().updateAllInMills(otherPlayer(player));
			}
		} catch (Exception ex) {
			Log2.error(log, "deserializeGameData failed: " + StringUtil.toHex(savedData), ex);
			return null;
		}

		// The Moves screen is returned for the caller to show; any exception returns null instead.
		return Moves.getInstance();
	}

	protected boolean isWaiting() {
		// By operator precedence this reads as (online, not over, and either restored or the
		// opponent on turn) or isDroidComputing().
		return isOnline() && !isState(6) &&
				(isRestored() || isPlayer(1)) || isDroidComputing();
	}

	protected boolean isDroidComputing() {
		// True offline while the opponent is on turn, the robot is enabled at the strength for
		// type 6, and no cached move exists.
		return !isOnline() && isPlayer(1) &&
				RobotPlayer.getInstance().isEnabled() && robotStrength == robotStrengths[6] &&
				!MoveCache.getInstance().hasCachedMove();
	}

	// GETTERS AND SETTERS

	protected int getPlayer() {
		return player;
	}

	protected void setPlayer(int turn) {
		// For online games the sync timestamp is refreshed on every player change, even when the
		// turn stays the same.
		if (isOnline()) {
			GameSync.getInstance().updateTimestamp();
		}

		player = turn;
		Board.getInstance().setSelected(null);

		// Every player change outside state 6 starts the robot if isThinkingAllowed permits it.
		if (state != 6 &&
				RobotPlayer.getInstance().isThinkingAllowed()) {
			RobotPlayer.getInstance().start();
		}
	}

	protected int getOpponentPlayer() {
		return otherPlayer(player);
	}

	protected int otherPlayer(int player) {
		// Maps 0 to 1 and every other value, including 1, to 0.
		return player == 0 ? 1 : 0;
	}

}
