/*
 * Holds the state of the one online game in progress and moves it between the board and the server
 * through numbered Messenger requests. loadGame and refreshIfStale request game data (9), makeMove
 * serializes the board and sends it (8), fetchGame sends request 0, and requestConfirmation sends
 * 15. call handles each reply according to which request is pending, and scheduleNextCheck
 * re-sends request 5 through CallbackQueue after a pause. Game data travels as a hex string of a
 * binary record: two check ints, two player entries, game state, current colour and board state.
 * serializeGameData writes it and deserializeGameData reads it, swapping the sides when the other
 * player wrote it.
 */
package com.game.ui;

import com.a.ui.engine.EventBus;
import com.a.ui.engine.EventListener;
import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.ui.widget.codec.MessageCodec;
import com.util.Callback;
import com.util.CallbackQueue;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps the current game in sync with the server.
 */
public final class GameSync implements EventListener, Callback {
    private static final LogTag LOG_TAG = Log2.newTag(
            GameSync.class, -871098055);

    private static final GameSync INSTANCE = new GameSync();

    /**
     * The game being played. A blank value makes refreshIfStale do nothing, and game-data replies
     * are dropped unless their request data equals this id. A confirmed "ok" on request 15 clears
     * it.
     */
    private String gameId;

    /**
     * Despite the name, applyGameResponse and deserializeGameData set this to whichever player is
     * not the local user. serializeGameData writes it as the second player entry.
     */
    private String currentPlayerId;

    private String firstPlayerId;

    private String secondPlayerId;

    /**
     * Parsed from decimal strings. The points methods divide these by 9.
     */
    private int firstPlayerTurns;
    private int secondPlayerTurns;

    /**
     * Time in milliseconds that refreshIfStale measures staleness from. updateTimestamp can set it
     * in the future.
     */
    private long lastRefreshTime;

    protected static final GameSync getInstance() {
        return INSTANCE;
    }

    /**
     * Singleton constructor.
     */
    private GameSync() {
        EventBus.getInstance().addListener(this);
    }

    /**
     * The turn strings must be decimal integers, or Integer.parseInt throws before any screen is
     * shown. The literal string "null" in inData means there is no remote data, and in that case
     * Moves.begin is told not to expect any. The board screen is shown before the remote data is
     * applied.
     */
    protected void setupGame(String gId, String firstPlayer,
            String secondPlayer, String play1Turns, String play2Turns,
            String currentPlayer, String opponent, int flagIndex,
            String inData, Screen toShowAfterLoad) {
        gameId = gId;
        firstPlayerId = firstPlayer;
        secondPlayerId = secondPlayer;
        firstPlayerTurns = Integer.parseInt(play1Turns);
        secondPlayerTurns = Integer.parseInt(play2Turns);
        currentPlayerId = currentPlayer;

        boolean doRemoteDeserialization = !inData.equals("null");

        ScreenManager.getInstance().show(Moves.getInstance().begin(0,
                opponent, flagIndex, doRemoteDeserialization,
                toShowAfterLoad));
        if (doRemoteDeserialization) {
            deserializeGameData(inData, false);
        }
    }

    protected void loadGame(String gId, String opponent, int flagIndex,
            Screen toShowAfterLoad) {
        // gameId is set before request 9 is sent, so the reply filter in call accepts the reply
        // for this game.
        gameId = gId;

        ScreenManager.getInstance().show(Moves.getInstance().begin(0,
                opponent, flagIndex, true, toShowAfterLoad));

        Sounds.getInstance().showKey(100);

        Messenger.getInstance().send(9, gameId, this);
    }

    /*-------------------------------------------------------------------------
     | CALLBACK INTERFACE
     -------------------------------------------------------------------------*/

