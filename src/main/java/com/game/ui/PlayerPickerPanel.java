/*
 * Lets the player choose who moves first, either with an option button labelled with a player's
 * name or by touching one of two portraits drawn side by side. Both paths go through select, which
 * installs a close callback calling GameState.update with state 1 and the chosen turn: 0 for the
 * local player and 1 for the remote one. renderContent records the portrait bounds that onTouch
 * tests, so before the first render both bounds are 0 and no touch matches.
 */
package com.game.ui;

import com.a.ui.engine.PopupCallback;
import com.a.ui.engine.Popup;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Drawer;
import com.ui.render.RenderTarget;
import com.ui.render.Surface;
import com.util.LogTag;
import com.util.Log2;
import com.util.StringUtil;

// PlayerPickerPanel displays two turn picker buttons as a popup.

public final class PlayerPickerPanel extends Popup {

	private static final LogTag log = Log2.newTag(PlayerPickerPanel.class, 1581906064);
	private static final PlayerPickerPanel instance = new PlayerPickerPanel();
	private String localName, remoteName; // player names
	private Surface icon; // for buttons
	private float centerX, minX, maxX; // for buttons

	protected static final PlayerPickerPanel getInstance() {
		return instance;
	}

	private PlayerPickerPanel() {
	}

	/**
	 * The option labels are the local and remote names, and onMessageChosen maps the chosen text
	 * back to a turn, so when the two names are equal the choice always yields 0.
	 */
	protected PlayerPickerPanel init(String playerName, Surface icon) {
		this.remoteName = playerName;
		this.icon = icon;

		// Redefine players as local and remote
		localName = Prefs.getInstance().getName();
		if (StringUtil.isBlank(localName)) {
			localName = Strings.getString(4); // default name
		}

		setOptions(new String[] { localName, playerName });

		return this;
	}

	@Override
	public void onMessageChosen(String message) {
		// Only text equal to remoteName and not equal to localName yields turn 1.
		final int turn = !StringUtil.equalsNullSafe(message, localName) &&
				StringUtil.equalsNullSafe(message, remoteName) ? 1 : 0;
		select(turn);
	}

	private void select(final int turn) {
		// Calling super.setCallback skips the goBack wrapper in setCallback below.
		super.setCallback(new PopupCallback() {
			@Override
			public void onClosed() {
				GameState.getInstance().update(1, turn); // start placing with the chosen player
			}
		});
	}

	@Override
	protected boolean onTouch(TouchEvent e) {
		if (super.onTouch(e)) return true;

		// Test for turn picker buttons

		if (e.matchesType(1) && e.matchesId(0)) {
			float y = e.getY();
			// minX and maxX hold the top and bottom y of the portraits.
			if (y > minX && y < maxX) { // within vertical extents of buttons
				// Any touch right of centre picks the remote player, even one outside the right
				// portrait.
				int turn = e.getX() > centerX ? 1 : 0;
				select(turn);
				return true;
			}
		}

		return false;
	}

	@Override
	public void renderContent(RenderTarget graphics, float y) {
		Drawer drawer = graphics.getDrawer();
		float mark = drawTitleBar(graphics, y, Strings.getString(26));

		// Draw both player icons as buttons

		Surface local = Images.getImage(Images.onlineImage);
		float contentWidth = graphics.getCanvasWidth(); // content pane inner width
		centerX = 0.5f * contentWidth;

		float size = Theme.getIconSize(contentWidth); // calculate icon size below margins
		// With width 300 and size 90 the buffer is 120 * 0.3333, about 40, so each portrait sits
		// about 40 in from its side.
		float slight = ((contentWidth - 2 * size) * 0.3333f); // slight buffer towards center of screen

		minX = mark + 0;
		drawer.drawSurfaceScaled(local, 0 + slight, minX, size, size);
		drawer.drawSurfaceScaled(icon, 0 + contentWidth - slight - size, minX, size, size);

		// for touch support
		float x = 0 + size;
		// Stored for onTouch, which reads it after the frame has been drawn.
		maxX = minX + size;
	}

	@Override
	protected float measureHeight(RenderTarget graphics) {
		Drawer drawer = graphics.getDrawer();
		// The options row plus one icon row with a margin above and below it, matching what
		// renderContent draws.
		return measureRowHeight(drawer) + getMargin() +
				Theme.getIconSize(graphics.getCanvasWidth()) + getMargin() + measureContent(drawer);
	}

	// Retries the current moves before running the given callback.
	@Override
	public void setCallback(final PopupCallback callback) {
		// Wraps the caller's callback so that Moves.goBack runs first; a null callback makes
		// onClosed throw.
		super.setCallback(new PopupCallback() {
			@Override
			public void onClosed() {
				Moves.getInstance().goBack();
				callback.onClosed();
			}
		});
	}

}
