/*
 * Supplies the sprite and per-index label text that MenuButton draws.
 */
package com.a.ui.engine;

public interface ItemProvider {
	public Sprite getSprite();

	public String getLabel(int i);
}
