/*
 * Receives the index of an option confirmed or set in an OptionPicker.
 */
package com.game.ui;

public interface OptionListener {
	void onIndexChanged(final int i);
}
