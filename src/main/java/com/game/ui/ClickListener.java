/*
 * Callback that MenuItem invokes when its search button is pressed.
 */
package com.game.ui;

public interface ClickListener {

	void onClick();

}
