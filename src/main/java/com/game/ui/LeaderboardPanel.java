/*
 * A singleton high-score table. call receives server answers, and applyScores parses the rows into
 * six-cell arrays, staged in pendingRows until reset moves them into rows. renderContent draws the
 * column labels, and drawRows draws the rows with shading, medal icons and sprites; null rows at
 * either end become load cells. Drags and flings scroll the list and the view is clamped at both
 * ends, while a settled tap calls loadRow, which asks Messenger for another page of 100. For an
 * answer to a request of kind 7, startGame uses the selected row's cells to set up a game through
 * GameSync.
 */
package com.game.ui;

import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.a.ui.engine.ThemeManager;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.Callback;
import com.util.Log2;
import com.util.LayoutUtil;
import com.util.LogTag;
import com.util.MathUtil;
import com.util.StringUtil;

public final class LeaderboardPanel extends Screen implements Callback, ClickListener {
    private static final LogTag log = Log2.newTag(LeaderboardPanel.class, -553049654);
    private static final LeaderboardPanel instance = new LeaderboardPanel();
    private static final float spacing = LayoutUtil.minSidePercent(1.333f);
    private static final float doubleSpacing = spacing * 2;

    private final MenuItem titleBar = new MenuItem(Images.highscoresImage, Strings.Highscores, false, this);

    private final Font labelFont;
    private final Font rowFont;

    /**
     * String ids for the five column labels, one per column.
     */
    private final int[] labels = {35, 36, 37, 38, 39};
    /**
     * Column widths as percentages of the canvas width; renderContent scales them into
     * scaledColumnWidths.
     */
    private final int[] columnWidths = {15, 25, 25, 20, 10};
    /**
     * Indexed by place: entries 1 to 3 are the medal images, and entry 0 holds -1.
     */
    private final int[] rankIcons = {-1, Images.goldMedalImage, Images.silverMedalImage, Images.bronzeMedalImage};
    /**
     * Refilled by renderContent after it has called drawRows, so the rows of each frame use the
     * widths computed in the frame before; on the very first frame they are all zero.
     */
    private final float[] scaledColumnWidths = new float[columnWidths.length];
    private final float rowHeight = LayoutUtil.maxSidePercent(6.66f);
    /**
     * The first row's centre: two line heights for the title and the label line, plus half a row.
     */
    private final float topInset = LayoutUtil.defaultLineHeight() * 2 + rowHeight / 2;
    /**
     * Per-place timers for the medal shine, one slot per rankIcons entry, driven by drawRankIcon.
     */
    private final long[] blinkEndTimes = new long[4];
    private final long[] blinkStartTimes = new long[4];

    private long lastStepTime;

    /**
     * Each entry holds six cells, or null for a load cell; drawRows reads this, and reset replaces
     * it with pendingRows.
     */
    private String[][] rows;
    private String[][] pendingRows;
    private int selectedRow;
    private float lastTouchY;
    private float scrollOffset;
    private float scrollTarget;
    private float touchDelta;
    private boolean dragging;
    private long tapTime;
    private long touchDownTime;
    private long lastTapTime;
    /**
     * The Y below which a touch counts as hitting the player label; clampTop writes it.
     */
    private float hitThreshold;
    private float tapY = Float.MIN_VALUE;

    private int visibleRows;
    /**
     * Height of the row area below topInset, set by drawRows; scrollToPlayer and the bottom clamp
     * use it.
     */
    private float visibleBottom;

    private int pressedRow = -1;
    /**
     * Index of the player's own row in rows; -1 until applyScores sets it.
     */
    private int playerRow = -1;
    private int playerRank = -1;
    private long playerScore = -1;

    protected static final LeaderboardPanel getInstance() {
        return instance;
    }

    private LeaderboardPanel() {
        super(new String[]{Strings.getString(2)});
        labelFont = GraphicsEngine.getInstance().createBoldFont(LayoutUtil.maxSidePercent(2.99f));
        rowFont = GraphicsEngine.getInstance().createFont(LayoutUtil.maxSidePercent(2.99f));
    }

    protected void requestScores(String offset) {
        final String name = Prefs.getInstance().getName();
        // Sends three values: the stored name, or an empty string if none is stored, then the
        // start offset, then a page size of 100; the answer reaches call.
        final String[] params = new String[]{(name == null) ? "" : name, offset, "100"};
        Messenger.getInstance().send(3, params, this);
    }

