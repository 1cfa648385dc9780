/*
 * Singleton popup that shows a status title with an animated spinner row and, when expanded, a log
 * of entries, each followed by growing dots or a timing value. showText or showKey sets the title
 * and opens the popup. addEntry appends lines and stamps the previous line with the milliseconds
 * since the last one, colored by band. renderContent and drawRow run on each draw, advancing the
 * spinner and the dot counts and trimming the log to what fits in 23.33% of the canvas height. The
 * options are string 82, which reaches tryClose, and a toggle between 105 and 106 that expands or
 * collapses the log.
 */
package com.game.ui;

import java.util.Vector;

public final class Sounds extends com.a.ui.engine.Popup {

    private static final com.util.LogTag classId = com.util.Log2.newTag(Sounds.class, 0x406CEC80);

    private static final Sounds instance = new Sounds();

    private static final int entryColor = com.a.ui.engine.ThemeManager.getInstance().getTheme().getTextColor();
    private static final com.ui.render.Font fontNormal = Theme.getSmallFont();
    private static final com.ui.render.Font fontHighlight = Theme.getLargeFont();
    private static final com.ui.render.Font fontLabel = Theme.getMediumFont();
    private final com.ui.render.Surface spinnerIcon = Images.getImage(Images.spinnerImage);
    private final com.a.ui.engine.SpriteSheet spinner = new com.a.ui.engine.SpriteSheet(Images.getImage(Images.spinnerDotsImage), 3);
    /**
     * Off-screen surface the size of the spinner icon; drawRow paints the dots into it and then
     * draws it scaled into the row.
     */
    private final com.ui.render.BannerModuleView buffer = com.a.ui.engine.GraphicsEngine.getInstance().createBuffer(spinnerIcon.getWidth(), spinnerIcon.getHeight());
    /**
     * Eight (x, y) points circling (21, 21) in buffer pixels, visited in order as frame advances.
     */
    private final int[][] spinnerPositions = {
        {21, 2}, {34, 8}, {40, 21}, {34, 34}, {21, 40}, {8, 34}, {2, 21}, {8, 8}
    };
    /**
     * Title shown in the title bar, set by setText.
     */
    private String pendingText;
    private boolean expanded = false;
    /**
     * frame picks the spinner position and dotIndex the spinnerFrames string; both advance only in
     * advanceSpinner.
     */
    private int frame, dotIndex = 0;
    private long lastFrameTime;
    private boolean blink;

    /**
     * Seven strings that move one dot across five characters, two frames per spot, then a blank
     * frame.
     */
    private static final String[] spinnerFrames = {
        ".    ", ".    ", "  .  ", "  .  ", "    .", "    .", "     "
    };
    /**
     * Upper limit applied by addEntry; renderContent lowers it to the entry count when the log
     * overflows its area.
     */
    private int maxLines = 100;

    private final Vector<Entry> entries = new Vector<>();

    /**
     * 0 means no timing yet, so the next stamp is random; setText and resetPingTimer set it back
     * to 0.
     */
    private long lastMessageTime;

    public static final Sounds getInstance() {
        return (instance);
    }

    private Sounds() {
        setOptions(new String[]{
            com.game.ui.Strings.getString(82),
            com.game.ui.Strings.getString(105)
        });
    }

    @Override
    public final void onMessageChosen(String choice) {
        // Option 105 expands and 106 collapses. setExpanded swaps the second option so the label
        // offered is always the opposite state. Any other choice calls tryClose.
        if (com.util.StringUtil.equalsNullSafe(choice, com.game.ui.Strings.getString(105))) {
            setExpanded(true);
        } else if (com.util.StringUtil.equalsNullSafe(choice, com.game.ui.Strings.getString(106))) {
            setExpanded(false);
        } else {
            tryClose();
        }
    }

