/*
 * Receives the text of the message chosen in a message bar.
 */
package com.game.ui;

public interface MessageListener {

    public void onMessageChosen( String text );
}
