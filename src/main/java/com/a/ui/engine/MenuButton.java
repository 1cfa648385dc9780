/*
 * Draws one button with a sprite frame, a label and a menu icon, and turns a touch inside it into
 * a delayed timeout callback. draw records the bounds that onTouch tests, so nothing can hit
 * before the first draw, when all four are 0. A hit stamps pressTime, draw then overlays the
 * highlight colour, and a later checkTimeout call clears the press and notifies the listener once
 * more than 99 ms have passed.
 */
package com.a.ui.engine;

import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;

public final class MenuButton {

	private static final LogTag log = Log2.newTag(MenuButton.class, 0xEB8DFEDE);
	private final ItemProvider source;
	private final TimeoutListener listener;
	private final Surface menuIcon = FontCache.getInstance().getImage("menu.png");
	private final Font labelFont = GraphicsEngine.getInstance().createFont(LayoutUtil.maxSidePercent(2.99f));
	/**
	 * Press timestamp in milliseconds: 1 or more means a press is pending, while 0 (never pressed)
	 * and -1 (already fired) mean idle.
	 */
	private long pressTime;
	private int index;
	private float left, top, right, bottom;

	public MenuButton(ItemProvider source, int index, TimeoutListener listener) {
		this.source = source;
		this.index = index;
		this.listener = listener;
	}

	public void setIndex(int value) {
		index = value;
	}

	public int getIndex() {
		return index;
	}

	public void checkTimeout() {
		// Fires at most once per press, because pressTime drops to -1 before the listener runs.
		if (pressTime > 0 && System.currentTimeMillis() - pressTime > 99) {
			pressTime = -1;
			listener.onTimeout();
		}
	}

	public void draw(RenderTarget target, float left, float y, float width, float height) {
		this.left = left;
		// y is the vertical centre, so a height of 40 at y 100 gives top 60 and bottom 140.
		top = y - (0.5f * height);
		right = left + width;
		bottom = top + height;
		Drawer drawer = target.getDrawer();
		Theme theme = ThemeManager.getInstance().getTheme();
		drawer.fillRect(left, top, width, height, theme.getButtonColor());
		drawer.drawRectColor(left, top, width, height, theme.getBorderColor());
		drawer.drawRectColor(left + 1, top + 1, width - 2, height - 2, theme.getBorderColor());
		drawer.drawRectColor(left + 2, top + 2, width - 4, height - 4, theme.getDividerColor());
		float padX = LayoutUtil.maxSidePercent(1.33f);
		float spriteHeight = height * 0.666f;
		float spriteWidth = spriteHeight * source.getSprite().getAspectRatio();
		// Frame choice below: index 35 selects column 3 of row 2.
		float spriteX = left + padX, spriteY = top + ((height - spriteHeight) * 0.5f);

		// sprite frames are laid out 16 per row
		source.getSprite().draw(drawer, spriteX, spriteY, spriteWidth, spriteHeight, index % 16, index / 16);

		drawer.setClip(left + 2, top + 2, width - 4, height - 4);
		drawer.drawText(source.getLabel(index), spriteX + spriteWidth + padX, y, theme.getTextColor(), labelFont, Alignment.LEFT, VerticalAlignment.CENTER);

		float size = height - (2 * padX);
		// The icon is a square whose side is the height minus two pads, placed one pad in from the
		// right edge and centred vertically once top is added.
		float iconX = (left + width) - size - padX, iconY = (height - size) * 0.5f;
		iconY += top;
		drawer.drawSurfaceScaled(menuIcon, iconX, iconY, size, size);

		drawer.resetClip();

		if (pressTime > 0)
			drawer.fillRect(left, top, width + 1, height + 1, theme.getHighlightColor());

	}

	public boolean onTouch(TouchEvent event) {
		if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
			// A repeat touch during a pending press keeps the first timestamp, but a touch after
			// the timeout fired (pressTime -1) starts a new press.
			if (pressTime < 1) {
				pressTime = System.currentTimeMillis();
			}
			return true;
		}

		return false;
	}

}