    @Override
    public void reset() {
        super.reset();
        // New scores take effect only here, so data staged by applyScores appears once the screen
        // is reset.
        if (pendingRows != null) {
            rows = pendingRows;
            pendingRows = null;
        }
        visibleRows = 0;
        scrollTarget = scrollOffset = 0;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        titleBar.update();
        if (scrollOffset != scrollTarget) {
            scrollOffset = MathUtil.moveTowardFloat(scrollOffset, scrollTarget, 6.66f, .33f);
        }
        // A tap settles after 666 ms; the row is then remembered in selectedRow, which startGame
        // reads later, and loadRow acts only if that row is a load cell.
        final boolean tapSettled = (tapY > 0) && ((System.currentTimeMillis() - lastTapTime) > 666);
        if (tapSettled && pressedRow >= 0) {
            selectedRow = pressedRow;
            loadRow(pressedRow);
            pressedRow = -1;
        }
    }

    /**
     * Only null cells request data. Cell 0 sits above the list and asks for the page before the
     * next row's place; for example, place 201 gives 101. A later cell asks from the place after
     * the row above it. Offsets below 1 become 1, and non-numeric places make parseInt throw.
     */
    protected void loadRow(int index) {
        if (rows[index] == null) {
            final int rank;
            if (index == 0) {
                rank = Integer.parseInt(rows[index + 1][0]) - 100;
            } else {
                rank = Integer.parseInt(rows[index - 1][0]) + 1;
            }
            final int offset = (rank >= 1) ? rank : 1;
            Sounds.getInstance().showKey(34);
            requestScores(Integer.toString(offset));
        }
    }

    /**
     * Navigates back when the base screen does not handle the back key. The
     * answer is always true.
     */
    @Override
    public boolean onBackPressed() {
        if (!super.onBackPressed()) {
            goBack();
        }
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        ScreenManager.getInstance().show(MainMenu.getInstance());
        return true;
    }

    @Override
    public boolean onTouch(TouchEvent touch) {
        if (!super.onTouch(touch)) {
            // The event is reported as used whatever its type or id, so nothing reaches handlers
            // further down.
            if (touch.getType() == 1) {
                if (touch.matchesId(0)) {
                    // dragging marks a press on the player label; it is cleared as soon as a later
                    // event leaves the label.
                    dragging = isTapOnPlayer(touch.getY());
                    if (dragging) {
                        touchDownTime = System.currentTimeMillis();
                    }
                    lastTouchY = touch.getY();
                    tapTime = System.currentTimeMillis();
                } else if (touch.matchesId(2)) {
                    if (dragging) {
                        dragging = isTapOnPlayer(touch.getY());
                    }
                    // Unlike the base list, there is no minimum movement: every event scrolls by
                    // its own delta.
                    touchDelta = (touch.getY() - lastTouchY);
                    scrollOffset += touchDelta;
                    scrollTarget = scrollOffset;
                    lastTouchY = touch.getY();
                } else if (touch.matchesId(1)) {
                    if (dragging) {
                        dragging = false;
                        if (isTapOnPlayer(touch.getY())) {
                            onRowTapped();
                            return true;
                        }
                    }
                    // A last delta larger than 1 becomes a fling of 9.99 times that delta;
                    // otherwise a release within 333 ms of the press records a tap.
                    if (Math.abs(touchDelta) > 1) {
                        scrollTarget += touchDelta * 9.99f;
                        touchDelta = 0;
                    } else if ((System.currentTimeMillis() - tapTime) < 333) {
                        lastTapTime = System.currentTimeMillis();
                        tapY = touch.getY();
                    }
                }
            }
            return true;
        } else {
            return true; // always return true
        }
    }

    private void goBack() {
        ScreenManager.getInstance().show(MainMenu.getInstance());
    }

    private boolean isTapOnPlayer(float y) {
        // True only when the label is pinned, the player has a rank and y lies below the line set
        // by clampTop.
        return (isPlayerPinned() && playerRank > -1 && y > hitThreshold);
    }

