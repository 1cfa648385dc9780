/*
 * Callback for ChoiceDialog: receives the title key and the chosen option's key.
 */
package com.game.ui;

public interface ChoiceListener {

	public void onChoice(int title, int option);

}