    @Override
    public void call(Object status, Object data) {
        // A callback from CallbackQueue carries the request number queued by scheduleNextCheck.
        // The calling thread sleeps 333 ms, ignoring any interruption, before that request is sent
        // again.
        if (status == CallbackQueue.getInstance()) {
            try {
                Thread.sleep(333);
            } catch (Exception e) {
                // no-op
            }

            Messenger.getInstance().send(
                    ((Integer) data).intValue(), null, this);
        } else if (status == Messenger.getInstance()) {
            // Pending requests are checked in the order 0, 5, 8, 9, 15, and only the first one
            // found pending is handled.
            if (Messenger.getInstance().isPending(0)) {
                if (data == null) {
                    Errors.getInstance().reportNoResponse(false);
                } else if (data instanceof String[]) {
                    handleServerReply((String[]) data);
                } else {
                    Log2.warn(
                            LOG_TAG, "Invalid response: " + data);
                    Errors.getInstance().reportError(43);
                }
            } else if (Messenger.getInstance().isPending(5)) {
                if (data == null) {
                    Errors.getInstance().reportNoResponse(false);
                } else if (data instanceof String[]) {
                    handleSyncResponse((String[]) data);
                } else {
                    Errors.getInstance().reportError(43);
                }
            } else if (Messenger.getInstance().isPending(8)) {
                if (data == null) {
                    Errors.getInstance().reportNoResponse(true);
                } else if (data instanceof String[]) {
                    String[] uResponse = (String[]) data;
                    // The second element must parse as an integer of 0 or more to reach MainMenu.
                    // Any other value is logged with the whole reply joined by ';'. A one-element
                    // reply is ignored.
                    if (uResponse.length > 1) {
                        int maybeGameId =
                                StringUtil.parseIntOr(uResponse[1], -1);
                        if (maybeGameId >= 0) {
                            MainMenu.getInstance().setPushValue(maybeGameId);
                        } else {
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < uResponse.length; i++) {
                                buffer.append(uResponse[i] + ";");
                            }
                            Log2.error(
                                    LOG_TAG, 
                                    "Invalid response to ACTION_UPDATE_GAME: "
                                        + buffer.toString());
                        }
                    }
                } else {
                    Errors.getInstance().reportError(43, true);
                }
            } else if (Messenger.getInstance().isPending(9)) {
                // Drops the reply when the game is offline or when the user has switched games
                // since the request. For example, if loadGame("12") is followed by loadGame("13")
                // before the reply arrives, the reply for 12 is ignored.
                if (!GameState.getInstance().isOnline()
                    || !StringUtil.equalsNullSafe(gameId, (String) Messenger.getInstance().getRequestData())) {
                    return;
                }

                if (data == null) {
                    Errors.getInstance().reportNoResponse(true);
                } else if (data instanceof String[]) {
                    if (GameState.getInstance().isState(6)) {
                        // no-op
                    } else {
                        applyGameResponse(gameId, (String[]) data, false);
                    }
                } else {
                    Errors.getInstance().reportError(43, true);
                }
            } else if (Messenger.getInstance().isPending(15)) {
                if (data == null) {
                    Errors.getInstance().reportNoResponse(true);
                } else if (data instanceof String) {
                    // Only the exact reply "ok" ends the game locally. Clearing gameId also stops
                    // refreshIfStale from polling it.
                    if (((String) data).equals("ok")) {
                        gameId = null;
                        Moves.getInstance().goBack();
                    } else {
                        Errors.getInstance().reportError(43, false);
                    }
                } else {
                    Errors.getInstance().reportError(43, false);
                }
            }
        }
    }

    protected void fetchGame() {
        Sounds.getInstance().showKey(98);

        Messenger.getInstance().send(0, null, this);
    }

    protected void scheduleNextCheck() {
        CallbackQueue.getInstance().enqueue(this, Integer.valueOf(5));
    }

    /**
     * response[1] chooses the action: "ok" queues the next check, "new" shows the login screen
     * with no name, and "update" also passes response[3] as the name. The "new" reply needs at
     * least four elements and "update" at least five, or indexing throws.
     */
    protected void handleServerReply(String[] response) {
        String serverReply = response[1];
        if (serverReply.equals("ok")) {
            scheduleNextCheck();
        } else if (serverReply.equals("new")) {
            showLogin(response[2], null, response[3]);
        } else if (serverReply.equals("update")) {
            showLogin(response[2], response[3], response[4]);
        } else {
            Log2.warn(LOG_TAG, "Invalid response: " + serverReply);
            Errors.getInstance().reportError(43);
        }
    }

    /**
     * A reply without game rows sends the user to the player list. Otherwise the game list is
     * rebuilt and shown.
     */
    private void handleSyncResponse(String[] response) {
        if (response.length < 2) {
            ChatScreen.getInstance().loadPlayers();
        } else {
            ScreenManager.getInstance()
                    .show(GameListPanel.getInstance().parseGameList(response));
        }
    }

    /**
     * Expects exactly six elements: [1] and [2] the player ids, [3] and [4] their turn counts, and
     * [5] the hex game data. Blank data, or the string "null", is replaced by the serialized local
     * state, so the local board is read back into itself. lastRefreshTime moves only when the data
     * is applied.
     */
    protected void applyGameResponse(String gId, String[] response,
            boolean forceLocalStale) {
        if (response.length != 6) {
            throw new IllegalArgumentException(
                    "handleGetGameResponse: response.length ("
                            + response.length + ") != 6");
        }
        gameId = gId;
        firstPlayerId = response[1];
        secondPlayerId = response[2];
        firstPlayerTurns = Integer.parseInt(response[3]);
        secondPlayerTurns = Integer.parseInt(response[4]);

        currentPlayerId = firstPlayerId;
        String userId = Prefs.getInstance().getUserId();
        if (userId == null) {
            Log2.error(
                    LOG_TAG, "userId is null in handleGetGameResponse");
        } else {
            if (userId.equals(firstPlayerId)) {
                currentPlayerId = secondPlayerId;
            }
            String data = response[5];
            if (StringUtil.isBlank(data) || StringUtil
                    .equalsNullSafe(data, "null")) {
                data = MessageCodec.getInstance().toHex(
                        serializeGameData());
            }
            if (deserializeGameData(data, forceLocalStale)) {
                lastRefreshTime = System.currentTimeMillis();
            } else {
                Errors.getInstance().reportError(43, true);
            }
        }
    }

    private void showLogin(String accountName, String name, String country) {
        ScreenManager.getInstance().show(LoginScreen.getInstance()
                .configure(accountName, name, country));
    }

    /**
     * Updates the game list's status first. col 0 makes the user the expected next player, and
     * otherwise the other player is expected. The record is sent only if its current colour maps
     * to that expected player, and the fifth parameter is "1" only when row is 6.
     */
    protected void makeMove(int row, int col) {
        String thisGameId = gameId;
        String nextPlayerId = currentPlayerId;
        GameListPanel.getInstance().updateStatus(thisGameId, row, col);

        String thisUserId = Prefs.getInstance().getUserId();
        if (col == 0) {
            nextPlayerId = thisUserId;
        }

        String data = MessageCodec.getInstance().toHex(
                serializeGameData());

        // validate before saving
        if (verifyCurrentPlayer(data, nextPlayerId)) {
            String[] params = new String[] {
                    thisUserId, 
                    thisGameId, 
                    nextPlayerId, 
                    data,
                    row == 6 ? "1" : "0"
            };
            Messenger.getInstance().send(8, params, this);
        }
    }

    /**
     * Null-safe comparison, so a record that cannot be read (which yields null) passes only when
     * the expected id is also null. A mismatch is logged and the move is not sent.
     */
    private boolean verifyCurrentPlayer(String maybeGameData,
            String expectedPlayerId) {
        String dataPlayerId = readCurrentPlayer(maybeGameData);
        boolean result;
        if (StringUtil.equalsNullSafe(
                dataPlayerId, expectedPlayerId)) {
            result = true;
        } else {
            Log2.error(
                    LOG_TAG, 
                    "checkCurrentPlayerFromGameData failed: "
                            + dataPlayerId + " != "
                            + expectedPlayerId);
            result = false;
        }
        return result;
    }

    /**
     * Reads the same layout serializeGameData writes and returns the player whose colour byte
     * equals the current-colour byte. A record this client wrote has colour 0 for the user and 1
     * for the other player, so current colour 0 yields the user. A colour matching neither player,
     * or any read failure, yields null.
     */
    private String readCurrentPlayer(String maybeGameData) {
        byte[] buffer = MessageCodec.getInstance().fromHex(
            maybeGameData
        );

        ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            dataInputStream.readInt(); // prime
            dataInputStream.readInt(); // version

            String playerOne = dataInputStream.readUTF();
            byte playerOneColorHint =
                    dataInputStream.readByte();
            dataInputStream.readByte(); // playerOneTurns

            String playerTwo = dataInputStream.readUTF();
            byte playerTwoColorHint =
                    dataInputStream.readByte();
            dataInputStream.readByte(); // playerTwoTurns
            dataInputStream.readByte(); // gameState

            byte currentColorHint = dataInputStream.readByte();
                
            byte[] qInt = new byte[24];
            dataInputStream.read(qInt);

            if (currentColorHint == playerOneColorHint) {
                return playerOne;
            } else if (currentColorHint == playerTwoColorHint) {
                return playerTwo;
            }
        } catch (Exception ex) {
            Log2.error(
                LOG_TAG, "getCurrentPlayerFromGameData", ex);
        }
        return null;
    }

    /**
     * Writes the two check ints, then the user's entry with colour 0 and the other player's entry
     * with colour 1, each entry being a UTF id and a hand count byte, then the state byte and the
     * current player byte, and then the board. deserializeGameData and readCurrentPlayer depend on
     * this exact order. Returns null on an IOException.
     */
    protected byte[] serializeGameData() {
        ByteArrayOutputStream arrayOutputStream =
                new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(
                arrayOutputStream);

        try {
            dataOutputStream.writeInt(1979);
            dataOutputStream.writeInt(141125);

            // write the players
            dataOutputStream.writeUTF(Prefs.getInstance().getUserId());
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(Moves.getInstance().getHandCount(0));

            dataOutputStream.writeUTF(currentPlayerId);
            dataOutputStream.writeByte(1);
            dataOutputStream.writeByte(Moves.getInstance().getHandCount(1));

            dataOutputStream.writeByte(GameState.getInstance().getState());
            dataOutputStream.writeByte(
                    GameState.getInstance().getPlayer());
            Board.getInstance().writeState(dataOutputStream);

            dataOutputStream.flush();
        } catch (IOException ex) {
            Log2.error(
                    LOG_TAG, "serializeGameData failed", ex);
            return null;
        }
        return arrayOutputStream.toByteArray();
    }

    /**
     * Returns true only if both check ints are 1979 and 141125 and every field and the board are
     * read without error. When the record's first player is not this user, the other player wrote
     * it: the turn counts are swapped, a colour of 0 becomes 1 and any other value becomes 0, and
     * the board is read as stale.
     */
    private boolean deserializeGameData(String maybeGameData,
            boolean forceLocalStale) {
        boolean result = false;
        byte[] buffer = MessageCodec.getInstance().fromHex(
            maybeGameData
        );

        ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            int prime = dataInputStream.readInt();
            if (prime != 1979) {
                Log2.warn(
                        LOG_TAG, 
                        "deserializeGameData: prime check failed: " + prime);
            } else {
                int version = dataInputStream.readInt();
                if (version != 141125) {
                    Log2.warn(
                        LOG_TAG, 
                        "deserializeGameData: unsupported version: "
                                + version);
                } else {
                    String playerOne = dataInputStream.readUTF();
                    dataInputStream.readByte();
                    byte playerOneTurns = dataInputStream.readByte();

                    String playerTwo = dataInputStream.readUTF();
                    dataInputStream.readByte();
                    byte playerTwoTurns = dataInputStream.readByte();
                    byte gameState = dataInputStream.readByte();
                    byte playerColor = dataInputStream.readByte();

                    // As in applyGameResponse, this ends up as the other player's id whichever
                    // side wrote the record.
                    currentPlayerId = playerOne;
                    String userId = Prefs.getInstance().getUserId();
                    boolean forceStale = forceLocalStale;
                    if (playerOne.equals(userId)) {
                        currentPlayerId = playerTwo;
                    } else {
                        forceStale = true;
                        playerColor =
                            playerColor == 0
                                    ? (byte) 1
                                    : (byte) 0;
                        // using the other player's turns now
                        byte temp = playerOneTurns;
                        playerOneTurns = playerTwoTurns;
                        playerTwoTurns = temp;
                    }
                    Board.getInstance().readState(dataInputStream,
                            forceStale);
                    Moves.getInstance().setHandCounts(playerOneTurns,
                            playerTwoTurns);
                    GameState.getInstance().advance(gameState,
                            playerColor);
                    result = true;
                }
            }
        } catch (IOException ex) {
            Log2.error(
                LOG_TAG, "deserializeGameData failed: " + maybeGameData, ex);
        }
        return result;
    }

    /**
     * The interval is at least 2 s. The stored time is now plus the interval, and refreshIfStale
     * adds the interval again, so with a 10 s interval the next stale refresh comes 20 s from now.
     */
    protected void updateTimestamp() {
        int refreshIntervalSec = Prefs.getInstance().getPollInterval();
        if (refreshIntervalSec < 2) {
            refreshIntervalSec = 2;
        }
        lastRefreshTime =
                System.currentTimeMillis()
                        + (1000L * refreshIntervalSec);
    }

    /**
     * Does nothing without a game. Otherwise it sends request 9 when forced, or once the interval
     * has passed since lastRefreshTime. For example, with a 15 s interval and a refresh 16 s ago,
     * it sends.
     */
    protected void refreshIfStale(boolean refreshEvenWithoutUserAction) {
        if (!StringUtil.isBlank(gameId)) {
            long now = System.currentTimeMillis();
            int refreshIntervalSec = Prefs.getInstance().getPollInterval();
            boolean isStale = now
                    >= lastRefreshTime + (refreshIntervalSec * 1000L);

            if (refreshEvenWithoutUserAction || isStale) {
                lastRefreshTime = now;
                Messenger.getInstance().send(
                        9, 
                        gameId,
                        this);
            }
        }
    }

    /**
     * Takes the other player's turn count divided by 9 and rounded down, with a minimum of 1. For
     * example, 20 turns give 2 and 5 turns give 1.
     */
    protected int getPointsWon() {
        int result = 1;
        if (Prefs.getInstance().getUserId().equals(firstPlayerId)) {
            result = secondPlayerTurns / 9;
        } else {
            result = firstPlayerTurns / 9;
        }
        if (result < 1) {
            result = 1;
        }
        return result;
    }

    /**
     * Takes the user's own turn count divided by 9 and rounded down, with a minimum of 0. For
     * example, 8 turns give 0 and 27 give 3.
     */
    protected int getPointsLost() {
        int result = 1;
        if (Prefs.getInstance().getUserId().equals(firstPlayerId)) {
            result = firstPlayerTurns / 9;
        } else {
            result = secondPlayerTurns / 9;
        }
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    @Override
    public void onEvent(int eventCode, Object one, Object two) {
        switch (eventCode) {
            case 4:
                // Event 4 forces a reload of the current game, ignoring staleness.
                refreshIfStale(true);
                break;
        }
    }

    /**
     * An "ok" reply to request 15 clears gameId and leaves the game screen.
     */
    protected void requestConfirmation() {
        Messenger.getInstance().send(
            15, gameId, this
        );
    }

}
