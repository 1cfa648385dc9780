/*
 * One line of the Sounds log, with its dot count, ping text and color.
 */
package com.game.ui;

final class Entry {

	String text;
	String pingText;
	int count;
	int color;
	final Sounds log;

	Entry(Sounds popup, String message) {
		this.log = popup;
		text = message;
	}
}
