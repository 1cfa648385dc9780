/*
 * Layout helpers for the render engine: sizes derived from the current render target's canvas,
 * proportional scaling, colour packing and small thread helpers. Canvas-based sizes read
 * ScreenManager's render target on every call and use 100 or 150 as the shorter or longer side
 * when there is none.
 */
package com.util;

import com.a.ui.engine.ScreenManager;
import com.ui.render.Drawer;
import com.ui.render.RenderTarget;
import com.ui.render.Surface;

public final class LayoutUtil {

    private static final LogTag TAG = Log2.newTag(LayoutUtil.class, 1079968784);

    private LayoutUtil() {
        // static use only
    }

    /**
     * 8.33 percent of the longer canvas side; a 1280 by 720 canvas gives 106.6.
     */
    public static float defaultLineHeight() {
        return maxSidePercent(8.33f);
    }

    // i.e. a dark bg on the full width that is @lineHeight high
    public static void drawDivider(final RenderTarget gc, final float top) {
        drawRule(gc, 0, top, gc.getCanvasWidth());
    }

    /**
     * Draws a band one line high: a filled rectangle with black lines on its first and last pixel
     * rows.
     */
    public static void drawRule(final RenderTarget rt, final float left, final float top, final float width) {
        final Drawer drawer = rt.getDrawer();
        final float rh = defaultLineHeight();
        drawer.fillRect(left, top, width, rh, -1156509423);
        drawer.drawLine(left, top, left + width, top, 0xFF000000);
        drawer.drawLine(left, top + rh - 1, left + width, top + rh - 1, 0xFF000000);
    }

    public static float canvasMinSide() {
        final RenderTarget rt = ScreenManager.getInstance().getRenderTarget();
        return rt == null ? 100 : Math.min(rt.getCanvasWidth(), rt.getCanvasHeight());
    }

    private static float canvasMaxSide() {
        final RenderTarget currentRt = ScreenManager.getInstance().getRenderTarget();
        return currentRt == null ? 150 : Math.max(currentRt.getCanvasWidth(), currentRt.getCanvasHeight());
    }

    public static float minSidePercent(final float percent) {
        return (canvasMinSide() / 100f) * percent;
    }

    public static float maxSidePercent(final float percent) {
        return (canvasMaxSide() / 100f) * percent;
    }

    /**
     * Height after scaling the surface to width scaleToWidth: a 200 by 100 surface at width 50
     * gives scale 4 and height 25.
     */
    public static float fitHeight(final Surface surf, final float scaleToWidth) {
        if (surf == null) {
            return 0f;
        }
        final float scale = surf.getWidth() / scaleToWidth;
        return surf.getHeight() / scale;
    }

    public static float fitWidth(final Surface surf, final float scaleToHeight) {
        final float scale = surf.getHeight() / scaleToHeight;
        return surf.getWidth() / scale;
    }

    /**
     * Scales value by toReference / from; (640, 100, 320) gives 50.
     */
    public static float scaleValue(final float from, final float value, final float toReference) {
        return value * toReference / from;
    }

    /**
     * Components are not masked, so each must be 0 to 255; 255, 0, 128, 0 packs to 0xFF008000.
     */
    public static int packArgb(final int a, final int r, final int g, final int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static void sleepMillis(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (final InterruptedException e) {
            // NOP
        }
    }

    public static boolean isOnThread(final Thread uiThread) {
        return uiThread == Thread.currentThread();
    }
}
