/*
 * Singleton two-option popup. open stores a title key, a body key and two option keys, sets the
 * option labels and clears the cached body lines; the popup then draws the title bar and the
 * centered, wrapped body. When an option is picked, its label is matched back to its key and the
 * listener receives the title key and that option key, so open must run before the popup is used.
 */
package com.game.ui;

public final class ChoiceDialog extends com.a.ui.engine.Popup {

	private static final com.util.LogTag classId = com.util.Log2.newTag(ChoiceDialog.class, 0xF15FF446);

	private static final ChoiceDialog instance = new ChoiceDialog();

	protected static final ChoiceDialog getInstance() {
		return (instance);
	}

	private static final com.ui.render.Font wrapFont = com.game.ui.Theme.getSmallFont();
	private static final int textColor = com.a.ui.engine.ThemeManager.getInstance().getTheme().getTextColor();

	private ChoiceListener listener;

	/**
	 * String keys resolved through Strings on each use, not stored text.
	 */
	private int titleKey, bodyKey, firstOptionKey, secondOptionKey;

	private String[] wrappedLines;

	private ChoiceDialog() {
	}

	protected final com.a.ui.engine.Popup open(int title, int body, int firstOption, int secondOption, ChoiceListener listener) {
		titleKey = title;
		bodyKey = body;
		firstOptionKey = firstOption;
		secondOptionKey = secondOption;
		setOptions(new String[]{
			com.game.ui.Strings.getString(firstOption), com.game.ui.Strings.getString(secondOption)
		});
		this.listener = listener;
		// Forces the next render or measure to rewrap the new body.
		wrappedLines = null;
		return this;
	}

	@Override
	public final void onMessageChosen(String option) {
		// A label matching neither option does nothing; if both keys give the same label, the
		// first one wins.
		if (com.util.StringUtil.equalsNullSafe(option, com.game.ui.Strings.getString(firstOptionKey))) {
			listener.onChoice(titleKey, firstOptionKey);
		} else if (com.util.StringUtil.equalsNullSafe(option, com.game.ui.Strings.getString(secondOptionKey))) {
			listener.onChoice(titleKey, secondOptionKey);
		}
	}

	private String[] wrapBody(com.ui.render.RenderTarget canvas) {
		if (wrappedLines == null) {
			// The body is split on newlines first, then each part is wrapped to the canvas width;
			// the result stays cached until the next open.
			wrappedLines = com.util.StringUtil.split(com.game.ui.Strings.getString(bodyKey), "\n", true);
			wrappedLines = com.util.StringUtil.wrap(wrappedLines, canvas.getDrawer(), wrapFont, canvas.getCanvasWidth());
		}
		return (wrappedLines);
	}

	@Override
	public final void renderContent(com.ui.render.RenderTarget canvas, float y) {
		com.ui.render.Drawer g2 = canvas.getDrawer();
		float w = canvas.getCanvasWidth();

		if (wrappedLines == null) {
			wrappedLines = wrapBody(canvas);
		}

		y = drawTitleBar(canvas, y, com.game.ui.Strings.getString(titleKey));

		float x = 0.5f * w;
		float ty = y + 2f * getMargin();
		for (String line : wrappedLines) {
			g2.drawText(line, x, ty, textColor, wrapFont, com.ui.render.Alignment.CENTER, com.ui.render.VerticalAlignment.TOP);
			// Each line advances by the font height plus one unit, the same step measureHeight
			// multiplies by the line count.
			y = ty + g2.measureText(wrapFont);
			ty = y + getUnit();
		}
	}

	@Override
	protected final float measureHeight(com.ui.render.RenderTarget canvas) {
		com.ui.render.Drawer g2 = canvas.getDrawer();
		// Title row and margins, then one step per wrapped line, then the option area from
		// measureContent.
		float h = measureRowHeight(g2) + 2f * getMargin();
		h += (g2.measureText(wrapFont) + getUnit()) * wrapBody(canvas).length;
		h += 2f * getMargin();
		h += getMargin();
		h += measureContent(g2);
		return h;
	}

}
