/*
 * Shows one shared end-of-game popup. init fills in the caption, the message, an optional coloured
 * title and an optional points label, based on the winner and the current mode, and picks one or
 * two option buttons. measureHeight and renderContent then stack the title, the wrapped message
 * lines, a centred portrait and the points label in the same order, so the two must change
 * together. The wrapped lines are cached until the next init, and closing through setCallback
 * always runs Moves.goBack before the caller's callback.
 */
package com.game.ui;

import com.a.ui.engine.PopupCallback;
import com.a.ui.engine.Popup;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.LogTag;
import com.util.Log2;
import com.util.StringUtil;

// GameOverPanel displays a modal dialog informing a player the game is over.

public final class GameOverPanel extends Popup {

	private static final LogTag log = Log2.newTag(GameOverPanel.class, 534936646);
	/**
	 * The single shared instance returned by getInstance; init overwrites every display field, so
	 * it must run before each showing.
	 */
	private static final GameOverPanel instance = new GameOverPanel();
	private static final Font font = Theme.getMediumFont();
	private static final Font pointsFont = Theme.getSmallFont();
	private String caption; // primary message
	private String message; // secondary message
	private String[] lines;
	private String pointsText; // label below portrait
	private boolean hasPoints; // practice mode with points
	private String title; // overall winner
	private int titleColor;
	private Surface icon;

	protected static final GameOverPanel getInstance() {
		return instance;
	}

	public GameOverPanel() {
		// Starts with the online image, so a portrait exists even before init replaces it with the
		// one passed in.
		icon = Images.getImage(Images.onlineImage);
	}

	protected void init(int winner, Surface icon) {
		// practice is true whenever the robot player is enabled, and biased is true only for an
		// online game, the one case where points are fetched from GameSync.
		boolean practice = RobotPlayer.getInstance().isEnabled();
		boolean biased = GameState.getInstance().isOnline();
		// This caption index is used when neither practice nor online applies; only the winning
		// branch replaces it.
		int captionIndex = 8;

		message = Strings.getString(9);
		// Clearing the cached lines forces wrapMessage to wrap the new message on the next measure
		// or render.
		lines = null;
		pointsText = null;
		hasPoints = false;
		title = null;
		titleColor = -1;

		// A title and points are only shown in practice mode or in an online game.

		if (practice || biased) {

			// Player 0 is the primary player, as in GameState.otherPlayer; any other winner value
			// takes the opponent branch.
			if (winner == 0) { // you have won
				title = Strings.getString(58);
				titleColor = -16711936;
				captionIndex = 57;
				// The winner gets no secondary message; the title and caption carry the result.
				message = "";

				if (biased) { // display points
					int points = GameSync.getInstance().getPointsWon();
					pointsText = StringUtil.replaceAll(Strings.getString(60),
							"{points}", Integer.toString(points));
					hasPoints = true;
				}

			} else { // opponent has won
				title = Strings.getString(65);
				titleColor = -52429;
				message = Strings.getString(59);
				// The {winnername} placeholder is replaced with the opponent name held by
				// GameState.
				message = StringUtil.replaceAll(message, "{winnername}", GameState.getInstance().getOpponentName());

				if (biased) {
					int points = GameSync.getInstance().getPointsLost();
					pointsText = StringUtil.replaceAll(Strings.getString(61),
							"{points}", Integer.toString(points));
					hasPoints = true;
				}

			}
		}

		caption = Strings.getString(captionIndex);
		this.icon = icon;

		// A second option leading to the high scores appears only when points are shown, and
		// hasPoints also turns on highlighting.
		if (hasPoints) {
			setOptions(new String[] { Strings.getString(62),
					Strings.getString(Strings.Highscores) });
		} else {
			setOptions(new String[] { Strings.getString(62) });
		}

		setUseHighlight(hasPoints);
	}

