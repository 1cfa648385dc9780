/*
 * Receives a ListMenu's outcome: a dismissal or the index of the chosen item.
 */
package com.a.ui.engine;

public interface ListListener {
	void onDismiss();
	
	public void onSelect(int index);
}
