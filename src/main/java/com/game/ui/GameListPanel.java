/*
 * Lists the user's games as rows of five semicolon-separated fields, which it fetches from the
 * server with Messenger request 5 and which the base list panel draws and lets the user select.
 * refreshList sends the request. call receives the reply, and handleListUpdate passes it to
 * parseGameList, which replaces field 3 of each row with a status string and stores the rows in
 * entries. drawRow, getRowData and onRowSelected read entries by row index, and selecting a row
 * asks GameSync to load that game. lastLoadTime is shared by parseGameList, refreshList and
 * onEvent and throttles polling to the preference poll interval. GameSync also feeds its own sync
 * replies straight into parseGameList.
 */
package com.game.ui;

import com.a.ui.engine.EventBus;
import com.a.ui.engine.EventListener;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.a.ui.engine.Theme;
import com.a.ui.engine.ThemeManager;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.VerticalAlignment;
import com.util.Callback;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

import java.security.InvalidParameterException;

/**
 * Shows the list of games.
 */
public final class GameListPanel extends BaseListPanel implements EventListener,
        Callback {
    private static final LogTag LOG_TAG = Log2.newTag(
            GameListPanel.class, 1109638296);

    /**
     * Created eagerly at class initialization, so the constructor's event-bus registration happens
     * the first time the class is used.
     */
    private static final GameListPanel INSTANCE = new GameListPanel();

    private static final float GAP_SMALL = LayoutUtil.minSidePercent(1.333f);

    /**
     * The large gap is always twice the small one and is used for the avatar's left inset, the gap
     * after the avatar and the status text's right inset.
     */
    private static final float GAP_LARGE = GAP_SMALL * 2;

    /**
     * Null until the first parse, and getRowCount then reports 0. After parseGameList, field 0 is
     * the game id, field 1 the name drawn in the row, field 2 the key for the sprite lookup, field
     * 3 the status string, and field 4 the flag that chose that status.
     */
    private String[][] entries;

    /**
     * Time in milliseconds of the last list request or parse. Setting it to 0 makes the next due
     * check pass at once.
     */
    private long lastLoadTime;

    private final Font titleFont = GraphicsEngine.getInstance().createBoldFont(
            LayoutUtil.maxSidePercent(2.99f));
    private final Font titleBoldFont =
            GraphicsEngine.getInstance().createFont(
                    LayoutUtil.maxSidePercent(2.99f));
    private final Font nameFont = GraphicsEngine.getInstance().createBoldFont(
            LayoutUtil.maxSidePercent(2.99f));
    private final Font statusFont = GraphicsEngine.getInstance().createFont(
            LayoutUtil.maxSidePercent(2.33f));
    private final Font timeFont = GraphicsEngine.getInstance().createBoldFont(
            LayoutUtil.maxSidePercent(2.99f));

    protected static final GameListPanel getInstance() {
        return INSTANCE;
    }

    /**
     * Singleton constructor.
     */
    private GameListPanel() {
        // The two strings passed here are the ones onMessageChosen matches below: string 2 closes
        // the panel and string 50 reloads players.
        super(Images.onlineImage, 48, -1, false,
                new String[] {
                        Strings.getString(2),
                        Strings.getString(50),
                });
        EventBus.getInstance().addListener(this);
    }

    @Override
    public void onMessageChosen(String result) {
        if (Strings.matches(result, 2)) {
            close();
        } else if (Strings.matches(result, 50)) {
            ChatScreen.getInstance().loadPlayers();
        }
    }

    /**
     * Skips response[0] and turns every later element into one row, so a four-element response
     * yields three rows. If any row does not split into exactly five fields, it logs that row's
     * fields and throws InvalidParameterException before entries is touched. Returns the panel so
     * callers can pass it to ScreenManager.show.
     */
    protected Screen parseGameList(String[] response) {
        lastLoadTime = System.currentTimeMillis();

        final String myTurn = Strings.getString(49);
        final String yourTurn = Strings.getString(53);
        final String changed = Strings.getString(58);
        final String newRequest = Strings.getString(65);
        final String userId = Prefs.getInstance().getUserId();

        // When a list already exists and this panel is on screen, only the statuses of rows
        // already shown are updated, so the rows do not shift under the user. Games added on the
        // server appear only after a later parse that is not quiet.
        boolean updateQuietly = (entries != null)
                && ScreenManager.getInstance().isCurrent(this);

        String[][] newEntries = new String[response.length - 1][];
        boolean showHeader = false;
        for (int i = 1; i < response.length; i++) {
            newEntries[i - 1] = StringUtil.split(response[i], ";", true);
            if (newEntries[i - 1].length != 5) {
                StringBuffer buffer = new StringBuffer();
                for (int j = 0; j < newEntries[i - 1].length; j++) {
                    buffer.append("data[" + (i - 1) + "/"
                            + newEntries[i - 1].length + "][" + j + "]: "
                            + newEntries[i - 1][j] + "\n");
                }
                Log2.error(LOG_TAG, buffer.toString());
                throw new InvalidParameterException("response["
                        + i + "] / data[" + (i - 1) + "].length ("
                        + newEntries[i - 1].length + ") != 5");
            } else {
                // Field 3 holds a user id, and field 4 "1" picks the other pair of strings. For
                // example, with user id "7", the row "g;a;b;7;0" ends with string 49 in field 3,
                // and "g;a;b;7;1" ends with string 58.
                boolean isMyTurn = userId.equals(newEntries[i - 1][3]);
                if (newEntries[i - 1][4].equals("1")) {
                    newEntries[i - 1][3] = isMyTurn ? changed : newRequest;
                } else {
                    newEntries[i - 1][3] = isMyTurn ? myTurn : yourTurn;
                }

                // This is a reference comparison against the myTurn object that was just stored,
                // so it picks out exactly the rows assigned string 49 in this loop.
                if (newEntries[i - 1][3] == myTurn) {
                    showHeader = true;
                }
            }
        }
        
        setHeaderVisible(!showHeader);
        if (updateQuietly) {
            // Matches rows by the game id in field 0. A game missing from the new list, or one
            // whose new status is blank, keeps its old status.
            for (String[] entry : entries) {
                String newStatus = findStatus(newEntries, entry[0]);
                if (!StringUtil.isBlank(newStatus)) {
                    entry[3] = newStatus;
                }
            }
        } else {
            // The base panel is told to recount rows only on the first load or when the number of
            // rows changes.
            boolean rowCountChanged =
                    entries == null || entries.length != newEntries.length;
            entries = newEntries;
            if (rowCountChanged) {
                refreshRowCount();
            }
        }
        
        return super.self();
    }

    /**
     * Linear search by game id that returns field 3 of the first match, or null when no row
     * matches.
     */
    private String findStatus(String[][] aNewList, String aGameId) {
        for (String[] row : aNewList) {
            if (StringUtil.equalsNullSafe(row[0], aGameId)) {
                return row[3];
            }
        }
        return null;
    }

    /**
     * Reads entries once into a local so the null check and the write use the same array. Only col
     * 1 has an effect: it sets the status of the first row with that game id to string 53. row is
     * not read.
     */
    protected void updateStatus(String aGameId, int row, int col) {
        String[][] localEntries = entries;
        if (localEntries == null) {
            return;
        }
        if (col == 1) {
            String yourTurn = Strings.getString(53);
            for (int i = 0; i < localEntries.length; i++) {
                if (localEntries[i][0].equals(aGameId)) {
                    localEntries[i][3] = yourTurn;
                    break;
                }
            }
        }
    }

    /*-------------------------------------------------------------------------
     | INHERITED
     -------------------------------------------------------------------------*/

    @Override
    public void reset() {
        super.reset();
        // A reset always sends a list request at once instead of waiting for the poll interval.
        refreshList(false);
    }

    @Override
    protected int getRowCount() {
        return entries == null ? 0 : entries.length;
    }

    @Override
    protected boolean showsHeader() {
        return true;
    }

    @Override
    protected void drawBackground(RenderTarget target, float top, float height) {
        super.drawBackground(target, top, height);

        Drawer drawer = target.getDrawer();
        Theme theme = ThemeManager.getInstance().getTheme();

        float margin = LayoutUtil.minSidePercent(3.333f);

        float width = target.getCanvasWidth();

        int titleColor = theme.getTextColor();
        // Fills the whole header band first, then draws two titles, one left-aligned and one
        // right-aligned, each inset by a margin of 3.333% of the shorter side and centred
        // vertically on the band.
        drawer.fillRect(0, top, width, height, -1156509423);

        float textVerticalCenter = top + height * 0.5f;

        drawer.drawText(Strings.getString(55), margin,
                textVerticalCenter, titleColor, titleFont, Alignment.LEFT,
                VerticalAlignment.CENTER);

        drawer.drawText(Strings.getString(56), width - margin,
                textVerticalCenter, titleColor, titleFont, Alignment.RIGHT,
                VerticalAlignment.CENTER);
    }

    @Override
    protected void drawRow(Drawer aDrawer, Theme aTheme, int aRowIndex,
            boolean aIsSelected, float aTop, float aRowHeight, float aRight) {
        // Row indexes past the end of entries draw nothing.
        if (entries.length > aRowIndex) {
            String owner = entries[aRowIndex][1];
            String opponent = entries[aRowIndex][2];
            String status = entries[aRowIndex][3];

            float left = GAP_LARGE;
            // An opponent not found in the sprite sheet gets the default sprite. Sprites sit 16 to
            // a row in the sheet, so index 37 is drawn from column 5 of row 2.
            int spriteNumber = SpriteSheet.indexOf(opponent);
            if (spriteNumber < 0) {
                spriteNumber = SpriteSheet.DEFAULT_INDEX;
            }
            // The avatar is 69.9% of the row height, and its width follows the sprite style's
            // aspect ratio. aTop acts as the row's vertical centre: the avatar is drawn starting
            // half its height above it, and the text is centred on it.
            float avatarHeight = aRowHeight * 0.699f;
            float avatarWidth =
                    avatarHeight
                            * SpriteSheet.getInstance().getStyle()
                                    .getAspectRatio();
            SpriteSheet
                    .getInstance()
                    .getStyle()
                    .draw(
                            aDrawer, left, aTop - avatarHeight * 0.5f,
                            avatarWidth, avatarHeight,
                            spriteNumber % 16,
                            spriteNumber / 16);

            left += avatarWidth;
            left += GAP_LARGE;

            aDrawer.drawText(owner, left, aTop, -1,
                    nameFont, Alignment.LEFT, VerticalAlignment.CENTER);

            // The status is compared by reference with the strings parseGameList and updateStatus
            // store. The string 49 status is drawn in amber with the bold time font, and other
            // statuses use the status font, with one colour each for strings 58 and 65 and a
            // default colour otherwise.
            if (status == Strings.getString(49)) {
                aDrawer.drawText(status, aRight - GAP_LARGE,
                        aTop, com.game.ui.Theme.getAmber(), timeFont,
                        Alignment.RIGHT, VerticalAlignment.CENTER);
            } else {
                int color = -4473925;
                if (status == Strings.getString(58)) {
                    color = -16711936;
                } else if (status == Strings.getString(65)) {
                    color = -52429;
                }
                aDrawer.drawText(status, aRight - GAP_LARGE,
                        aTop, color, statusFont, Alignment.RIGHT,
                        VerticalAlignment.CENTER);
            }
        }
    }

    @Override
    protected void onRowSelected(int aRowIndex, Object aData) {
        super.onRowSelected(aRowIndex, aData);
        String[] row = (String[]) aData;
        // Field 0 becomes the game id and field 1 is passed to loadGame as the opponent. This
        // panel is the screen to show after the load.
        String loadGameId = row[0];
        String opponentId = row[1];
        // The opponent's sprite index, which is -1 when the opponent is unknown, is passed as the
        // third argument to loadGame.
        int flagIndex = SpriteSheet.indexOf(row[2]);
        
        GameSync.getInstance()
                .loadGame(loadGameId, opponentId, flagIndex, this);
        // Asks for a fresh list at once, so the list is current when the user comes back from the
        // game.
        refreshList(false);
    }

    @Override
    protected Object getRowData(int aRowIndex) {
        return entries[aRowIndex];
    }

    @Override
    protected void onHeaderTapped() {
        super.onHeaderTapped();
        ChatScreen.getInstance().loadPlayers();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Runs on every update but sends a request only when the poll interval has passed.
        refreshList(true);
    }

    /**
     * With onlyWhenDue set, it sends request 5 only when more than the poll interval has passed
     * since lastLoadTime. For example, with a 30 s interval, 31000 ms elapsed sends and 30000 ms
     * does not. lastLoadTime is set before sending so that later updates do not resend while the
     * reply is pending.
     */
    private void refreshList(boolean onlyWhenDue) {
        long ms = System.currentTimeMillis();
        if (onlyWhenDue) {
            int refreshIntervalSec = Prefs.getInstance().getPollInterval();
            if (ms - lastLoadTime > refreshIntervalSec * 1000L) {
                lastLoadTime = ms;
                Messenger
                        .getInstance().send(
                                5,
                                null,
                                this);
            }
        } else {
            lastLoadTime = ms;
            Messenger
                    .getInstance().send(
                            5, null,
                            this);
        }
    }

    /*-------------------------------------------------------------------------
     | CALLBACK INTERFACE
     -------------------------------------------------------------------------*/

    @Override
    public void call(Object status, Object data) {
        // Acts only on replies from Messenger while request 5 is pending. A null reply is ignored,
        // and so are data of any other type.
        if (status == Messenger.getInstance()
                && Messenger.getInstance().isPending(5)) {
            if (data == null) {
                // no-op
            } else if (data instanceof String[]) {
                handleListUpdate((String[]) data);
            }
        }
    }

    private void handleListUpdate(String[] response) {
        // A reply with fewer than two elements has no game rows and leaves the current list
        // unchanged.
        if (response.length < 2) {
            // nothing to do
        } else {
            parseGameList(response);
        }
    }

    @Override
    public void onClick() {
        // no-op
    }

    @Override
    public void onEvent(int eventCode, Object one, Object two) {
        switch (eventCode) {
            case 4:
                // Event 4 clears the throttle and reloads the list at once.
                lastLoadTime = 0;
                refreshList(false);
                break;
            default:
                // not handled
                break;
        }
    }

}
