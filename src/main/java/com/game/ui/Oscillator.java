/*
 * Moves a value back and forth between origin plus min and origin plus max, reversing at each
 * bound; reset returns it to origin moving upward.
 */
package com.game.ui;

public final class Oscillator {

	private static final com.util.LogTag classId = com.util.Log2.newTag(Oscillator.class, 0x8F27439D);

	private float origin, min, max;
	private float position;
	private float speed;
	private long lastUpdateTime;

	public Oscillator(float origin, float max, float min, float speed) {
		this.origin = origin;
		this.max = origin + max;
		this.min = origin + min;
		this.speed = speed;
		this.position = this.origin;
	}

	protected final void reset() {
		position = origin;
		if (speed < 0f) {
			speed *= -1f;
		}
	}

	protected final void update() {
		// scale the step by the time passed since the last update
		float fpsAdjustment = speed;
		long now = System.currentTimeMillis();
		if (lastUpdateTime != 0L) {
			float elapsed = now - lastUpdateTime;
			// Steps after the first scale with elapsed time: 186.66 ms since the last update moves
			// twice the speed.
			fpsAdjustment = (float) (fpsAdjustment * (elapsed / 93.33));
		}
		lastUpdateTime = now;
		position += fpsAdjustment;
		if (position >= max) {
			position = max;
			speed *= -1f;
		} else if (position <= min) {
			position = min;
			speed *= -1f;
		}
	}

	/**
	 * false gives the fixed origin.
	 */
	protected final float getPosition(boolean animated) {
		return animated ? position : origin;
	}

	protected final float getSpeed() {
		return (speed);
	}
}
