package com.a.ui.engine;

import com.util.Log2;
import com.util.LogTag;

/**
 * The default theme until setTheme is called. Every colour is 0, so buttons, popups and the popup
 * backdrop all draw with 0.
 */
public final class NullTheme implements Theme {

	private static final LogTag log = Log2.newTag(NullTheme.class, 0xFA5BE152);

	@Override
	public int getPrimaryColor() {
		return 0;
	}

	@Override
	public int getSecondaryColor() {
		return 0;
	}

	@Override
	public int getAccentColor() {
		return 0;
	}

	@Override
	public int getSelectionColor() {
		return 0;
	}

	@Override
	public int getSuccessColor() {
		return 0;
	}

	@Override
	public int getTextColor() {
		return 0;
	}

	@Override
	public int getFrameColor() {
		return 0;
	}

	@Override
	public int getEdgeColor() {
		return 0;
	}

	@Override
	public int getFillColor() {
		return 0;
	}

	@Override
	public int getLabelColor() {
		return 0;
	}

	@Override
	public int getHighlightColor() {
		return 0;
	}

	@Override
	public int getBackgroundColor() {
		return 0;
	}

	@Override
	public int getWarningColor() {
		return 0;
	}

	@Override
	public int getShadowColor() {
		return 0;
	}

	@Override
	public int getDisabledColor() {
		return 0;
	}

	@Override
	public int getErrorColor() {
		return 0;
	}

}
