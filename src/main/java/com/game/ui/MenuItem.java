/*
 * Draws one fixed-height menu row whose icon and label are centered as a group, with an optional
 * search button pinned to the right edge. The owner forwards update and touch calls to the row.
 * The button reports presses back through onPressed, which passes them to the ClickListener given
 * at construction. The icon and label are resolved from their ids once, in the constructor.
 */
package com.game.ui;

import com.a.ui.engine.Button;
import com.a.ui.engine.ButtonListener;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.ThemeManager;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;

/**
 * Centered row with an icon and a label, optionally with a button at the right
 * edge.
 */
public final class MenuItem implements ButtonListener {

	private static final LogTag tag = Log2.newTag(MenuItem.class, -1805384005);

	private static final float padding = LayoutUtil.minSidePercent(0.999f);
	private static final float margin = 2 * padding;
	private final Font font = GraphicsEngine.getInstance().createBoldFont(LayoutUtil.maxSidePercent(3.99f));
	private final Surface icon;
	private final String label;
	/**
	 * Null unless the constructor was asked for a search button; every use checks for null.
	 */
	private Button searchButton;

	private final ClickListener listener;

	protected MenuItem(final int iconId, final int labelId, final boolean withSearch, final ClickListener listener) {
		this.icon = Images.getImage(iconId);
		this.label = Strings.getString(labelId);
		if (withSearch) {
			searchButton = new Button(Images.getImage(Images.searchImage), Images.getImage(Images.searchPressedImage),
					"not used", this);
			// Hidden right after creation, and nothing in this class makes it visible again.
			searchButton.setVisible(false);
		}
		this.listener = listener;
	}

	protected void onEnter() {
	}

	protected void update() {
		if (searchButton != null) {
			searchButton.update();
		}
	}

	protected boolean handleTouch(final TouchEvent event) {
		return (searchButton != null) && searchButton.handleTouch(event);
	}

	protected void draw(final RenderTarget target) {
		LayoutUtil.drawDivider(target, 0.0f);
		Drawer drawer = target.getDrawer();
		com.a.ui.engine.Theme theme = ThemeManager.getInstance().getTheme();
		float height = LayoutUtil.defaultLineHeight();

		// The icon is a square as tall as the row minus a margin on each side, and the group is
		// icon plus margin plus label. Example: a 100-pixel row with a 10-pixel margin gives an
		// 80-pixel icon, and a 200-pixel label makes a 290-pixel group centered on the canvas.
		float contentHeight = height - 2 * margin;
		float grandWidth = margin + contentHeight + drawer.measureText(label, font);
		float startX = (target.getCanvasWidth() - grandWidth) / 2.0f;

		drawer.drawSurfaceScaled(icon, startX, (height - contentHeight) / 2.0f, contentHeight, contentHeight);

		startX += margin + contentHeight;
		float startY = (height - drawer.measureText(font)) / 2.0f;
		drawer.drawText(label, startX, startY, theme.getBannerTextColor(), font, Alignment.LEFT,
				VerticalAlignment.TOP);

		if (searchButton != null) {
			// Right-aligned, padding away from the edge, and centered vertically in the row.
			startX = target.getCanvasWidth() - searchButton.measureWidth(drawer, false) - padding;
			startY = (height - searchButton.measureHeight(drawer)) / 2.0f;
			searchButton.draw(drawer, startX, startY, false);
		}
	}

	@Override
	public void onPressed(final Button button) {
		// Only the owned button triggers the listener, and a null listener is skipped.
		if ((button == searchButton) && (listener != null)) {
			listener.onClick();
		}
	}

	public float getHeight() {
		return LayoutUtil.defaultLineHeight();
	}
	
}
