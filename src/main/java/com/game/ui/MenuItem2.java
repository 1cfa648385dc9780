/*
 * Draws and hit-tests one menu tile made of an icon, a label and a red number badge, with MainMenu
 * supplying the sizes and fonts. draw records the tile's position and the badge centre, and
 * handleTouch and the drop effect later read them. A touch stores its time; while that time is set
 * the icon is drawn raised and larger, and once 333 ms have passed resetPressFeedback clears it
 * and tells the owner about the click. The shown badge count is moved toward the value frame by
 * frame, and a drop from a positive value to below 1 starts a particle effect at the last badge
 * centre.
 */
package com.game.ui;

import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.LayoutUtil;
import com.util.MathUtil;

final class MenuItem2 {

	final MainMenu owner;

	private int iconId;
	private final Font font;
	private boolean pressed;
	private final int labelId;
	private int value;
	private int badgeCount;
	private ParticleField blinkEffect;

	// measured stuff
	private float posX;
	private float posY;
	private float centerX;
	private float centerY;

	private long lastTouchMillis;

	MenuItem2(final MainMenu owner, final int iconId, final int label) {
		this.owner = owner;
		// Badge text is 3.333% of the larger screen side.
		font = GraphicsEngine.getInstance().createFont(LayoutUtil.maxSidePercent(3.333f));
		pressed = false;
		this.iconId = iconId;
		labelId = label;
	}

	final void setIconId(final int id) {
		this.iconId = id;
	}
	
	final void resetPressFeedback() {
        final long duration = 333;
        // A lastTouchMillis of 0 means no press is pending; clearing it before calling the owner
        // makes each touch produce only one click.
        if (lastTouchMillis > 0
                && System.currentTimeMillis() - lastTouchMillis > duration) {
            lastTouchMillis = 0;
            owner.onItemClicked(MenuItem2.this);
        }
    }

	protected int getValue() {
		return value;
	}

	protected void setValue(final int value) {
		setValueAnimated(value, true);
	}

	protected void setValueAnimated(final int value, final boolean animate) {
		// The effect uses the badge centre from the last draw, which is 0,0 if the tile has not
		// been drawn yet.
		if (this.value > 0 && value < 1) {
			blinkEffect = new ParticleField(centerX, centerY, 0xffff0000);
		}
		this.value = value;
		if (!animate) {
			// Without animation the shown count jumps straight to the value; otherwise
			// animateBadge moves it over later frames.
			badgeCount = value;
		}
		owner.saveItemValue(this);
	}

	void setPressed(final boolean pressed) {
		this.pressed = pressed;
	}

	final void draw(final Drawer drawer, final float left, float top) {
		posX = left;
		posY = top;
		final float centerX = left + owner.itemWidth * 0.5f;

		final Surface image = Images.getImage(iconId);

		// draw icon, raised while touched
		final boolean selected = lastTouchMillis > 0;
		float lift = selected ? LayoutUtil.maxSidePercent(0.333f) : 0;
		if (selected) {
			top -= lift;
		}

		// The icon grows from 49.99% to 53.33% of the tile width while selected, and its height
		// keeps the image's aspect ratio.
		final float idealIconSize = owner.itemWidth * (selected ? 0.5333f : 0.4999f);
		float iconHeight = LayoutUtil.fitHeight(image, idealIconSize), left1 = centerX
				- idealIconSize * 0.5f;
		drawer.drawSurfaceScaled(image, left1, top, idealIconSize,
				iconHeight);

		// draw label
		final int textColor = selected ? Theme.getAmber()
				: 0xffbbbbbb;
		final float margin = LayoutUtil.maxSidePercent(1.666f);
		drawer.drawText(Strings.getString(labelId), centerX, top + iconHeight
				+ margin, textColor, owner.textFont, Alignment.CENTER,
				VerticalAlignment.TOP);

		// draw notification badge, if needed
		final float lastCenterX = centerX + idealIconSize * 0.366f;
		final float lastCenterY = top + iconHeight * 0.09999f;
		this.centerX = lastCenterX;
		centerY = lastCenterY;

		animateBadge();

		// Only one overlay is drawn: the badge first, then a running drop effect, then the pressed
		// marker.
		if (badgeCount > 0) {
			final String valueString = Integer.toString(badgeCount);
            final float badgeHeight = 9 + drawer.measureText(font);
            // Width grows with the digit count, measured with "8"; a count of 12 is 14 plus twice
            // the width of "8".
            final float badgeWidth = 14 + drawer.measureText("8", font) * valueString.length();
			final float badgeLeft = this.centerX - badgeWidth * 0.5f;
			final float badgeTop = this.centerY - badgeHeight * 0.5f;
			drawer.fillRect(badgeLeft, badgeTop, badgeWidth, badgeHeight,
					0xffff0000);
			drawer.drawRectColor(badgeLeft, badgeTop, badgeWidth - 1,
                    badgeHeight - 1, 0xffffffff);
			drawer.drawText(valueString, this.centerX, this.centerY, 0xffffffff,
					font, Alignment.CENTER, VerticalAlignment.CENTER);
		} else if (blinkEffect != null) {
			// advance returns true when the effect is finished, and the field is then cleared so
			// the pressed marker can show again.
			boolean isDead = blinkEffect.advance(drawer);
			if (isDead) {
				blinkEffect = null;
			}
		} else if (pressed) {
			// draw the pressed marker
			final float pointerSize = owner.itemWidth * 0.2333f;
			PixelGrid.getInstance().draw(drawer, lastCenterX, lastCenterY,
					pointerSize);
		}
	}

	private void animateBadge() {
		// Passes 9 as the step when moving the shown count toward value.
		badgeCount = (int) MathUtil.moveTowardLong(badgeCount, value, 9L);
	}

	boolean handleTouch(final TouchEvent event) {
		// Bounds are inclusive and use the position from the last draw, so a tile that has never
		// been drawn is tested at 0,0.
		if (event.getX() >= posX && event.getX() <= posX + owner.itemWidth
				&& event.getY() >= posY
				&& event.getY() <= posY + owner.itemHeight) {
			lastTouchMillis = System.currentTimeMillis();
			return true;
		}
		return false;
	}

}
