/*
 * Draws single frames of a SpriteSheet at any size: the frame is drawn into a private buffer one
 * frame in size, and the buffer is then scaled onto the target.
 */
package com.a.ui.engine;

import com.ui.render.BannerModuleView;
import com.ui.render.Drawer;
import com.util.Log2;
import com.util.LogTag;

public final class Sprite {

	private static final LogTag log = Log2.newTag(Sprite.class, 0x621495E4);
	private final BannerModuleView texture;
	private final SpriteSheet sheet;

	public Sprite(SpriteSheet sheet) {
		this.sheet = sheet;
		texture = GraphicsEngine.getInstance().createBuffer(sheet.frameWidth, sheet.frameHeight);
	}

	public float getAspectRatio() {
		// The cast avoids integer division, so 48 by 32 gives 1.5.
		return (float) (sheet.frameWidth) / sheet.frameHeight;
	}

	public void draw(Drawer drawer, float x, float y, float width, float height, int column, int row) {
		texture.setAlpha(0);
		sheet.drawFrame(texture.getDrawer(), 0, 0, column, row);

		drawer.drawSurfaceScaled(texture, x, y, width, height);
	}

}
