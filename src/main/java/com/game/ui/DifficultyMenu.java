/*
 * Runs a single shared rating popup. renderContent lays out five rows and records their tops and
 * horizontal range. onTouch maps a press to a row, marks it selected and stores it in Prefs. Once
 * 666 ms have passed, onUpdate attaches a close callback for that row. When the popup closes, the
 * callback opens the store page for the first two rows or composes a feedback mail for the others.
 * Hit-testing depends on bounds written during rendering, so a touch before the first render finds
 * no row.
 */
package com.game.ui;

import com.a.ui.engine.PopupCallback;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.Popup;
import com.a.ui.engine.ThemeManager;
import com.a.ui.engine.TouchEvent;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

/**
 * Star rating popup with choices from 5 down to 1 star. The two best ratings
 * pass the app id to the engine, the others compose a feedback e-mail.
 */
public final class DifficultyMenu extends Popup {

	private static final LogTag tag = Log2.newTag(DifficultyMenu.class, -2088411252);

	private static final DifficultyMenu instance = new DifficultyMenu();

	private static final int textColor = ThemeManager.getInstance().getTheme().getTextColor();
	private static final int dividerColor = ThemeManager.getInstance().getTheme().getDividerColor();
	private static final Font font = Theme.getSmallFont();
	private long pressTime;
	private float minX;
	private float maxX;
	/**
	 * Row drawn with a checkmark; -1 means none. loadSelection fills it from Prefs.
	 */
	int selectedIndex = -1;
	/**
	 * Row that has been pressed but not yet turned into a close callback; -1 when nothing is
	 * waiting.
	 */
	private int pendingIndex = -1;
	/**
	 * Each row pairs an image id with a string id. Row i shows options.length - i stars, so the
	 * rows run from 5 stars down to 1.
	 */
	final int[][] options = { { Images.rate5Image, 72 }, { Images.rate4Image, 73 },
			{ Images.rate3Image, 74 }, { Images.rate2Image, 75 },
			{ Images.rate1Image, 76 }, };

	/**
	 * Top edge of each row's hit area, written by renderContent and read by isInRow.
	 */
	private final float[] itemTops = new float[options.length];
	private final float rowHeight = LayoutUtil.maxSidePercent(6.666f);
	
	protected static final DifficultyMenu getInstance() {
		return instance;
	}

	private DifficultyMenu() {
		setOptions(new String[] { Strings.getString(62) });
	}

	@Override
	public void onMessageChosen(final String messageText) {
		tryClose();
	}

	/**
	 * Returns this so a caller can load the stored rating and show the popup in one chain.
	 */
	protected Popup loadSelection() {
		selectedIndex = Prefs.getInstance().getRate();
		return this;
	}

	@Override
	public void onUpdate() {
		// Waits until no callback is set and 666 ms have passed since the press. pendingIndex is
		// cleared before scheduling, so the same press is not scheduled again.
		if (!hasCallback() && (pendingIndex >= 0) && (System.currentTimeMillis() - pressTime > 666)) {
			final int index = pendingIndex;
			pendingIndex = -1;
			scheduleAction(index);
		}
	}

	private void scheduleAction(final int index) {
		setCallback(new PopupCallback() {

			@Override
			public void onClosed() {
				// Indexes 0 and 1 are the 5-star and 4-star rows.
				if (index < 2) {
					GraphicsEngine.getInstance().openStorePage("hu.example.malom");
				} else {
					final String rate = Strings.getString(options[index][1]);
					final String feedback = Strings.getString(77);
					// The chosen row's text goes into both the subject and the body. The stored
					// user name is appended only when it is not blank.
					String thanks = "Malom is " + rate;
					final String userName = Prefs.getInstance().getName();
					String body = "Hi Developers,\n" +
							"I think " + thanks + "\n" +
							"because ...\n\n" +
							"Regards,\n";
					if (!StringUtil.isBlank(userName)) {
						body += userName;
					}
					GraphicsEngine.getInstance().sendMail(feedback, "feedback@developer.example", thanks, body);
				}
			}
		});
	}

	@Override
	protected boolean onTouch(final TouchEvent event) {
		boolean handled = true;
		// Only touches that the base popup leaves unhandled and that match type 1 and id 0 are
		// hit-tested. A miss still sets pendingIndex to -1, which cancels an earlier press that is
		// still waiting.
		if (!super.onTouch(event)) {
			handled = false;
			if (event.matchesType(1) && event.matchesId(0)) {
				pendingIndex = indexAt(event.getX(), event.getY());
				if (pendingIndex >= 0) {
					pressTime = System.currentTimeMillis();
					selectedIndex = pendingIndex;
					Prefs.getInstance().setRate(selectedIndex);
					handled = true;
				}
			}
		}
		return handled;
	}