    private void onRowTapped() {
        // With no row for the player, the first page is requested with offset 0; otherwise the
        // list scrolls to the player.
        if (playerRow < 0) {
            Sounds.getInstance().showKey(34);
            requestScores("0");
        } else {
            scrollToPlayer();
        }
    }

    private void scrollToPlayer() {
        // Puts the player's row a third of the way down the row area; with rowHeight 50, playerRow
        // 20 and visibleBottom 600, the target is -800, which places that row's centre 200 below
        // topStart.
        scrollTarget = -rowHeight * playerRow + visibleBottom / 3;
    }

    @Override
    public void renderContent(RenderTarget canvas) {
        super.renderContent(canvas);
        Theme.drawBackground(canvas);
        final float drawHeight = canvas.getCanvasHeight() - measureHeight(canvas);
        drawRows(canvas.getDrawer(), canvas.getCanvasWidth(), drawHeight);
        titleBar.draw(canvas);
        final com.a.ui.engine.Theme theme = ThemeManager.getInstance().getTheme();
        final float lineHeight = LayoutUtil.defaultLineHeight();

        // draw lines

        LayoutUtil.drawDivider(canvas, lineHeight);
        final boolean landscape = canvas.getCanvasHeight() < canvas.getCanvasWidth();
        for (int i = 0; i < columnWidths.length; i++) {
            // With a 1000-wide canvas the widths are 150, 250, 250, 200 and 100; landscape narrows
            // the first to about 120, and portrait widens the second to about 358.
            scaledColumnWidths[i] = columnWidths[i] * canvas.getCanvasWidth() / 100f;
            if (landscape) {
                if (i == 0) {
                    scaledColumnWidths[i] *= .799f;
                }
            } else {
                if (i == 1) {
                    scaledColumnWidths[i] *= 1.433f;
                }
            }
        }

        float x = 0;
        float y = lineHeight * 1.5f;
        final Drawer drawer = canvas.getDrawer();
        // draw labels
        for (int i = 0; i < labels.length; i++) {
            // Portrait drops column 3 entirely, including its width, so later columns move left;
            // drawRows skips the same cell to stay aligned.
            if (!landscape && (i == 3)) {
                continue;
            }
            final String text = Strings.getString(labels[i]);
            // The place label is right-aligned, ending doubleSpacing before its column edge, to
            // match the numbers below it; the others are left-aligned.
            if (i == 0) {
                drawer.drawText(text, x + scaledColumnWidths[i] - doubleSpacing, y, theme.getTextColor(), labelFont, Alignment.RIGHT, VerticalAlignment.CENTER);
            } else {
                drawer.drawText(text, x, y, theme.getTextColor(), labelFont, Alignment.LEFT, VerticalAlignment.CENTER);
            }
            x += scaledColumnWidths[i];
        }

        // draw player row
        if (isPlayerPinned() && (playerRank > -1)) {
            y = clampTop(canvas.getCanvasHeight() - measureHeight(drawer));
            final String label = Strings.getString(40) + " " + playerScore + " [#" + playerRank + "]";
            x = canvas.getCanvasWidth() - drawer.measureText(label, labelFont) - spacing;
            LayoutUtil.drawDivider(canvas, y);
            drawer.drawText(
                    label, x, y + lineHeight / 2,
                    (touchDownTime > 0) && ((System.currentTimeMillis() - touchDownTime) < 666)
                            ? theme.getTextColor() : Theme.getAmber(), labelFont,
                              Alignment.LEFT, VerticalAlignment.CENTER
            );
        }
    }

    private boolean isPlayerPinned() {
        return false;
    }

    /**
     * Keeps one line free at the bottom for the pinned label when it is shown, and records the
     * result as the hit line for isPlayerPinned taps.
     */
    private float clampTop(float top) {
        if (isPlayerPinned() && (playerRank > -1)) {
            top -= LayoutUtil.defaultLineHeight();
        }
        hitThreshold = top;
        return top;
    }

