/*
 * Gives ListMenu its item count, its labels and the Sprite that draws each icon.
 */
package com.a.ui.engine;

public interface ListModel {
	String getLabel(int index);

	int getCount();

	Sprite getStyle();
}
