/*
 * Receives EventBus.dispatch calls with the event code, its source and an argument.
 */
package com.a.ui.engine;

public interface EventListener {
	public void onEvent(int type, Object source, Object arg);
}
