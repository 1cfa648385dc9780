/*
 * Draws a bordered single-line text box and opens the platform text input when a touch is held on
 * it. Each draw records the box bounds. onTouch tests touches against those bounds and stamps the
 * time of the first hit. checkHoldDelay must be polled, and it opens editing once that stamp is
 * over 99 ms old. Edited text returns through setText, which notifies the listener only when the
 * text really changes.
 */
package com.a.ui.engine;

import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.VerticalAlignment;
import com.util.Callback;
import com.util.Log2;
import com.util.LogTag;
import com.util.LayoutUtil;
import com.util.StringUtil;

/**
 * Simple text field
 * 
 */
public final class TextField {
	private static final LogTag log = Log2.newTag(TextField.class, 1334365614);
	private final Font font = GraphicsEngine.getInstance().createFont(LayoutUtil.maxSidePercent(2.99f));
	private String text = "";
	private final String hint, title;
	private float right, left, top, bottom; // bounds of the last draw, used for hit testing
	private long hoverStart; // touch time, pending until the hold delay has passed
	private TextChangeListener listener;

	public TextField(String title, String hint) {
		this.title = title;
		this.hint = hint != null ? hint : "";
	}

	public void setText(String text) {
		if (text == null)
			text = "";
		// The check runs after null becomes empty, so setting null on an empty field notifies
		// nobody, and repeating the same value notifies only once.
		if (!this.text.equals(text)) {
			this.text = text;
			if (listener != null)
				listener.textChanged(this);
		}
	}

	public String getText() {
		return text;
	}

	/**
	 * Opens the text input once the hold delay since the touch has passed
	 */
	public void checkHoldDelay() {
		// Setting -1 before editing keeps later polls from reopening the input. The next touch
		// inside the box restarts the timer, because onTouch accepts any stamp below 1.
		if (hoverStart > 0 && System.currentTimeMillis() - hoverStart > 99) {
			hoverStart = -1;
			editText();
		}
	}

	public final void editText() {
		GraphicsEngine.getInstance().showTextInput(title, text, new Callback() {
			@Override
			public void call(Object o, Object result) {
				setText((String) result);
			}
		});
	}

	public void draw(RenderTarget target, float x, float y, float w, float h) {
		float thickness = 2f;
		// y is the vertical centre: for y = 100 and h = 40 the box spans 80 to 120, and these
		// bounds feed onTouch.
		top = y - h * .5f;
		right = x + w;
		left = x;
		bottom = top + h;

		// box
		Drawer r = target.getDrawer();
		Theme theme = ThemeManager.getInstance().getTheme();
		r.fillRect(x, top, w, h, theme.getBackgroundColor());
		r.drawRectColor(x, top, w, h, theme.getBorderColor()); // border
		r.drawRectColor(x + 1, top + 1, w - 2f, h - 2f, theme.getBorderColor());
		r.drawRectColor(x + thickness, top + thickness, w - thickness * 2f, h - thickness * 2f, theme.getShadowColor()); // inner border
		r.setClip(x + thickness, top + thickness, w - thickness * 2f, h - thickness * 2f); // contour

		// label
		float textIndent = LayoutUtil.maxSidePercent(1.33f);
		// A blank text shows the hint in the hint colour instead.
		if (StringUtil.isBlank(text))
			r.drawText(hint, x + textIndent, y, theme.getHintColor(), font, Alignment.LEFT, VerticalAlignment.CENTER);
		else
			r.drawText(text, x + textIndent, y, theme.getTextColor(), font, Alignment.LEFT, VerticalAlignment.CENTER);
		r.resetClip();

		// hover
		if (hoverStart > 0)
			r.fillRect(left, top, w + 1, h + 1, theme.getHighlightColor());
	}

	public boolean onTouch(TouchEvent e) {
		boolean intersect = false;
		// Bounds are strict and come from the last draw, so before the first draw every bound is 0
		// and every touch misses.
		if (e.getX() > left && e.getX() < right && e.getY() > top && e.getY() < bottom) {
			intersect = true;
			// Only the first touch of a hold sets the stamp, so later moves inside the box do not
			// delay editing.
			if (hoverStart < 1)
				hoverStart = System.currentTimeMillis();
		}
		return intersect;
	}

	public void setListener(TextChangeListener l) {
		listener = l;
	}
}
