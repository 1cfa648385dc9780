/*
 * Moves one particle in a straight line from its start point, drawn as a circle that shrinks as it
 * travels. Each advance call draws the particle at its current position, steps it by speed along
 * its heading, and reports when the distance covered has passed the range, so the owning field can
 * drop it.
 */
package com.game.ui;

import com.ui.render.Drawer;

// Projectile is a single particle moving along a straight trajectory.

final class Projectile {

	final ParticleField owner; // the parent particle cloud that spawned this trajectory

	private final float startX, startY, range; // 'range' is distance from initial position to terminal position
	private float x, y; // pixel position projectile
	private float speed; // pixel speed of projectile
	private float heading; // direction of travel in degrees

	public Projectile(final ParticleField owner, float x, float y, float speed, float heading, float range) {
		this.owner = owner;
		startX = x;
		startY = y;
		this.range = range;

		this.x = x;
		this.y = y;
		this.speed = speed;
		this.heading = heading;
	}

	// Draws the projectile and moves it one step; returns true once it has passed its range.
	public boolean advance(Drawer drawer, int color) {

		float deltaX = x - startX;
		float deltaY = y - startY;
		float progress = (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		// Halfway through the range percentOf gives about 50, so the radius is particleScale * 50;
		// beyond the range it clamps to 100 and the size becomes 0.
		float percent = 100 - percentOf(range, progress); // shrinks as progress approaches range
		float size = ParticleField.particleScale * percent;

		drawer.fillCircle(x, y, size, color);

		// calculate new coordinates from speed, heading, and current coordinate
		final double radian = Math.toRadians(heading);
		x = (float)(x + (speed * Math.sin(radian))); // X
		y = (float)(y + (speed * Math.cos(radian))); // Y

		// The test uses the distance from before this step, so the call that returns true has just
		// drawn the particle at size 0.
		return progress > range;
	}

	private float percentOf(float whole, float i) {
		float min = 0.0f, max = 100.0f;
		return Math.min(max, Math.max(min, 99.99f * i / whole));
	}
}
