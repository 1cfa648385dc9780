/*
 * Singleton whose methods all end in reportError(int, boolean), which fills the shared TextScreen
 * popup with a fixed title and a message looked up by string id.
 */
package com.game.ui;

import com.a.ui.engine.ScreenManager;

/**
 * Shows the online errors in the TextScreen popup, titled with string 41.
 */
public final class Errors {

	private static final Errors instance = new Errors();

	protected static final Errors getInstance() {
		return instance;
	}

	private Errors() {
	}

	/**
	 * No answer came from the server: string 42.
	 */
	protected void reportNoResponse(boolean goBack) {
		reportError(42, goBack);
	}

	protected void reportError(int messageId) {
		// Plain reports never go back, so closing the popup leaves the user on the current screen.
		reportError(messageId, false);
	}

	/**
	 * With goBack, closing the popup acts as the back key on the current screen, unless that is
	 * the main menu, where back closes the app.
	 */
	protected void reportError(int messageId, boolean goBack) {
		TextScreen popup = TextScreen.getInstance();
		// On the main menu autoClose is false even when goBack is set, so closing the popup there
		// leaves the screen as it is.
		popup.setAutoClose(goBack && !ScreenManager.getInstance().isCurrent(MainMenu.getInstance()));
		popup.show(Strings.getString(41), Strings.getString(messageId));
	}
}
