/*
 * Implements the engine's theme with fixed ARGB colors and adds static helpers: fonts sized as a
 * percentage of the screen's shorter side, icon drawing that keeps the aspect ratio, a tiled
 * background, and a set of pulsing colors. The pulsing colors stay 0 until pulseColors is first
 * called. Each later call moves them one step, so the caller's call rate sets the pulse speed.
 */
package com.game.ui;

import com.a.ui.engine.GraphicsEngine;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.Surface;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;

/**
 * Provides shared colors, fonts, and helper methods for drawing icons and
 * backgrounds for the user interface.
 */
public final class Theme implements com.a.ui.engine.Theme {

	private static final LogTag tag = Log2.newTag(Theme.class, 80227729);

	/**
	 * Shared by all pulsing colors and moved by step on every pulseColors call.
	 */
	private static int brightness = 150;
	private static int step = 4;

	private static int gray = 0;
	private static int red = 0;
	private static int amber = 0;

	private static Surface backgroundIcon = Images.getImage(Images.backgroundImage);
	
	public static void pulseColors() {
		// The direction flips only after brightness has left 150..250, so it overshoots by one
		// step. From 150 it climbs by 4 to 254, turns, and falls to 146 before climbing again.
		if (brightness < 150 || brightness > 250) {
			step *= -1;
		}
		brightness += step;
		gray = LayoutUtil.packArgb(255, brightness, brightness, brightness);
		red = LayoutUtil.packArgb(255, brightness, 0, 0);
		// Green is 0.66 of brightness, truncated by the int cast.
		amber = LayoutUtil.packArgb(255, brightness, (int) (0.66f * brightness), 0);
	}

	public static int getGray() {
		return gray;
	}

	public static int getAmber() {
		return amber;
	}
	
	/**
	 * Each call creates a new font through the engine; the callers in this package keep the result
	 * in static fields.
	 */
	public static Font getLargeFont() {
		return createBoldFont(7.999f);
	}
	
	public static Font getMediumFont() {
		return createFont(6.666f);
	}
	
	/**
	 * Returns font with size equal to 3.666f% of the screen minimum side.
	 *
	 * @return font.
	 */
	public static Font getSmallFont() {
		return createFont(3.666f);
	}
	
	private static Font createFont(final float percent) {
		return GraphicsEngine.getInstance().createFont(LayoutUtil.minSidePercent(percent));
	}

	private static Font createBoldFont(final float percent) {
		return GraphicsEngine.getInstance().createBoldFont(LayoutUtil.minSidePercent(percent));
	}

	/**
	 * Draws an icon centered at the given coordinates.
	 *
	 * @param drawer
	 *            drawer.
	 * @param icon
	 *            icon.
	 * @param centerX
	 *            center x coordinate.
	 * @param centerY
	 *            center y coordinate.
	 * @param width
	 *            width in pixels.
	 * @param height
	 *            height in pixels.
	 */
	public static void drawIconCentered(final Drawer drawer, final Surface icon, final float centerX,
			final float centerY, final float width, final float height) {
		// Centering uses the height that drawIcon will draw, which is derived from width to keep
		// the aspect ratio; the height argument does not change the result.
		drawIcon(drawer, icon, centerX - width / 2.0f, centerY - LayoutUtil.fitHeight(icon, width) / 2.0f, width);
	}

	/**
	 * Draws an icon preserving its ratio and returns its height.
	 *
	 * @param drawer
	 *            drawer.
	 * @param icon
	 *            icon.
	 * @param x
	 *            x coordinate.
	 * @param y
	 *            y coordinate.
	 * @param width
	 *            icon width.
	 * @return height of the drawn icon.
	 */
	public static float drawIcon(final Drawer drawer, final Surface icon, final float x, final float y,
			final float width) {
		float height = LayoutUtil.fitHeight(icon, width);
		drawer.drawSurfaceScaled(icon, x, y, width, height);
		return height;
	}

	/**
	 * Size of a large square icon: one third of the given width.
	 */
	public static float getIconSize(final float width) {
		// Example: a 300-pixel width gives a 99.99-pixel icon.
		return width * 0.3333f;
	}

	public static void drawBackground(final RenderTarget target) {
		Drawer drawer = target.getDrawer();
		drawer.fillRect(0, 0, target.getCanvasWidth(), target.getCanvasHeight(), 0xff000000);
		float stepX = backgroundIcon.getWidth();
		float stepY = backgroundIcon.getHeight();
		// A zero-sized image would keep the loops from advancing, so tiling is skipped and only
		// the fill remains.
		if ((stepX > 0) && (stepY > 0)) {
			// Tiles start at the top-left corner, and the last row and column may extend past the
			// canvas.
			for (float x = 0; x < target.getCanvasWidth(); x += stepX) {
				for (float y = 0; y < target.getCanvasHeight(); y += stepY) {
					drawer.drawSurfaceScaled(backgroundIcon, x, y, stepX, stepY);
				}
			}
		}
	}
	
	@Override
	public int getTextColor() {
		return 0xffcccccc;
	}

	@Override
	public int getHighlightColor() {
		return -1;
	}

	@Override
	public int getOverlayColor() {
		return 0x66ffaa00;
	}

	@Override
	public int getDisabledColor() {
		return 0x99999999;
	}

	@Override
	public int getBorderColor() {
		return 0xaa666666;
	}

	@Override
	public int getShadowColor() {
		return 0x99333333;
	}
	
	@Override
	public int getScrimColor() {
		return 0x66ffaaaa;
	}

	@Override
	public int getBackgroundColor() {
		return 0xff000000;
	}

	@Override
	public int getButtonTextColor() {
		return -1;
	}

	@Override
	public int getButtonColor() {
		return 0xff000000;
	}

	@Override
	public int getDividerColor() {
		return 0xff666666;
	}

	@Override
	public int getHintColor() {
		return 0xffaaaaaa;
	}

	@Override
	public int getBannerTextColor() {
		return -1;
	}

	@Override
	public int getNormalColor() {
		return 0xff999999;
	}

	/**
	 * Returns the highlight color, so the two always match.
	 */
	@Override
	public int getPressedColor() {
		return getHighlightColor();
	}

	@Override
	public int getFocusColor() {
		return -1;
	}

}
