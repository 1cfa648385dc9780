package com.game.ui;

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
		reportError(messageId, false);
	}

	/**
	 * With goBack, closing the popup acts as the back key on the current screen.
	 */
	protected void reportError(int messageId, boolean goBack) {
		TextScreen popup = TextScreen.getInstance();
		popup.setAutoClose(goBack);
		popup.show(Strings.getString(41), Strings.getString(messageId));
	}
}
