/*
 * Holds the one current theme for the program. It starts as a NullTheme until setTheme replaces
 * it, and a null passed in is stored as given.
 */
package com.a.ui.engine;

import com.util.Log2;
import com.util.LogTag;

public final class ThemeManager {

	private static final LogTag log = Log2.newTag(ThemeManager.class, 0x4930EB3B);
	private static final ThemeManager instance = new ThemeManager();

	public static final ThemeManager getInstance() {
		return instance;
	}

	private Theme theme = new NullTheme();

	private ThemeManager() {
	}

	public void setTheme(Theme t) {
		theme = t;
	}

	public Theme getTheme() {
		return theme;
	}

}