	private int indexAt(final float x, final float y) {
		int row = -1;
		// x must lie strictly inside the range set by the last render, and the first row whose
		// band contains y wins. Before any render both bounds are 0, so every touch misses.
		if ((x > minX) && (x < maxX)) {
			for (int i = 0; i < itemTops.length; i++) {
				if (isInRow(i, y)) {
					row = i;
					break;
				}
			}
		}
		return row;
	}

	/**
	 * Row i covers y strictly between its own top and the next row's top; the last row has no
	 * lower limit. Example: with tops 100 and 160, y = 130 falls in row 0 and y = 100 falls in no
	 * row.
	 */
	private boolean isInRow(final int i, final float y) {
		boolean inRow = true;
		if (y > itemTops[i]) {
			if ((i != itemTops.length - 1) && (!(y < itemTops[i + 1]))) {
				inRow = false;
			}
		} else {
			inRow = false;
		}
		return inRow;
	}

	@Override
	public void renderContent(final RenderTarget target, final float elapsedSeconds) {
		Drawer drawer = target.getDrawer();
		float y = drawTitleBar(target, elapsedSeconds, Strings.getString(Strings.Rate));
		float width = target.getCanvasWidth();
		minX = 0.0f;
		maxX = width;
		drawer.drawText(Strings.getString(71), width * 0.5f, y, textColor, font, Alignment.CENTER,
				VerticalAlignment.CENTER);
		y += drawer.measureText(font) + getMargin();
		for (int i = 0; i < options.length; i++) {
			// The hit area starts one unit above where the row begins drawing.
			itemTops[i] = y - getUnit();
			y = drawRow(drawer, 0, y, width, options[i][0], options[i][1], options.length - i, i == pendingIndex,
					i == selectedIndex);
		}
	}

	private float drawRow(final Drawer drawer, float x, float y, final float width, final int icon, final int text, final int stars,
			final boolean pending, final boolean selected) {
		// Each row takes rowHeight plus one unit. Every row except the last also gets a divider
		// and one more unit, and measureHeight counts two units for each row.
		float height = rowHeight + getUnit();
		if (pending) {
			int overlayColor = ThemeManager.getInstance().getTheme().getOverlayColor();
			drawer.fillRect(x + getUnit(), y - getUnit() * 0.5f, width - 2 * getUnit(), height, overlayColor);
		}
		Surface _icon = Images.getImage(Images.checkmarkImage);
		float _x = x + getMargin();
		float _y = y + (rowHeight - _icon.getHeight()) * 0.5f;
		if (selected) {
			drawer.drawSurface(_icon, _x, _y);
		}

		_icon = Images.getImage(icon);
		_x += _icon.getWidth() + getUnit();
		float iconWidth = LayoutUtil.fitWidth(_icon, rowHeight);
		drawer.drawSurfaceScaled(_icon, _x, y, iconWidth, rowHeight);
		_x += iconWidth + getUnit();
		// The pending row's text is drawn in color -1 on top of the overlay.
		int color = pending ? -1 : textColor;
		drawer.drawText(Strings.getString(text), _x, y, color, font, Alignment.LEFT, VerticalAlignment.TOP);
		drawStars(drawer, _x, drawer.measureText(font) + y + LayoutUtil.maxSidePercent(1.666f), stars);
		y += height;
		if (stars > 1) {
			drawer.drawLine(x + getMargin(), y, x + width - getMargin(), y, dividerColor);
			y += getUnit();
		}
		return y;
	}

	private void drawStars(final Drawer drawer, float x, final float y, final int stars) {
		Surface empty = Images.getImage(Images.emptyStarImage);
		Surface filled = Images.getImage(Images.filledStarImage);
		float size = LayoutUtil.minSidePercent(3.333f);
		for (int i = 0; i < 5; i++) {
			drawer.drawSurfaceScaled(i < stars ? filled : empty, x, y, size, size);
			x += 2 * size;
		}
	}

	@Override
	protected float measureHeight(final RenderTarget target) {
		Drawer drawer = target.getDrawer();
		float height = measureRowHeight(drawer);
		height += getMargin() + drawer.measureText(font);
		height += getMargin() + options.length * (rowHeight + 2 * getUnit());
		height += measureContent(drawer);
		return height;
	}
	
}
