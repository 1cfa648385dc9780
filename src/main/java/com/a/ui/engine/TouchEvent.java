/*
 * A touch sample with a fixed type and id, and a position that same-package code can move with
 * setPosition. Listeners branch on matchesId.
 */
package com.a.ui.engine;

import com.util.Log2;
import com.util.LogTag;

public final class TouchEvent {
	private static final LogTag tag = Log2.newTag(TouchEvent.class, -341794284);
	
	private final int type;
	private final int id;
	
	private float x, y;
	
	private TouchEvent(int type, int id, float x, float y) {
		this.type = type;
		this.id = id;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Every event made here has type 1.
	 */
	public static TouchEvent create(int id, float x, float y) {
		return new TouchEvent(1, id, x, y);
	}
	
	protected void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public int getType() { return type; }
	
	public boolean matchesType(int type) {
		return this.type == type;
	}
	
	public float getX() { return x; }
	
	public boolean matchesId(int id) {
		return this.id == id;
	}
	
	public float getY() { return y; }
	
	public int getId() { return id; }
}
