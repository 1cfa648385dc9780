/*
 * Notified by MenuButton.checkTimeout once a press has lasted over 99 ms.
 */
package com.a.ui.engine;

public interface TimeoutListener {
	public void onTimeout();
}
