/*
 * Draws a small 7x7 preview of the board centered on a point. Only cells where Board reports a
 * place are filled. Each draw call first flips one random bit, so the colors flicker over time. A
 * single shared instance keeps the bits between frames.
 */
package com.game.ui;

import com.ui.render.Drawer;
import com.util.Log2;
import com.util.LogTag;
import com.util.MathUtil;

/**
 * Draws a 7x7 grid of the board's places with randomly flickering colors.
 */
public final class PixelGrid {
	private static final LogTag tag = Log2.newTag(PixelGrid.class, -985392486);
	private static final PixelGrid instance = new PixelGrid();
	private final int size = 7;
	/**
	 * For each cell, bit 0 chooses between a colored fill and the plain fill, and bit 1 chooses
	 * between the two colors.
	 */
	private final boolean[][][] cells = new boolean[size][size][2];

	protected static final PixelGrid getInstance() {
		return instance;
	}

	private PixelGrid() {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				for (int k = 0; k < cells[i][j].length; k++) {
					cells[i][j][k] = MathUtil.randomChance();
				}
			}
		}
	}

	private void toggleRandomCell() {
		int i = MathUtil.randomInt(cells.length);
		int j = MathUtil.randomInt(cells[i].length);
		int k = MathUtil.randomInt(cells[i][j].length);
		cells[i][j][k] = !cells[i][j][k];
	}

	protected void draw(final Drawer drawer, final float x, final float y, final float size) {
		toggleRandomCell();
		// The cell pitch is size / 7, but at least 2 pixels, and the square is 7 pitches plus 2
		// wide. Example: size 70 gives a pitch of 10, a 72-pixel square, and 9-pixel cells with
		// 1-pixel gaps.
		float dots = size / this.size;
		if (dots < 2) {
			dots = 2;
		}
		float total = this.size * dots + 2;
		float startX = x - 0.5f * total;
		float startY = y - 0.5f * total;
		drawer.fillRect(startX, startY, total, total, -16777216);
		startX += 2;
		startY += 2;
		for (int i = 0; i < this.size; i++) {
			for (int j = 0; j < this.size; j++) {
				if (Board.getInstance().hasPlaceAt(i, j)) {
					int color = 0xff808080;
					if (cells[i][j][0]) {
						color = cells[i][j][1] ? 0x9993c207 : 0x9929a8d7;
					}
					drawer.fillRect(startX + i * dots, startY + j * dots, dots - 1, dots - 1, color);
				}
			}
		}
		drawer.drawRectColor(startX - 2, startY - 2, total - 1, total - 1, -1);
	}
	
}
