/*
 * Shows the current option as an icon and label with arrows on both sides, and turns touches into
 * index changes. draw lays out the widget and saves the arrow bounds and vertical center that
 * handleTouch hit-tests, so draw must run before touches are meaningful. Arrow taps move the index
 * cyclically without notifying the listener. A tap between the arrows, or a call to setIndex,
 * reports the index. An arrow stays highlighted until a draw call finds that 333 ms have passed
 * since the press.
 */
package com.game.ui;

import com.a.ui.engine.ThemeManager;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;

/**
 * Widget that cycles through a list of icon options with a left and a right
 * arrow; touching between the arrows reports the current option.
 */
public final class OptionPicker {
	private static final LogTag tag = Log2.newTag(OptionPicker.class, 1256216575);
	private static final Font font = Theme.getLargeFont();
	private static final Font smallFont = Theme.getMediumFont();
	private static final float padding = LayoutUtil.maxSidePercent(2.666f);
	/**
	 * Set by an arrow tap and cleared only in draw. While it is set, further taps on that arrow
	 * are ignored.
	 */
	private boolean leftPressed;
	private boolean rightPressed;
	private float leftBound;
	private float rightBound;
	private float centerY;
	private long pressTime;

	private final int[] labels;
	private final Surface[] icons;
	private int index;
	private final OptionListener listener;

	/**
	 * Creates a cyclic option picker.
	 *
	 * @param labels
	 *            array of text label keys.
	 * @param icons
	 *            array of icons, one for each label.
	 * @param index
	 *            initially selected label.
	 * @param listener
	 *            listener for the value.
	 */
	public OptionPicker(final int[] labels, final Surface[] icons, final int index, final OptionListener listener) {
		this.labels = labels;
		this.icons = icons;
		this.index = index;
		this.listener = listener;
	}

	protected void draw(final Drawer drawer, float x, float y, final float width, final float height) {
		float unit = Theme.getIconSize(width);
		float _y = y + padding;

		drawer.drawSurfaceScaled(this.icons[this.index], x + 0.5f * (width - unit), _y, unit, unit);
		_y += padding + unit;

		drawer.drawText(Strings.getString(labels[this.index]), x + width * 0.5f, _y, arrowColor(), smallFont, Alignment.CENTER,
				VerticalAlignment.TOP);

		float arrowSize = 2 * padding;
		// The arrow span is six paddings plus the icon and two arrow sizes, centered in the width.
		// Example: padding 10 and icon 100 give arrowSize 20 and a total of 200, so in a 300-wide
		// area leftBound is x + 50 and rightBound is x + 250.
		float total = 6 * padding + unit + 2 * arrowSize;
		float startX = x + (width - total) / 2.0f;
		this.leftBound = startX;
		this.rightBound = startX + total;
		// Vertical center of the icon, used both for drawing the arrows and for the touch band.
		this.centerY = y + padding + unit / 2.0f;

		com.a.ui.engine.Theme theme = ThemeManager.getInstance().getTheme();
		int color = theme.getNormalColor();
		if (this.leftPressed) {
			if (System.currentTimeMillis() - pressTime > 333L) {
				leftPressed = false;
			}
			color = theme.getPressedColor();
		}
		drawArrow(drawer, this.leftBound, this.centerY, arrowSize, 0, color, false, false);
		color = theme.getNormalColor();
		if (this.rightPressed) {
			if (System.currentTimeMillis() - pressTime > 333L) {
				rightPressed = false;
			}
			color = theme.getPressedColor();
		}
		drawArrow(drawer, this.rightBound, this.centerY, arrowSize, 0, color, false, true);
	}

	private int arrowColor() {
		// The label is drawn with -1 while either arrow is highlighted, and with 0xffbbbbbb
		// otherwise.
		return (this.leftPressed || this.rightPressed) ? -1 : 0xffbbbbbb;
	}

	protected float measureHeight(final Drawer drawer, final float width) {
		float iconHeight = Theme.getIconSize(width);
		float total = 0.0f;
		// Adds iconHeight at most once. After the first addition total equals iconHeight, so the
		// condition fails for every later icon. With no icons, or a non-positive height, nothing
		// is added.
		for (int i = 0; i < icons.length; i++) {
			if (iconHeight > total) {
				total += iconHeight;
			}
		}
		total += drawer.measureText(font);
		total += padding;
		return total;
	}

	protected boolean handleTouch(final TouchEvent event) {
		boolean handled = true;

		float x = event.getX();
		float y = event.getY();
		// Touches count only within 6.66 paddings above or below centerY; outside that band the
		// event is left unhandled. Inside it, up to 3.66 paddings past leftBound steps back, the
		// same span before rightBound steps forward, and anything between reports the current
		// index.
		float halfHeight = 6.66f * padding;
		float arrowHit = 3.66f * padding;
		if ((y >= centerY - halfHeight) && (y <= halfHeight + centerY)) {
			if (x <= leftBound + arrowHit) {
				if (!leftPressed) {
					pressTime = System.currentTimeMillis();
					leftPressed = true;
					// Wraps around: stepping back from 0 goes to the last label, and stepping
					// forward from the last label goes to 0.
					if (index > 0) {
						this.index--;
					} else {
						this.index = labels.length - 1;
					}
				}
			} else if (x >= rightBound - arrowHit) {
				if (!rightPressed) {
					pressTime = System.currentTimeMillis();
					rightPressed = true;
					if (index < labels.length - 1) {
						index++;
					} else {
						index = 0;
					}
				}
			} else {
				listener.onIndexChanged(index);
			}
		} else {
			handled = false;
		}
		return handled;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Sets the index without a bounds check and always notifies the listener.
	 */
	public void setIndex(final int index) {
		this.index = index;
		this.listener.onIndexChanged(index);
	}

	private void drawArrow(final Drawer drawer, float x1, float y, final float height, final int stroke, final int color,
			boolean upDown, final boolean reverse) {
		// dir is +1 for a right-pointing arrow and -1 for a left one. In the horizontal case the
		// tip moves to x1 + dir * height, and the base corners sit at x1 - dir * height, one
		// height above and below y. Each edge is drawn twice, 0.99 pixels apart, to thicken it.
		float dir = reverse ? 1.0f : -1.0f;
		float x2, x3;
		float y2, y3;
		if (upDown) {
			x2 = x1 - height;
			y2 = dir * height + y;
			x3 = x1 + height;
			y3 = y2;
			y -= dir * height;
		} else {
			x2 = x1 - dir * height;
			y2 = y - height;
			x3 = x1 - dir * height;
			y3 = y + height;
			x1 = x1 + dir * height;
		}
		drawer.drawLine(x1, y, x2, y2, color);
		drawer.drawLine(x1, y + 0.99f, x2, y2 + 0.99f, color);
		drawer.drawLine(x1, y, x3, y3, color);
		drawer.drawLine(x1, y - 0.99f, x3, y3 - 0.99f, color);
		drawer.drawLine(x3, y3, x2, y2, color);
		drawer.drawLine(x3 + 0.99f * dir, y3, x2 + 0.99f * dir, y2, color);
	}
	
}
