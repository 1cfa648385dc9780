/*
 * Owns its projectiles and removes each one as soon as that projectile's advance reports it done,
 * so the field thins out frame by frame. Every projectile is drawn in the one colour given at
 * construction.
 */
package com.game.ui;

import com.ui.render.Drawer;
import com.util.MathUtil;
import java.util.ArrayList;

/**
 * A burst of projectiles flying out from one point in one colour: a removed piece, or a badge that
 * runs out. advance draws and moves them, and returns true once all have passed their range.
 */
final class ParticleField {

	// Radius of a projectile per percent of its range still ahead; a new one is a third of a place.
	static final float particleScale = Place.radius * 0.003333f;

	private final ArrayList<Projectile> projectiles = new ArrayList<Projectile>();
	private final int color;

	ParticleField(Place place) {
		this(place.getScreenX(), place.getScreenY(), place.getColor());
	}

	ParticleField(float x, float y, int color) {
		this.color = color;
		// Twelve projectiles, one in each 30 degree sector, at one of three speeds.
		for (int i = 0; i < 12; i++) {
			// The last argument sets each projectile's range to two place radii.
			projectiles.add(new Projectile(this, x, y, (1 + MathUtil.randomInt(3)) * Place.radius * 0.0999f,
					i * 30 + MathUtil.randomInt(30), 2 * Place.radius));
		}
	}

	boolean advance(Drawer drawer) {
		for (int i = 0; i < projectiles.size(); i++) {
			if (projectiles.get(i).advance(drawer, color)) {
				// The i-- keeps the index on the element that shifted into the removed slot;
				// removing index 3 of 5 moves the old index 4 to 3, which the next pass then
				// checks.
				projectiles.remove(i--);
			}
		}
		return projectiles.isEmpty();
	}
}
