/*
 * Answers 0 for every colour getter, so code that reads the current theme gets a value before a
 * real theme is installed; ThemeManager starts out holding one. No state is kept.
 */
package com.a.ui.engine;

import com.util.Log2;
import com.util.LogTag;

public final class NullTheme implements Theme {

	private static final LogTag log = Log2.newTag(NullTheme.class, 0xFA5BE152);

	public int getPrimaryColor() {
		return 0;
	}

	public int getSecondaryColor() {
		return 0;
	}

	public int getAccentColor() {
		return 0;
	}

	public int getSelectionColor() {
		return 0;
	}

	public int getSuccessColor() {
		return 0;
	}

	@Override
	public int getTextColor() {
		return 0;
	}

	public int getFrameColor() {
		return 0;
	}

	public int getEdgeColor() {
		return 0;
	}

	public int getFillColor() {
		return 0;
	}

	public int getLabelColor() {
		return 0;
	}

	@Override
	public int getHighlightColor() {
		// MenuButton's pressed overlay therefore uses the same 0 as its button fill.
		return 0;
	}

	@Override
	public int getBackgroundColor() {
		return 0;
	}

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

	public int getErrorColor() {
		return 0;
	}

	@Override
	public int getOverlayColor() {
		return 0;
	}

	@Override
	public int getBorderColor() {
		// With border and divider also 0, MenuButton's three outlines come out in the same value
		// as its fill.
		return 0;
	}

	@Override
	public int getScrimColor() {
		return 0;
	}

	@Override
	public int getButtonTextColor() {
		return 0;
	}

	@Override
	public int getButtonColor() {
		return 0;
	}

	@Override
	public int getDividerColor() {
		return 0;
	}

	@Override
	public int getHintColor() {
		return 0;
	}

	@Override
	public int getBannerTextColor() {
		return 0;
	}

	@Override
	public int getNormalColor() {
		return 0;
	}

	@Override
	public int getPressedColor() {
		return 0;
	}

	@Override
	public int getFocusColor() {
		return 0;
	}

}
