/*
 * Draws a delayed, looping hint. Once more than 1666 ms have passed since the last reset, each
 * draw call renders the current sprite frame into a shared off-screen buffer and scales it above
 * the given point. It then draws the arrow icon below and to the right of that point, shifted by a
 * bobbing offset. Frame stepping follows wall-clock time, but the bob moves once per draw call, so
 * its speed follows the frame rate. The sheet, the buffer and the sizes are static and shared by
 * all instances.
 */
package com.game.ui;

import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.SpriteSheet;
import com.ui.render.BannerModuleView;
import com.ui.render.Drawer;
import com.ui.render.Surface;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;

/**
 * Animated hint shown after a short delay: a sprite cycling back and forth
 * through its frames and a bobbing arrow icon.
 */
public final class AnimatedLogo {

	private static final LogTag tag = Log2.newTag(AnimatedLogo.class, -1103780316);

	private static final SpriteSheet spriteSheet = new SpriteSheet(Images.getImage(Images.suggestionImage), 3);
	private static final BannerModuleView banner = GraphicsEngine.getInstance().createBuffer(spriteSheet.frameWidth,
			spriteSheet.frameHeight);

	private static final Surface icon = Images.getImage(Images.arrowImage);
	private static final float iconSize = LayoutUtil.minSidePercent(9.666f);
	/**
	 * Height that keeps the buffer's aspect ratio when it is drawn iconSize wide.
	 */
	private static final float frameSize = LayoutUtil.fitHeight(banner, iconSize);

	private int frame;
	private int direction;
	private float offset;
	private int offsetDirection;

	private long startTime;
	private long lastFrameTime;

	public AnimatedLogo() {
		reset();
	}

	/**
	 * Restarts the delay and the animation. lastFrameTime is left unchanged, so the first frame
	 * step after the delay can happen at once.
	 */
	public void reset() {
		startTime = System.currentTimeMillis();
		frame = 0;
		direction = 1;
		offset = 0.0f;
		offsetDirection = 1;
	}

	public void draw(final Drawer drawer, final float x, final float y, final float size) {
		long now = System.currentTimeMillis();
		if (now - startTime > 1666) {
			banner.setAlpha(0);
			spriteSheet.drawFrame(banner.getDrawer(), 0, 0, frame);
			drawer.drawSurfaceScaled(banner, x + 0.099f * size, y - 0.099f * size - frameSize, iconSize, frameSize);
			// Steps the frame every 333 ms and bounces between the ends. With three columns the
			// frames run 0, 1, 2, 1, 0, 1, and direction flips on reaching 0 or columns - 1.
			if (now - lastFrameTime > 333) {
				lastFrameTime = now;
				frame += direction;
				if ((frame == 0) || (frame == spriteSheet.columns - 1)) {
					direction *= -1;
				}
			}
			float _x = x + 0.1f * size + offset;
			float _y = y + 0.1f * size + offset;
			float width = LayoutUtil.minSidePercent(9.999f);
			float height = LayoutUtil.fitHeight(icon, width);
			drawer.drawSurfaceScaled(icon, _x, _y, width, height);

			float desired = LayoutUtil.minSidePercent(0.999f);
			// Bounces the offset between 0 and the desired limit, clamping before each step. The
			// offset can pass either end by at most one step before it is pulled back.
			if (offset >= desired) {
				offset = desired;
				offsetDirection = -1;
			} else if (offset <= 0) {
				offset = 0;
				offsetDirection = 1;
			}
			offset += offsetDirection * LayoutUtil.minSidePercent(0.0999f);
		}
	}
	
}
