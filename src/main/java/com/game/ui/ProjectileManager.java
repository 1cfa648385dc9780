/*
 * Keeps the list of active particle fields and, on each update, advances every one with the same
 * drawer, dropping those whose advance returns true.
 */
package com.game.ui;

import com.ui.render.Drawer;
import com.util.LogTag;
import com.util.Log2;
import java.util.ArrayList;

// ProjectileManager holds and updates the active particle fields.

public final class ProjectileManager {

	private static final LogTag log = Log2.newTag(ProjectileManager.class, -546042850);
	private static final ProjectileManager instance = new ProjectileManager();
	private final ArrayList<ParticleField> projectiles; // active particle fields

	protected static final ProjectileManager getInstance() {
		return instance;
	}

	private ProjectileManager() {
		projectiles = new ArrayList<ParticleField>();
	}

	protected void clear() {
		projectiles.clear();
	}

	protected void add(ParticleField particle) {
		projectiles.add(particle);
	}

	// Returns true if at least one particle is alive.
	public boolean update(Drawer drawer) {
		for (int i = 0; i < projectiles.size(); i++) {
			if (projectiles.get(i).advance(drawer)) {
				// Decrementing i after a removal makes the loop revisit the index that now holds
				// the next field, so none is skipped.
				projectiles.remove(i--); // terminate particle
			}
		}

		// This tells the caller whether further updates are needed.
		return projectiles.size() > 0;
	}

}
