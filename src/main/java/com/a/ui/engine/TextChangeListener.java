/*
 * Receives the field after its text has actually changed.
 */
package com.a.ui.engine;

public interface TextChangeListener {

	void textChanged(TextField tf);
}
