/*
 * Keeps one shared popup whose title and body are replaced by show, which then displays it. The
 * body is split on newlines and word-wrapped to the canvas width lazily, on the first render or
 * measure after the content changes. The wrapped lines are reused until the next show.
 */
package com.game.ui;

import com.a.ui.engine.Button;
import com.a.ui.engine.ButtonListener;
import com.a.ui.engine.Popup;
import com.a.ui.engine.PopupCallback;
import com.a.ui.engine.ThemeManager;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.VerticalAlignment;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

/**
 * Popup showing a title and a long, wrapped text.
 */
public final class TextScreen extends Popup implements ButtonListener {

	private static final LogTag tag = Log2.newTag(TextScreen.class, 952405855);

	private static final TextScreen instance = new TextScreen();

	private static final Font font = Theme.getSmallFont();
	private static final int textColor = ThemeManager.getInstance().getTheme().getTextColor();
	private String title;
	private String body;
	/**
	 * Null means the text must be wrapped again. setContent clears it, so new text is never drawn
	 * with old line breaks.
	 */
	private String[] lines;

	protected static final TextScreen getInstance() {
		return instance;
	}

	private TextScreen() {
		super();
		setOptions(new String[] { Strings.getString(1) });
	}

	@Override
	public void onMessageChosen(final String messageText) {
		tryClose();
	}

	/**
	 * Sets contents without showing it.
	 */
	private Popup setContent(final String title, final String body) {
		this.title = title;
		this.body = body;
		lines = null;
		return this;
	}

	/**
	 * Sets the contents and shows the popup.
	 *
	 * @param title
	 *            title of the popup.
	 * @param body
	 *            text to display.
	 */
	protected void show(final String title, final String body) {
		setContent(title, body).show();
	}

	private void wrapLines(final RenderTarget target) {
		// The wrap width comes from the render target passed in, so lines fit the canvas of the
		// first measure or render after a content change.
		lines = StringUtil.split(body, "\n", true);
		lines = StringUtil.wrap(lines, target.getDrawer(), font, target.getCanvasWidth());
	}

	@Override
	public void renderContent(final RenderTarget target, final float elapsedSeconds) {
		Drawer drawer = target.getDrawer();
		float width = target.getCanvasWidth();
		float y = drawTitleBar(target, elapsedSeconds, title);
		float x = 0 + 0.5f * width;
		// measureHeight may run before the first render, so both paths wrap when needed.
		if (lines == null) {
			wrapLines(target);
		}
		for (String line : lines) {
			drawer.drawText(line, x, y, textColor, font, Alignment.CENTER, VerticalAlignment.TOP);
			y += drawer.measureText(font);
		}
	}

	@Override
	protected float measureHeight(final RenderTarget target) {
		Drawer drawer = target.getDrawer();
		float height = measureRowHeight(drawer);
		height += getMargin();
		if (lines == null) {
			wrapLines(target);
		}
		// Adds one text line height per wrapped line, between the title bar and the option area,
		// with a margin on each side.
		height += drawer.measureText(font) * lines.length;
		height += getMargin();
		height += measureContent(drawer);
		return height;
	}

	@Override
	public void onPressed(final Button button) {
		// Pressing a button only installs a callback that does nothing when the popup closes.
		setCallback(new PopupCallback() {

			@Override
			public void onClosed() {
				// do nothing
			}
		});
	}
	
}