    private final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setOptions(new String[]{
            com.game.ui.Strings.getString(82), com.game.ui.Strings.getString(this.expanded ? 106 : 105)
        });
    }

    private final com.a.ui.engine.Popup setText(String text) {
        lastMessageTime = 0;
        pendingText = text;
        return this;
    }

    private final com.a.ui.engine.Popup setTextKey(int key) {
        String text = com.game.ui.Strings.getString(key);
        return setText(text);
    }

    protected final void showText(String text) {
        setText(text).show();
    }

    protected final void showKey(int key) {
        setTextKey(key).show();
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        com.a.ui.engine.ScreenManager.getInstance().markActive();
    }

    @Override
    protected final float measureRowHeight(com.ui.render.Drawer g2) {
        // Two label lines plus 1.5 margins, matching the two texts drawRow stacks.
        return (g2.measureText(fontLabel) * 2f) + (getMargin() * 1.5f);
    }

    @Override
    protected final float drawRow(com.ui.render.RenderTarget canvas, float x, float y, float width, String title) {
        com.ui.render.Drawer g2 = canvas.getDrawer();
        float height = measureRowHeight(canvas.getDrawer());
        g2.fillRect(x, y, width, height, -12303292);
        g2.drawLine(x, y, width, y, -3355444);
        float pad = getMargin();
        float size = height - pad;
        advanceSpinner();
        buffer.setAlpha(0);
        // draw the three trailing dots of the spinner
        for (int i = 0; i < 3; i++) {
            // positiveMod wraps negative indexes: at frame 0, dot 2 uses position 6.
            int idx = com.util.MathUtil.positiveMod(frame - i, spinnerPositions.length);
            int sx = spinnerPositions[idx][0];
            int sy = spinnerPositions[idx][1];
            // Dot i sits i positions behind the current one and uses sprite frame i.
            spinner.drawFrame(buffer.getDrawer(), sx, sy, i);
        }
        float ix = x + pad;
        float iy = 0.5f * pad;
        // The buffer is drawn as a square of row height minus one margin.
        g2.drawSurfaceScaled(buffer, ix, y + iy, size, size);
        float textX = ix + (size + pad);
        float textY = y;
        com.a.ui.engine.Theme theme = com.a.ui.engine.ThemeManager.getInstance().getTheme();
        int textColor = theme.getTextColor();
        g2.drawText(com.game.ui.Strings.getString(33), textX, textY + iy, textColor, fontLabel, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.TOP);
        textY += iy + (g2.measureText(fontLabel) + 0.5f * pad);
        g2.drawText(title, textX, textY, textColor, fontLabel, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.TOP);
        float dotsX = textX + g2.measureText(title, fontLabel) + (pad * 0.5f);
        int dotsColor = -4473925;
        // The ". . ." in dotsColor is drawn first, then the current spinnerFrames string in the
        // text color over it.
        g2.drawText(". . .", dotsX, textY, dotsColor, fontLabel, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.TOP);
        g2.drawText(spinnerFrames[dotIndex], dotsX, textY, textColor, fontLabel, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.TOP);
        // The next row starts one margin below this one.
        return (y + height + getMargin());
    }

    @Override
    public final void renderContent(com.ui.render.RenderTarget canvas, float y) {
        y = drawTitleBar(canvas, y, pendingText);
        // Entries are drawn only when expanded and the log is not empty.
        if (!(!expanded) && ((!entries.isEmpty()))) {
            com.ui.render.Drawer g2 = canvas.getDrawer();
            float pad = com.util.LayoutUtil.minSidePercent(3.333f);
            // Line height: font height plus 0.233 of the padding.
            float ty = g2.measureText(fontNormal) + 0.233f * pad;
            y += (ty - pad);
            float maxX = canvas.getCanvasWidth() - pad;
            // Bottom limit: maxHeight below the first line.
            float maxY = maxHeight(canvas) + y + ty;
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                g2.drawText(entry.text, pad, y, entryColor, fontNormal, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.BOTTOM);
                float dotX = pad + g2.measureText(entry.text, fontNormal) + 0.333f * pad;
                float step = 0.333f * pad + g2.measureText(".", fontNormal);
                // An entry without a ping is still waiting for the next addEntry, so its dots grow
                // by one per draw until they reach maxX.
                if (entry.pingText == null) {
                    for (int d = 0; d < entry.count; d++) {
                        int dotColor = -4473925;
                        g2.drawText(".", dotX, y, dotColor, fontNormal, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.BOTTOM);
                        dotX += step;
                        if (dotX >= maxX)
                            break;
                    }

                    // On alternate spinner steps the last dot is overdrawn in fontHighlight.
                    if (blink) {
                        g2.drawText(".", dotX - step, y, -1, fontHighlight, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.BOTTOM);
                    }
                    if (dotX < maxX)
                        entry.count += 1;

                } else {
                    String ping = entry.pingText;
                    float pingX = maxX - g2.measureText(ping, fontNormal);
                    // A stamped entry fills with dots up to the ping text, placed at maxX minus
                    // its width and shifted half a pad right.
                    for (; dotX < pingX; dotX += step) {
                        g2.drawText(".", dotX, y, -4473925, fontNormal, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.BOTTOM);
                    }
                    g2.drawText(ping, pingX + 0.5f * pad, y, entry.color, fontNormal, com.ui.render.Alignment.LEFT, com.ui.render.VerticalAlignment.BOTTOM);
                }
                y += ty;
                // When a line passes maxY the oldest entry is dropped and maxLines becomes the
                // size before that removal, so addEntry keeps the log near what fits; the
                // remaining entries wait for the next draw.
                if (y > maxY) {
                    maxLines = entries.size();
                    entries.remove(0);
                    break;
                }
            }
            return;
        }
    }

    private final void advanceSpinner() {
        long now = System.currentTimeMillis();
        // Steps at most once per 66 ms, however often drawRow runs; frame wraps at 8 and dotIndex
        // at 7.
        if (now - lastFrameTime > 66) {
            blink = !blink;
            lastFrameTime = now;
            frame++;
            if (frame >= spinnerPositions.length)
                frame = 0;

            dotIndex = com.util.MathUtil.positiveMod(++dotIndex, spinnerFrames.length);
        }
    }

    @Override
    protected final float measureHeight(com.ui.render.RenderTarget canvas) {
        com.ui.render.Drawer g2 = canvas.getDrawer();
        float h = measureRowHeight(g2);
        if (expanded) {
            // Expanded adds the log area of 23.33% of the canvas height plus two margins: a canvas
            // 1000 high adds 233.3.
            h = h + getMargin() + maxHeight(canvas);
            h += getMargin();
        }
        h += measureContent(g2);
        return (h);
    }

    private final float maxHeight(com.ui.render.RenderTarget canvas) {
        return canvas.getCanvasHeight() * 0.2333f;
    }

    public final void addEntry(String text) {
        // Trims the oldest entries until the size is at most maxLines, so after the add there can
        // be maxLines + 1.
        while (entries.size() > maxLines) {
            entries.remove(0);
        }
        // the previous entry gets the time until this one, coloured by its length
        if (!entries.isEmpty()) {
            Entry entry = entries.lastElement();
            if (entry.pingText == null) {
                long now = System.currentTimeMillis();
                long delta;
                // A zero time, after setText or resetPingTimer, gives a value from randomInt(666);
                // a negative one gives -1.
                if (lastMessageTime == 0L) {
                    delta = com.util.MathUtil.randomInt(666);
                } else if (lastMessageTime > 0L) {
                    delta = now - lastMessageTime;
                } else {
                    delta = -1L;
                }
                entry.pingText = Long.toString(delta);
                // Later entries are then timed from this moment.
                lastMessageTime = now;
                entry.color = -256;
                // Bands are below 0, below 100, below 500, below 1000 and the rest; a gap of 250
                // ms falls in the third band and gets -256.
                if (delta < 0L) {
                    entry.color = -52429;
                } else if (delta < 100L) {
                    entry.color = -16711936;
                } else if (delta < 500L) {
                    entry.color = -256;
                } else if (delta < 1000L) {
                    entry.color = -22016;
                } else {
                    entry.color = -52429;
                }
            }
        }
        Entry entry = new Entry(this, text);
        entries.add(entry);
    }

    public final void resetPingTimer() {
        lastMessageTime = 0L;
    }

    public final void markError() {
        if (!entries.isEmpty()) {
            Entry entry = entries.lastElement();
            // A set pingText stops addEntry from stamping this entry again.
            entry.pingText = "error";
            entry.color = -52429;
        }
    }

}