    private void drawRows(Drawer drawer, float width, float height) {
        final boolean landscape = height < width;

        final float topStart = topInset;
        visibleBottom = clampTop(height) - topInset;

        final SpriteSheet sheet = SpriteSheet.getInstance();
        int start = 0;
        float y = topStart + scrollOffset;
        float dy = rowHeight * .5f;
        // Rows far above the top are skipped in whole steps, as in the base list; with rowHeight
        // 50 and y at -180, two rows are skipped.
        if (y < -rowHeight) {
            final float hideHeight = -rowHeight - y;
            final int partialCount = (int) (hideHeight / rowHeight);
            start += partialCount;
            y += partialCount * rowHeight;
        }
        final float startY = y - dy;
        // The list is pulled back when dragged below its top.
        if ((start == 0) && (y > topInset)) {
            scrollTarget = scrollOffset - (y - topInset);
        }
        final com.a.ui.engine.Theme theme = ThemeManager.getInstance().getTheme();
        final boolean tapHighlighted = (tapY > 0) && ((System.currentTimeMillis() - lastTapTime) < 666);
        for (int i = start; (i < rows.length) && (i < visibleRows); i++) {
            final float rectStart = y - dy;
            if (tapHighlighted && (tapY > rectStart) && (tapY < rectStart + rowHeight)) {
                // Every frame in the tap window overwrites pressedRow with the row under the tap.
                pressedRow = i;
            }
            int rowColor = theme.getTextColor();
            // While rows are still being revealed, the newest revealed row is drawn in the
            // highlight color.
            if ((visibleRows < rows.length) && (i == visibleRows - 1)) {
                rowColor = theme.getHighlightColor();
            }
            // The player's own row gets the overlay color in place of the shading of even rows.
            if (i == playerRow) {
                drawer.fillRect(0, rectStart, width, rowHeight, theme.getOverlayColor());
            } else if (i % 2 == 0) {
                drawer.fillRect(0, rectStart, width, rowHeight, theme.getShadowColor());
            }
            final String[] row = rows[i];
            if (row == null) {
                // A null row at index 0 is the load cell above the list; any other null row is the
                // one below it, and each gets its own label.
                if (i == 0) {
                    drawRankCell(drawer, 109, rectStart, width, y);
                } else {
                    drawRankCell(drawer, 104, rectStart, width, y);
                }
            } else {
                float x = 0;
                // Cells 0 to 4 are drawn; cell 5 is not drawn here, and startGame reads it.
                for (int j = 0; j < row.length - 1; j++) {
                    if (!landscape && (j == 3)) {
                        continue;
                    }
                    if (j == 0) {
                        if (row[j] == null) {
                            Log2.warn(log, "invalid pos at " + i + " / " + j + ": " + row[j]);
                        } else if (StringUtil.equalsNullSafe(row[j], "null")) {
                            Log2.warn(log, "invalid pos at " + i + " / " + j + ": '" + row[j] + "'");
                        } else {
                            // A place that is not a number makes parseInt throw during drawing.
                            final int pos = Integer.parseInt(row[j]);
                            // Only places below 4 draw an icon, which takes rankIcons entries 1 to
                            // 3 for the first three places.
                            if (pos < rankIcons.length) {
                                drawRankIcon(drawer, pos, y);
                            }
                            drawer.drawText(
                                    row[j], x + scaledColumnWidths[j] - doubleSpacing, y, rowColor,
                                          rowFont, Alignment.RIGHT, VerticalAlignment.CENTER
                            );
                        }
                    } else {
                        drawer.drawText(row[j], x, y, rowColor, rowFont, Alignment.LEFT, VerticalAlignment.CENTER);
                    }
                    x += scaledColumnWidths[j];
                }

                // After the loop, x is the right edge of the last drawn column; subtracting column
                // 4's width brings it back to the start of that column.
                x -= scaledColumnWidths[row.length - 2];
                final int spriteIndex = SpriteSheet.indexOf(row[(row.length - 2)]);
                if (spriteIndex >= 0) {
                    final float drawWidth = rowHeight * .699f, drawHeight = drawWidth * sheet.getStyle().getAspectRatio();

                    final float drawX = x + LayoutUtil.minSidePercent(9.33f);
                    sheet.getStyle().draw(
                            drawer, drawX, y - drawWidth * .5f, drawHeight, drawWidth,
                            spriteIndex % 16, spriteIndex / 16
                    );
                }
            }
            y += rowHeight;
        }

        if (visibleRows < rows.length) {
            // Rows that already reach past the bottom are all shown at once; otherwise one more
            // row is revealed.
            if (y > height) {
                visibleRows = rows.length;
            } else {
                revealNextRow();
            }
            // This is true only on the frame the reveal completes, so the view jumps to the
            // player's row once.
            if ((visibleRows == rows.length) && (playerRow > -1)) {
                scrollToPlayer();
            }
        } else if ((start > 0) && (y - rowHeight / 2 < topStart + visibleBottom)) {
            scrollTarget = scrollOffset + ((topStart + visibleBottom) - (y - rowHeight / 2));
        }
    }

