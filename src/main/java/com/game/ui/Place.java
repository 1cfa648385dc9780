/*
 * One board point at a column and row, owned by nobody (-1) or by player 0 or 1. draw and
 * drawEmpty turn the grid position into screen coordinates and keep them, and the hit tests
 * compare touches against those stored coordinates, so a place responds only after it has been
 * drawn. All places share one Oscillator for their pulsing size, advanced by updatePulse.
 */
package com.game.ui;

public final class Place {

	private static final com.util.LogTag classId = com.util.Log2.newTag(Place.class, 0x499E8E7);

	private static final com.ui.render.Surface emptyIcon = Images.getImage(Images.grayImage);

	private static final com.ui.render.Surface firstIcon = Images.getImage(Images.greenImage);

	private static final com.ui.render.Surface secondIcon = Images.getImage(Images.blueImage);

	/**
	 * Indexed by owner or player, like icons, so those values must be 0 or 1.
	 */
	private static final int[] teamColors = {
		-1718369785, -1725323049
	};

	private static final com.ui.render.Surface[] icons = {
		firstIcon, secondIcon
	};

	public static final float radius = com.util.LayoutUtil.minSidePercent(3.666f);

	private float screenX, screenY;

	private final int col, row;

	/**
	 * -1 means empty; getIcon and getColor use any other value as an index into the two-entry
	 * arrays.
	 */
	private int owner = -1;

	private static final float spacing = com.util.LayoutUtil.minSidePercent(0.777f);

	private static final float offset = -com.util.LayoutUtil.minSidePercent(0.333f);
	private static final float step = com.util.LayoutUtil.minSidePercent(0.233f);

	/**
	 * One oscillator is shared by every place, so all of them pulse in step. updatePulse advances
	 * it and should run once per frame. It moves between radius plus offset and radius plus
	 * spacing.
	 */
	private static final Oscillator pulse = new Oscillator(radius, spacing, offset, step);

	/**
	 * Touches count within the radius plus 1.33 spacings of the stored center.
	 */
	private static final float hitRadius = radius + spacing * 1.33f;

	protected Place(int col, int row) {
		this.col = col;
		this.row = row;
	}

	protected final int getCol() {
		return (col);
	}

	protected final int getRow() {
		return (row);
	}

	protected final float getScreenX() {
		return (screenX);
	}

	protected final float getScreenY() {
		return (screenY);
	}

	protected final void draw(com.ui.render.Drawer g2, float originX, float originY, float cellSize,
							  boolean emphasized, boolean highlighted, int player, int customColor) {
		screenX = toScreenX(originX, cellSize);
		screenY = toScreenY(originY, cellSize);
		com.ui.render.Surface icon = getIcon();
		float radiusValue = radius;
		// Owned, highlighted places scale with the pulse; all others use a fixed diameter of twice
		// the radius.
		if (highlighted && !isEmpty()) {
			float pulseSize = pulse.getPosition(true) * 2.3333f;
			Theme.drawIconCentered(g2, icon, screenX, screenY, pulseSize, pulseSize);
		} else {
			Theme.drawIconCentered(g2, icon, screenX, screenY, 2f * radiusValue, 2f * radiusValue);
		}
		// Four rings of radius i * 0.999 plus the pulse value for i from 2 to 5, in the team color
		// unless customColor is other than -1.
		if (emphasized && (player > -1)) {
			float pulseValue = pulse.getPosition(true);
			int color = customColor == -1 ? teamColors[player] : customColor;
			for (int i = 2; i < 6; i++) {
				float r = (float) i * 0.999f + pulseValue;
				g2.strokeCircle(screenX, screenY, r, color);
			}
		}
	}

	protected final void drawEmpty(com.ui.render.Drawer g2, float originX, float originY, float cellSize) {
		screenX = toScreenX(originX, cellSize);
		screenY = toScreenY(originY, cellSize);
		float r = radius;
		int color = -8355712;
		g2.fillCircle(screenX, screenY, r, color);
	}

	protected final com.ui.render.Surface getIcon() {
		if (owner == -1) {
			return (emptyIcon);
		}
		return (icons[owner]);
	}

	protected final int getColor() {
		if (isEmpty())
			return -8355712;
		return teamColors[owner];
	}

	protected final boolean isEmpty() {
		return (owner == -1);
	}

	protected final void clear() {
		owner = -1;
	}

	protected final int getOwner() {
		return (owner);
	}

	protected static final void updatePulse() {
		pulse.update();
	}

	protected final float toScreenX(float margin, float cell) {
		// For example, margin 10, cell 40 and column 3 give 130.
		return (margin + (float) col * cell);
	}

	protected final float toScreenY(float margin, float cell) {
		return (margin + (float) row * cell);
	}

	protected static final com.ui.render.Surface iconFor(int owner) {
		// Unlike getIcon, an empty owner gives null here rather than emptyIcon.
		return (owner == -1) ? null : icons[owner];
	}

	protected final void setOwner(int owner) {
		this.owner = owner;
	}

	protected final boolean isOwnedBy(int owner) {
		return (this.owner == owner);
	}

	protected final boolean isNear(int x, int y) {
		// Uses the coordinates saved by the last draw; before any draw they are 0.
		return com.util.MathUtil.distance(x, y, screenX, screenY) < hitRadius;
	}

	protected final boolean isNearX(int x) {
		// Checks one axis only, so any y matches while x is within hitRadius.
		return com.util.MathUtil.absDifference(x, screenX) < hitRadius;
	}

	protected final boolean isNearY(int y) {
		return com.util.MathUtil.absDifference(y, screenY) < hitRadius;
	}

	@Override
	public final String toString() {
		return ("Place(" + col + ", " + row + ")");
	}
}
