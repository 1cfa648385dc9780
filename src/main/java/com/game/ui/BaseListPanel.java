/*
 * A scrolling list screen whose subclasses supply rows through getRowCount, getRowData and
 * drawRow. On each frame, renderContent calls drawRows, which places rows from scrollOffset,
 * reveals one more row at a time and pulls scrollTarget back when the list is scrolled past either
 * end. onUpdate eases scrollOffset toward scrollTarget. onTouch turns drags into offset changes,
 * releases after a drag into flings on the target, and short presses into a tap position. drawRows
 * maps the tap position to pressedRow, and onUpdate later hands that row to onRowSelected. The
 * title bar and the optional header button see each touch before the list does.
 */
package com.game.ui;

import com.a.ui.engine.Button;
import com.a.ui.engine.ButtonListener;
import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.a.ui.engine.Theme;
import com.a.ui.engine.ThemeManager;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Drawer;
import com.ui.render.RenderTarget;
import com.util.Log2;
import com.util.LayoutUtil;
import com.util.LogTag;
import com.util.MathUtil;

public abstract class BaseListPanel extends Screen implements ButtonListener, ClickListener {
    private static final LogTag log = Log2.newTag(BaseListPanel.class, -1952199990);

    private final MenuItem titleBar;
    private final Button header;
    private final float rowHeight = LayoutUtil.maxSidePercent(6.666f);

    /**
     * Y of the previous event in the current gesture; each event resets it, so drag deltas are per
     * event, not measured from the first press.
     */
    private float touchStartY;
    private float scrollOffset;
    private float scrollTarget;
    /**
     * Zero means no drag has started in this gesture; a release with a non-zero value turns it
     * into a fling and clears it.
     */
    private float dragDelta;
    private long touchDownTime;
    private long tapTime;

    private int pressedRow = -1;
    private Object pressedData = null;
    /**
     * Before any tap, tapTime is zero, so the one-second windows measured from it have long passed
     * and nothing is highlighted or selected.
     */
    private float tapY = Float.MIN_VALUE;

    private long lastStepTime;
    private float topOffset;
    private int visibleRows;
    /**
     * Height available to rows, written by drawRows each frame and read by canScroll; it is zero
     * until the first frame is drawn.
     */
    private float headerOffset;

    public BaseListPanel(int menuIcon, int titleId, int labelId, boolean withSearch, String[] items) {
        super(items);
        titleBar = new MenuItem(menuIcon, titleId, withSearch, this);
        // A labelId of -1 leaves header null, and every later use of header checks for that.
        if (labelId == -1) {
            header = null;
        } else {
            header = new Button(null, Strings.getString(labelId), this);
        }
    }

    protected void setHeaderVisible(boolean visible) {
        if (header != null) {
            header.setSelected(visible);
        }
    }

    /**
     * Restarts the reveal animation from zero rows and jumps straight to the top, with no easing.
     */
    @Override
    public void reset() {
        super.reset();
        visibleRows = 0;
        scrollTarget = scrollOffset = 0;
    }

    /**
     * Shows every row at once and skips the reveal; renderContent then also draws the header,
     * because visibleRows has reached getRowCount().
     */
    protected void refreshRowCount() {
        visibleRows = getRowCount();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        titleBar.update();
        if (header != null) {
            header.update();
        }
        if (scrollOffset != scrollTarget) {
            scrollOffset = MathUtil.moveTowardFloat(scrollOffset, scrollTarget, 6.66f, .33f);
        }
        // The tap settles once more than 999 ms have passed; pressedRow was picked by drawRows
        // during the highlight window before that and is reported exactly once.
        final boolean tapSettled = (tapY > 0) && ((System.currentTimeMillis() - tapTime) > 999);
        if (tapSettled && pressedRow >= 0) {
            onRowSelected(pressedRow, pressedData);
            pressedRow = -1;
            pressedData = null;
        }
    }

    protected void onRowSelected(int row, Object data) {
    }

    @Override
    public final void onPressed(Button button) {
        if (button == header) {
            onHeaderTapped();
        }
    }

    protected void onHeaderTapped() {

    }

    public final void close() {
        navigateBack();
    }

