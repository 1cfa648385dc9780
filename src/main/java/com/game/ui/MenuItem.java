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
	private Button checkbox;

	private final ClickListener listener;

	protected MenuItem(final int i, final int s, final boolean control, final ClickListener listener) {
		this.icon = Images.getImage(i);
		this.label = Strings.getString(s);
		if (control) {
			checkbox = new Button(Images.getImage(Images.searchImage), Images.getImage(Images.searchPressedImage),
					"not used", this);
			checkbox.setVisible(false);
		}
		this.listener = listener;
	}

	protected void onEnter() {
	}

	protected void update() {
		if (checkbox != null) {
			checkbox.update();
		}
	}

	protected boolean handleTouch(final TouchEvent event) {
		return (checkbox != null) && checkbox.handleTouch(event);
	}

	protected void draw(final RenderTarget target) {
		LayoutUtil.drawDivider(target, 0.0f);
		Drawer drawer = target.getDrawer();
		com.a.ui.engine.Theme theme = ThemeManager.getInstance().getTheme();
		float height = LayoutUtil.defaultLineHeight();

		float contentHeight = height - 2 * margin;
		float grandWidth = margin + contentHeight + drawer.measureText(label, font);
		float startX = (target.getCanvasWidth() - grandWidth) / 2.0f;

		drawer.drawSurfaceScaled(icon, startX, (height - contentHeight) / 2.0f, contentHeight, contentHeight);

		startX += margin + contentHeight;
		float startY = (height - drawer.measureText(font)) / 2.0f;
		drawer.drawText(label, startX, startY, theme.getBannerTextColor(), font, Alignment.LEFT,
				VerticalAlignment.TOP);

		if (checkbox != null) {
			startX = target.getCanvasWidth() - checkbox.measureWidth(drawer, false) - padding;
			startY = (height - checkbox.measureHeight(drawer)) / 2.0f;
			checkbox.draw(drawer, startX, startY, false);
		}
	}

	@Override
	public void onPressed(final Button button) {
		if ((button == checkbox) && (listener != null)) {
			listener.onClick();
		}
	}

	public float getHeight() {
		return LayoutUtil.defaultLineHeight();
	}
	
}