	@Override
	public void onMessageChosen(String message) {
		// Options are matched by their text, so these strings must equal the ones passed to
		// setOptions in init.
		if (StringUtil.equalsNullSafe(message, Strings.getString(Strings.Highscores))) {
			// Choosing high scores only installs a callback that plays a sound and requests scores
			// on close; because super.setCallback is called directly, the goBack wrapper below is
			// not applied on this path.
			super.setCallback(new PopupCallback() {
				@Override
				public void onClosed() {
					Sounds.getInstance().showKey(34);
					LeaderboardPanel.getInstance().requestScores("0");
				}
			});
		} else if (StringUtil.equalsNullSafe(message, Strings.getString(62))) {
			tryClose();
		}
	}

	@Override
	public void renderContent(RenderTarget graphics, float y) {
		Drawer drawer = graphics.getDrawer();
		// mark is the y coordinate returned by drawTitleBar; every later element is drawn at mark
		// plus the running offset y.
		float mark = drawTitleBar(graphics, y, caption);
		float contentWidth = graphics.getCanvasWidth();
		lines = wrapMessage(graphics);

		// pseudo label
		y = getMargin();
		if (title != null) {
			drawer.drawText(title, 0.5f * contentWidth, mark + y, titleColor, font, Alignment.CENTER, VerticalAlignment.TOP);
			// Each row advances y by the font height plus one margin, the same step that
			// measureHeight adds.
			y = y + drawer.measureText(font) + getMargin();
		}

		for (int i = 0; i < lines.length; i++) {

			drawer.drawText(lines[i], 0.5f * contentWidth, mark + y, -1,
					font, Alignment.CENTER, VerticalAlignment.TOP);

			y = y + drawer.measureText(font) + getMargin();
		}

		// Draw portrait below message
		y += getMargin();
		float size = Theme.getIconSize(contentWidth); // calculate icon size below margins
		// Centres the square portrait: with width 300 and size 100 its left edge is at 100.
		float slight = (0 + contentWidth - size) / 2; // center
		drawer.drawSurfaceScaled(icon, 0 + slight, mark + y, size, size);
		y += size + getMargin();

		// Leave room for text label
		if (pointsText != null) {
			drawer.drawText(pointsText, 0.5f * contentWidth, mark + y, -1,
					pointsFont, Alignment.CENTER, VerticalAlignment.TOP);
			y = y + drawer.measureText(pointsFont) + getMargin();
		}
	}

	private String[] wrapMessage(RenderTarget graphics) {
		// Wraps only when nothing is cached, splitting on newlines first and fitting each piece
		// within the canvas width minus a margin on both sides.
		if (lines == null) {
			lines = StringUtil.wrap(StringUtil.split(message, "\n", true), graphics.getDrawer(), font,
					(graphics.getCanvasWidth() - getMargin() * 2));
		}
		// Guarantees a non-null array, so the draw loop and the height sum see zero lines.
		if (lines == null) {
			lines = new String[0];
		}
		return lines;
	}

	@Override
	protected float measureHeight(RenderTarget graphics) {
		Drawer drawer = graphics.getDrawer();
		// The additions below follow renderContent's layout step for step, plus the options row
		// and one trailing margin.
		float height = measureRowHeight(drawer) + getMargin(); // calculate dialog height below options
		if (title != null) {
			height = height + drawer.measureText(font) + getMargin();
		}
		// With 3 wrapped lines, a font height of 20 and a margin of 5, this adds 3 * 25 + 5 = 80.
		height = height + wrapMessage(graphics).length * (drawer.measureText(font) + getMargin()) +
				getMargin();
		height = height + Theme.getIconSize(graphics.getCanvasWidth()) + getMargin();
		if (pointsText != null) {
			height = height + drawer.measureText(pointsFont) + getMargin();
		}
		height += getMargin();
		return height + measureContent(drawer);
	}

	@Override
	public void setCallback(final PopupCallback callback) {
		// Wraps the caller's callback so that Moves.goBack always runs first; a null callback
		// makes onClosed throw.
		super.setCallback(new PopupCallback() {
			@Override
			public void onClosed() {
				Moves.getInstance().goBack();
				callback.onClosed();
			}
		});
	}

}
