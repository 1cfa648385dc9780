/*
 * Draws a button with an optional square icon and a bold label, and turns touches on it into
 * delayed press callbacks. draw stores the bounds that handleTouch tests, so the button must be
 * drawn before a touch can hit it. A press shows the pressed colour until update, called
 * repeatedly, fires listener.onPressed once, more than 333 ms later.
 */
package com.a.ui.engine;

import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;

public final class Button {
	private static final LogTag tag = Log2.newTag(Button.class, 774417649);

	private static final float PADDING = LayoutUtil.minSidePercent(0.99f);
	
	private final Surface icon;
	private final String label;
	private final Font labelFont;
	private final ButtonListener listener;	
	private float fixedWidth;
	/**
	 * Zero when idle, otherwise the press start in milliseconds. press sets it only when idle, so
	 * repeated touches do not delay the callback.
	 */
	private long pressTime;
	private float y;
	private float x;
	private float right;
	private float bottom;
	private final Surface selectedIcon;
	private boolean selected;
	private boolean visible = true;
	
	public Button(Surface icon, String label, ButtonListener listener) {
		this(icon, null, label, listener);
	}
		
	public Button(Surface icon, Surface selectedIcon, String label, ButtonListener listener) {
		this.icon = icon;
		this.selectedIcon = selectedIcon;
		this.label = label;
		this.labelFont = GraphicsEngine.getInstance().createBoldFont(LayoutUtil.maxSidePercent(3.8333f));
		this.listener = listener;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void update() {
		// pressTime is cleared before the callback, so a press at 1000 ms fires once, on the first
		// update after 1333 ms.
		if (pressTime > 0 && System.currentTimeMillis() - pressTime > 333) {
			pressTime = 0;
			listener.onPressed(this);
		}
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void draw(Drawer drawer, float x, float y, boolean drawLabel) {
		float w = measureWidth(drawer, drawLabel);
		float h = measureHeight(drawer);
		this.x = x;
		this.y = y;
		this.right = x + w;
		this.bottom = y + h;
		
		Theme t = ThemeManager.getInstance().getTheme();
		boolean pressed = pressTime > 0;
		int fillColor = pressed ? t.getPressedColor() : 
			(selected ? com.game.ui.Theme.getAmber() : t.getNormalColor());
		
		if (visible) {
			drawer.drawRectColor(x, y, w, h, fillColor);
		}
		
		float contentWidth = measureContent(drawer, drawLabel);
		if (icon != null) {
			float iconSize = h - 5;
			float xOffset = x + (w - contentWidth) / 2 + 1;
			if (!drawLabel) {
				xOffset = x + ((w - iconSize) * 0.5f) + 2;
			}
			
			float yOffset = y + ((h - iconSize) * 0.5f) + 1;
			if (pressed && selectedIcon != null) {
				drawer.drawSurfaceScaled(selectedIcon, xOffset, yOffset, iconSize, iconSize);
			} else {
				drawer.drawSurfaceScaled(icon, xOffset, yOffset, iconSize, iconSize);
			}
			// From here x is the icon's right edge, so the label below is placed relative to that
			// edge.
			x = xOffset + iconSize;
		}
			
		if (drawLabel) {
			drawer.drawText(label, x + (w - contentWidth) / 2, y + (0.5f * h) + 1 , fillColor,
				labelFont, Alignment.LEFT, VerticalAlignment.CENTER);
		}
		
		// A theme border colour of -1 means no border is drawn around a pressed button.
		if (pressed && t.getBorderColor() != -1) {
			drawer.drawRectColor(this.x - 1, this.y - 1, w + 3, h + 3, t.getBorderColor());
		}
	}
	
	public float measureWidth(Drawer drawer, boolean drawLabel) {
		// A positive fixedWidth is used as it is; otherwise the content gets PADDING on both
		// sides.
		return fixedWidth > 0 ? fixedWidth : PADDING + measureContent(drawer, drawLabel) + PADDING; 
	}
	
	/**
	 * The icon's width equals the button height. With a label, a text width of 100, PADDING 5 and
	 * height 40 give 145. A label that measures zero counts as no label.
	 */
	private float measureContent(Drawer drawer, boolean drawLabel) {
		float width = 0;
		if (drawLabel) {
			width = drawer.measureText(label, labelFont);
		}

		if (icon != null) {
			float iconWidth = measureHeight(drawer);
			if (width == 0) {
				width = iconWidth;
			} else {
				width += PADDING + iconWidth;	
			}
		}
		
		return width;
	}
	
	public boolean handleTouch(TouchEvent evt) {
		boolean handled = false;
		
		// Edges are exclusive. Any touch inside counts as handled, but only id 0 starts a press.
		if (evt.getX() > x &&
			evt.getX() < right &&
			evt.getY() > y &&
			evt.getY() < bottom) {
			
				if (evt.matchesId(0)) {
					press();
				}
				
				handled = true;
		}
		
		return handled;
	}

	public void press() {
		if (pressTime < 1) {
			pressTime = System.currentTimeMillis();
		}
	}

	public float measureHeight(Drawer drawer) {
		return LayoutUtil.maxSidePercent(6.33f);
	}
}
