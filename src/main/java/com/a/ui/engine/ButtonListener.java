/*
 * Callback that Button.update invokes once a press delay has passed.
 */
package com.a.ui.engine;

public interface ButtonListener {
	public void onPressed(Button button);
}
