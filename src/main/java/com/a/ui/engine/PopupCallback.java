/*
 * Carries no data, so an implementer must read any state it needs itself.
 */
package com.a.ui.engine;

/**
 * Runs once a popup has slid out and been hidden.
 */
public interface PopupCallback {

	void onClosed();

}
