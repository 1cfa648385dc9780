/*
 * Splits one image into a grid of equal frames and draws a chosen frame by clipping to it and
 * offsetting the whole image.
 */
package com.a.ui.engine;

import com.ui.render.Drawer;
import com.ui.render.Surface;
import com.util.Log2;
import com.util.LogTag;

public final class SpriteSheet {

	private static final LogTag log = Log2.newTag(SpriteSheet.class, 0x4AE38884);
	public final Surface image;
	public final int columns;
	public final int frameWidth, frameHeight;

	public SpriteSheet(Surface surface, int columns) {
		this(surface, columns, 1);
	}

	public SpriteSheet(Surface surface, int columns, int rows) {
		image = surface;
		this.columns = columns;
		// Frame size drops any remainder, so 100 wide over 3 columns gives 33; an image with no
		// width or height gets 1.
		if (surface.getWidth() < 1)
			frameWidth = 1;
		else
			frameWidth = surface.getWidth() / columns;
		if (surface.getHeight() < 1)
			frameHeight = 1;
		else
			frameHeight = surface.getHeight() / rows;
	}

	public void drawFrame(Drawer drawer, int x, int y, int column, int row) {
		drawer.setClip(x, y, frameWidth, frameHeight);
		// With frameWidth 32, column 2 draws the image 64 to the left so that frame lands at x;
		// the clip stays set afterwards.
		drawer.drawSurface(image, x - (frameWidth * column), y - (frameHeight * row));
	}

	public void drawFrame(Drawer drawer, int x, int y, int column) {
		drawer.setClip(x, y, frameWidth, frameHeight);
		drawer.drawSurface(image, x - (frameWidth * column), y);
	}

}