    private void drawRankCell(Drawer drawer, int labelId, float y, float width, float labelY) {
        // The label takes the first color while a tap has landed on a load cell, and the second
        // color otherwise.
        final int color = ((tapY > 0) && (pressedRow >= 0) && (rows[pressedRow] == null))
                                  ? 0xffffaa00 : 0xffbbbbbb;
        drawer.fillRect(0, y, width, rowHeight, 0xff000000);
        drawer.drawLine(0, y, width, y, 0xffbbbbbb);
        drawer.drawText(Strings.getString(labelId), width * .5f, labelY, color, rowFont, Alignment.CENTER, VerticalAlignment.CENTER);
        drawer.drawLine(0, y + rowHeight, width, y + rowHeight, 0xffbbbbbb);
    }

    /**
     * The medal is drawn each frame, while the shine follows a timer cycle with a quiet pause of
     * 999 to 7665 ms, then a flash of 99 to 432 ms during which drawBlinkingIcon adds the shine.
     */
    private void drawRankIcon(Drawer drawer, int rank, float y) {
        final float size = rowHeight * .777f;
        drawer.drawSurfaceScaled(Images.getImage(rankIcons[rank]), 0, y - .5f * size, size, size);
        final long currentTime = System.currentTimeMillis();
        // The flash phase: the shine is drawn until its end time passes, and then a new quiet
        // phase is scheduled.
        if ((blinkStartTimes[rank] > 0) && (blinkEndTimes[rank] <= 0)) {
            if (currentTime > blinkStartTimes[rank]) {
                blinkStartTimes[rank] = 0;
                blinkEndTimes[rank] = (currentTime + 999) + MathUtil.randomInt(6666);
            }
            drawBlinkingIcon(drawer, rank, y);
        } else if ((blinkStartTimes[rank] <= 0) && (blinkEndTimes[rank] > 0)) {
            if (currentTime > blinkEndTimes[rank]) {
                blinkStartTimes[rank] = currentTime + 99 + MathUtil.randomInt(333);
                blinkEndTimes[rank] = 0;
            }
        } else { // both > 0 (now and start) and both <= 0 (hasn't rendered at all yet)
            blinkStartTimes[rank] = 0;
            blinkEndTimes[rank] = (currentTime + 999) + MathUtil.randomInt(6666);
        }
    }

    private void drawBlinkingIcon(Drawer drawer, int rank, float y) {
        final float size = rowHeight * .777f;
        final Surface image = Images.getImage(Images.shineImage);
        // The shine is half the medal's size, centred at 70% across and one third down from the
        // row centre.
        final float eyeSize = size * .4999f;
        drawer.drawSurfaceScaled(image, size * .6999f - .5f * eyeSize, y + size * .3330f - .5f * eyeSize, eyeSize, eyeSize);
    }

    private void revealNextRow() {
        final long currentTime = System.currentTimeMillis();
        if ((currentTime - lastStepTime) > 66) {
            lastStepTime = currentTime;
            // Paces the reveal at one row per 66 ms or more.
            visibleRows++;
        }
    }

    /**
     * Null data reports that no answer came, and a String shows an error. A String[] is routed by
     * which request is still pending in Messenger.
     */
    @Override
    public void call(Object sender, Object data) {
        if (data == null) {
            Errors.getInstance().reportNoResponse(false);
        } else if (data instanceof String) {
            Errors.getInstance().reportError(43);
        } else if (data instanceof String[]) {
            final String[] params = (String[]) data;
            if (Messenger.getInstance().isPending(3)) {
                applyScores(params);
            } else if (Messenger.getInstance().isPending(7)) {
                startGame(params);
            }
        }
    }