    @Override
    public void onClick() {
    }

    /**
     * Navigates back only when the base screen leaves the key unhandled, and always reports the
     * key as used.
     */
    @Override
    public final boolean onBackPressed() {
        if (!super.onBackPressed()) {
            navigateBack();
        }
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        ScreenManager.getInstance().show(MainMenu.getInstance());
        return true;
    }

    @Override
    public final boolean onTouch(TouchEvent touch) {
        if (!super.onTouch(touch)) {
            // The title bar and header get the touch first and consume it.
            if (titleBar.handleTouch(touch) || ((header != null) && header.handleTouch(touch))) {
                return true;
            }
            // Only type 1 events are handled here; any other type returns false.
            if (touch.getType() == 1) {
                if (touch.matchesId(0)) {
                    // An id 0 event starts a gesture by recording its Y and time.
                    touchStartY = touch.getY();
                    touchDownTime = System.currentTimeMillis();
                    return true;
                } else if (touch.matchesId(2)) {
                    // When all rows fit, canScroll is false and the event falls through to return
                    // false.
                    if (canScroll()) {
                        if (dragDelta == 0) {
                            final float delta = touch.getY() - touchStartY;
                            // Movement must exceed 9.999 in a single event to start a drag,
                            // because touchStartY is reset below on every event; a move of 12
                            // starts scrolling at once, while steps of 5 never do.
                            if (Math.abs(delta) > 9.999f) {
                                dragDelta = delta;
                                scrollOffset += dragDelta;
                                scrollTarget = scrollOffset;
                            }
                        } else {
                            dragDelta = touch.getY() - touchStartY;
                            scrollOffset += dragDelta;
                            scrollTarget = scrollOffset;
                        }
                        touchStartY = touch.getY();
                        return true;
                    }
                } else if (touch.matchesId(1)) {
                    if (dragDelta != 0) {
                        // Fling: the last per-event delta times 9.99 is added to the target, so a
                        // final delta of 8 carries the list about 80 further.
                        scrollTarget += dragDelta * 9.99f;
                        dragDelta = 0;
                        return true;
                    } else if ((System.currentTimeMillis() - touchDownTime) < 666) {
                        tapTime = System.currentTimeMillis();
                        tapY = touch.getY();
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rows overflow when their total height exceeds the space drawRows measured; for example, 20
     * rows of 50 need 1000, which scrolls in a space of 800.
     */
    private boolean canScroll() {
        return (getRowCount() * rowHeight) > headerOffset;
    }

    protected void navigateBack() {
        ScreenManager.getInstance().show(MainMenu.getInstance());
    }

    @Override
    public final void renderContent(RenderTarget canvas) {
        super.renderContent(canvas);

        // draw colored blocks, rows

        com.game.ui.Theme.drawBackground(canvas);
        final float drawHeight = canvas.getCanvasHeight() - measureHeight(canvas);
        // drawRows returns the bottom edge of the last drawn row, so the header is placed half a
        // row below the list.
        final float drawStart = drawRows(canvas.getDrawer(), canvas.getCanvasWidth(), drawHeight) + rowHeight * .5f;

        titleBar.draw(canvas);
        final float lineHeight = LayoutUtil.defaultLineHeight();
        if (showsHeader()) {
            drawBackground(canvas, lineHeight, rowHeight);
        }

        // The header waits until the reveal animation has shown every row.
        if (visibleRows >= getRowCount()) {
            drawHeader(canvas, drawStart);
        }
    }

    protected boolean showsHeader() {
        return false;
    }

    protected void drawBackground(RenderTarget canvas, float lineHeight, float rowHeight) {

    }

    /**
     * Reserves one line height at the bottom for the header button, if there is one, and returns
     * the lowest Y that rows may reach.
     */
    private float setTopOffset(float height) {
        topOffset = height - (header != null ? LayoutUtil.defaultLineHeight() : 0);
        return topOffset;
    }

    private final float getTopInset() {
        final float lineHeight = LayoutUtil.defaultLineHeight();
        // This is the first row's centre: one line for the title, plus a row when showsHeader is
        // true, plus half a row.
        final float topInset = ((showsHeader() ? (lineHeight + rowHeight) : lineHeight)) + rowHeight / 2;
        return topInset;
    }

    private float drawRows(Drawer drawer, float width, float height) {
        final boolean landscape = height < width;

        final float topStart = getTopInset();
        final float bottomEnd = setTopOffset(height);
        // The rows' usable height, which canScroll compares against the total height of the rows.
        headerOffset = bottomEnd - topStart;

        int start = 0;
        float y = topStart + scrollOffset;
        // Rows scrolled far above the top are skipped in whole steps; with rowHeight 50 and y at
        // -180, hideHeight is 130, so two rows are skipped and y becomes -80.
        if (y < -rowHeight) {
            final float hideHeight = -rowHeight - y;
            final int partialCount = (int) (hideHeight / rowHeight);
            start += partialCount;
            y += partialCount * rowHeight;
        }
        // Pulls the list back when it is dragged below the top; with topStart 100 and scrollOffset
        // 30, y is 130, so the target becomes 0.
        if ((start == 0) && (y > topStart)) {
            scrollTarget = scrollOffset - (y - topStart);
        }
        final Theme theme = ThemeManager.getInstance().getTheme();

        final int n = getRowCount();
        final float hh = .5f * rowHeight;
        // A tap highlights the row under it for 999 ms, and pressedRow latches the first row hit,
        // together with its data, until onUpdate consumes it.
        boolean tapHighlighted = (tapY > 0) && ((System.currentTimeMillis() - tapTime) < 999);
        for (int i = start; (i < n) && (i < visibleRows); i++) {
            final float rectStart = y - hh;
            if (tapHighlighted && (tapY > rectStart) && (tapY < rectStart + rowHeight)) {
                if (pressedRow == -1) {
                    pressedRow = i;
                    pressedData = getRowData(pressedRow);
                }
                drawer.fillRect(0, rectStart, width, rowHeight, theme.getPressedColor());
            } else if (i % 2 == 0) {
                drawer.fillRect(0, rectStart, width, rowHeight, theme.getShadowColor());
            }
            drawRow(drawer, theme, i, landscape, y, rowHeight, width);
            y += rowHeight;
        }

        // If the rows already run past the bottom, the rest are shown at once; otherwise one more
        // row is revealed, at most once every 66 ms.
        if (visibleRows < n) {
            if (y > height) {
                visibleRows = n;
            } else {
                revealNextRow();
            }
        } else if ((start > 0) && (y - rowHeight / 2 < topStart + headerOffset)) {
            scrollTarget = scrollOffset + (topStart + headerOffset) - (y - rowHeight / 2);
        }
        // y is now the centre of the next row, so y minus half a row is the bottom edge of the
        // last drawn row.
        return y - hh;
    }

    private void drawHeader(RenderTarget canvas, float headerTop) {
        if (header != null) {
            final Drawer drawer = canvas.getDrawer();
            final float lineHeight = LayoutUtil.defaultLineHeight();
            final float maxHeaderTop = canvas.getCanvasHeight() - lineHeight;

            float x = (canvas.getCanvasWidth() - header.measureWidth(drawer, true)) * .5f;
            float y = headerTop;
            // A header that would fall below the last line of the canvas is pinned to that line
            // under a divider and centred within it vertically.
            if (headerTop > maxHeaderTop) {
                LayoutUtil.drawDivider(canvas, maxHeaderTop);
                y = maxHeaderTop + (lineHeight - header.measureHeight(drawer)) * .5f;
            }
            header.draw(drawer, x, y, true);
        }
    }

    /**
     * Paces the reveal at one row per 66 ms or more, so 30 rows take about two seconds.
     */
    private void revealNextRow() {
        final long currentTime = System.currentTimeMillis();
        if ((currentTime - lastStepTime) > 66) {
            lastStepTime = currentTime;
            visibleRows++;
        }
    }

    /**
     * y is the row's vertical centre; the shading of the row band has already been drawn.
     */
    protected abstract void drawRow(Drawer drawer, Theme theme, int index, boolean landscape, float y, float rowHeight, float width);

    protected abstract Object getRowData(int index);

    protected abstract int getRowCount();
}
