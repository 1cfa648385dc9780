/*
 * Each getter takes no argument and returns one colour as a plain int, so a theme is a fixed set
 * of sixteen colours.
 */
package com.a.ui.engine;

/**
 * The colours that buttons, popups and lists draw with; ThemeManager hands out the current one.
 */
public interface Theme {

	int getTextColor();

	int getHighlightColor();

	int getOverlayColor();

	int getDisabledColor();

	int getBorderColor();

	int getShadowColor();

	int getScrimColor();

	int getBackgroundColor();

	int getButtonTextColor();

	int getButtonColor();

	int getDividerColor();

	int getHintColor();

	int getBannerTextColor();

	int getNormalColor();

	int getPressedColor();

	int getFocusColor();

}