    private void applyScores(String[] params) {
        // The first entry is a semicolon-separated header; the header and every later row entry
        // are split on semicolons.
        final String[] header = StringUtil.split(params[0], ";", true);
        if (header.length >= 4 && params.length > 1) {
            // A five-field header carries a new name before the row, rank and score; a four-field
            // header has only those three after field 0.
            if (header.length == 5) {
                String newName = header[1];
                Prefs.getInstance().setName(newName);
                // A non-numeric header field makes the parse throw out of call.
                playerRow = Integer.parseInt(header[2]);
                playerRank = Integer.parseInt(header[3]);
                playerScore = Long.parseLong(header[4]);
            } else if (header.length == 4) {
                playerRow = Integer.parseInt(header[1]);
                playerRank = Integer.parseInt(header[2]);
                playerScore = Long.parseLong(header[3]);
            }
            MainMenu.getInstance().setHighscoresRank(playerRank);
            // The player label becomes a second option that onMessageChosen sends to onRowTapped.
            if (playerRank > -1) {
                String playerLabel = Strings.getString(40) + " " + playerScore + " [#" + playerRank + "]";
                setOptions(new String[]{Strings.getString(2), playerLabel});
            } else {
                setOptions(new String[]{Strings.getString(2)});
            }
            if (playerScore > 0) {
                Prefs.getInstance().setScoreOld(playerScore);
            }
            // A page whose first row starts with "1;" begins at place 1, so it needs no load cell
            // above it; for example, 1 header plus 100 rows gives 101 cells, or 102 when the page
            // does not start at place 1.
            final boolean dense = params[1].startsWith("1;");
            final int skipped = dense ? 1 : 0;
            final int scoreOffset = dense ? 0 : 1;
            final String[][] display = new String[params.length + scoreOffset][6];
            for (int i = 1; i < params.length; i++) {
                final String[] parts = StringUtil.split(params[i], ";", true);
                // A row with fewer than seven parts aborts the whole page after reporting error
                // 43, leaving pendingRows unchanged.
                if (parts.length < 7) {
                    Errors.getInstance().reportError(43);
                    return;
                }
                int j = 0;
                // The left index is evaluated first, so j++ yields 0 and then parts[0] is read;
                // cells 0 to 4 copy parts 0 to 4 in order.
                display[i - skipped][j++] = parts[j - 1]; // place
                display[i - skipped][j++] = parts[j - 1];
                display[i - skipped][j++] = parts[j - 1];
                // Part 3 is parsed as a long before formatting and throws if it is not numeric.
                display[i - skipped][j++] = StringUtil.formatDate(Long.parseLong(parts[j - 1])); // date
                display[i - skipped][j++] = parts[j - 1];
                // Cell 5 takes part 6, so part 5 is not copied.
                display[i - skipped][j] = parts[6];
            }
            // add a couple nulls to represent the button blocks
            display[display.length - 1] = null;
            // Without place 1, index 0 becomes the load cell above the list, and playerRow shifts
            // by one to match.
            if (!dense) {
                display[0] = null;
                if (playerRow > -1) {
                    playerRow++;
                }
            }
            // The page is staged for reset and the screen shown; the rows in view stay unchanged
            // until reset swaps them in.
            pendingRows = display;
            ScreenManager.getInstance().show(LeaderboardPanel.getInstance());
        } else {
            Errors.getInstance().reportError(43);
        }
    }

    private void startGame(String[] params) {
        // The answer's fields 1 to 6 are read by position; field 0 is ignored.
        final String gameId = params[1];
        final String firstPlayer = params[2];
        final String secondPlayer = params[3];
        final String firstTurns = params[4];
        final String secondTurns = params[5];
        final String gameData = params[6];

        // Cell 1 gives the opponent, cell 5 the current player and cell 4 the sprite index of the
        // row last chosen by a settled tap.
        final String opponent = rows[selectedRow][1];
        final String currentPlayer = rows[selectedRow][5];
        final int flagIndex = SpriteSheet.indexOf(rows[selectedRow][4]);
        GameSync.getInstance().setupGame(gameId, firstPlayer, secondPlayer, firstTurns, secondTurns, currentPlayer, opponent, flagIndex, gameData, this);
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onMessageChosen(String message) {
        // Compared with ==, so only the same String instance as the string-2 option goes back; any
        // other message, such as the player label, runs onRowTapped.
        if (message == Strings.getString(2)) {
            goBack();
        } else {
            onRowTapped();
        }
    }
}
