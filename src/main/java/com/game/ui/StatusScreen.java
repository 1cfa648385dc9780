/*
 * A single shared popup that shows the version, platform, build number, an update status and a
 * list of text rows. activate resets the state and sends request 12 with this object as the
 * callback, and call later stores any update URL from the reply and sets the status text.
 * renderContent both draws the rows and records the hit areas that onTouch reads, so taps are
 * tested against the layout of the last render. Tapping the status row while a URL is pending
 * opens that URL through UpdateChecker. Tapping the list area opens the publisher page.
 */
package com.game.ui;

import com.a.ui.engine.PopupCallback;
import com.a.ui.engine.Popup;
import com.a.ui.engine.TouchEvent;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.ThemeManager;
import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.VerticalAlignment;
import com.util.Callback;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

/**
 * Overview of the application status.
 */
public final class StatusScreen
	extends Popup
	implements Callback
{
	private static final LogTag handle = Log2.newTag(StatusScreen.class, -884905665);

	/** The single instance of StatusScreen. */
	private static final StatusScreen	  instance	= new StatusScreen();

	private static final Font labelFont	= Theme.getSmallFont();
	private static final Font valueFont = Theme.getSmallFont();
	private static final int labelColor	= ThemeManager.getInstance().getTheme().getTextColor();
	private static final int valueColor	= ThemeManager.getInstance().getTheme().getHighlightColor();

	/**
	 * The hit-test bounds below are written by renderContent and read by onTouch. They stay zero
	 * until the first render.
	 */
	private float statusTop;
	private float rightEdge;
	private float listTop;
	private float valueLeft;
	private float urlTop;
	private float listLeft;
	private float listRight;
	private float listBottom;
	/**
	 * Null or blank means no update is known, which affects the version colour, the status colour
	 * and whether the status row reacts to taps.
	 */
	private String pendingUrl;
	private String statusText;

	/** @return The single instance of StatusScreen. */
	protected static final StatusScreen getInstance() {
		return instance;
	}

	private StatusScreen() {
		super();
		// Offers a single option, and choosing any message closes the popup.
		setOptions(new String[] {
			Strings.getString(62)
		});
	}

	// Popup
	@Override
	public void onMessageChosen(String channel) {
		tryClose();
	}

	/** @return this popup. */
	protected Popup getScreen() {
		return this;
	}

	@Override
	/**
	 * Sets up a new status screen and requests the update status.
	 */
	public void activate() {
		super.activate();
		pendingUrl = null;
		// Placeholder text, shown until call replaces it with string 90 or 91.
		statusText = Strings.getString(89) + " ...";
		Messenger.getInstance().send(12, null, this);
	}

	@Override
	public void renderContent(RenderTarget target, float contentX) {
		final Drawer drawer = target.getDrawer();
		float y = drawTitleBar(target, contentX, Strings.getString(Strings.About));

		final float canvasWidth = target.getCanvasWidth();
		// Values start at the middle of the canvas, and labels start at the left margin.
		float sx = canvasWidth * .5f;

		final float margin = getMargin();
		drawer.drawText(Strings.getString(87)+":",
			margin, y, labelColor,
			labelFont, Alignment.LEFT, VerticalAlignment.TOP);
		// The version is drawn red while an update URL is pending.
		drawer.drawText(GraphicsEngine.getInstance().getVersion(),
			sx, y, StringUtil.isBlank(pendingUrl) ? valueColor : 0xffff3333,
			labelFont, Alignment.LEFT, VerticalAlignment.TOP);
		statusTop = y;
		valueLeft = sx;
		rightEdge = canvasWidth;
		int amber = Theme.getAmber();
		// Green when no URL is pending and the status equals string 90. Grey when no URL is
		// pending and the status is anything else, such as the placeholder. Amber whenever a URL
		// is pending.
		int statusColor = StringUtil.isBlank(pendingUrl) ?
			StringUtil.equalsNullSafe(statusText, Strings.getString(90)) ? 0xff00ff00
						   : 0xffbbbbbb
				 : amber;
		drawer.drawText("[ " + statusText + " ]",
			canvasWidth - getMargin(), y,
			statusColor, labelFont, Alignment.RIGHT, VerticalAlignment.TOP);

		y += rowHeight(drawer);
		// The top of this row also serves as the bottom edge of the status row's tap area.
		urlTop = y;
		drawer.drawText(Strings.getString(86)+":",
			margin, y, labelColor,
			labelFont, Alignment.LEFT, VerticalAlignment.TOP);
		drawer.drawText(GraphicsEngine.getInstance().getPlatformName(),
			sx, y, valueColor,
			labelFont, Alignment.LEFT, VerticalAlignment.TOP);
		y += rowHeight(drawer);
		drawer.drawText(Strings.getString(88)+":",
			margin, y, labelColor,
			labelFont, Alignment.LEFT, VerticalAlignment.TOP);
		drawer.drawText(Integer.toString(GraphicsEngine.getInstance().getBuildNumber()),
			sx, y, valueColor,
			labelFont, Alignment.LEFT, VerticalAlignment.TOP);
		y += rowHeight(drawer);

		listTop = y;
		listLeft = 0.0F;
		// Each line of string 92 becomes one underlined row, centred on the value column.
		String[] rows = StringUtil.split(Strings.getString(92), "\n", true);
		for (String str : rows) {
			drawRow(drawer, str, sx, y);
			y += rowHeight(drawer);
		}
		// The list's bottom edge comes from the measured popup height offset by statusTop, not
		// from where the last row ended.
		listBottom = measureHeight(target) + statusTop;
		listRight = canvasWidth;
	}

	@Override
	protected float measureHeight(RenderTarget target) {
		Drawer drawer = target.getDrawer();

		// For a font 20 high and a margin of 8, rowHeight is 28, so the five rows add 140, plus
		// the measured row height and two margins.
		float interiorHeight =
			measureRowHeight(drawer) + getMargin() +
			rowHeight(drawer) * 5 + getMargin();

		return measureContent(drawer) + interiorHeight;
	}

	private void drawRow(Drawer drawer, String str, float sx, float y) {
		int fillColor = Theme.getAmber();
		float w = drawer.measureText(str, valueFont);
		float y2 = drawer.measureText(valueFont) + y + 2.666F;
		drawer.drawText(str, sx, y, fillColor, valueFont, Alignment.CENTER, VerticalAlignment.TOP);
		// The underline spans the text width centred on sx. For example, w = 80 and sx = 240 give
		// a line from 200 to 280.
		drawer.drawLine(sx - w/2, y2, sx + w/2, y2, fillColor);
	}

	private float rowHeight(Drawer drawer) {
		return drawer.measureText(labelFont) + getMargin();
	}

	@Override
	protected boolean onTouch(TouchEvent e) {
		if (!super.onTouch(e)) {
			if (e.matchesType(1) &&
				e.matchesId(0))
			{
				// Uses strict bounds. Because of the else-if, a tap on the status row with no
				// pending URL is never tested against the list area, even when the two areas
				// overlap.
				if (e.getX() > valueLeft && e.getX() < rightEdge && e.getY() > statusTop && e.getY() < urlTop) {
					if (!StringUtil.isBlank(pendingUrl)) {
						UpdateChecker.getInstance().openUrl(pendingUrl);
						finishScreen();
						return true;
					}
				} else if (e.getX() > listLeft && e.getX() < listRight && e.getY() > listTop && e.getY() < listBottom) {
					// A tap anywhere in the list area opens the publisher page and finishes
					// the screen.
					GraphicsEngine.getInstance().openPublisherPage("Examplesoft");
					finishScreen();
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private void finishScreen() {
		setCallback(new PopupCallback() {
				@Override
				public void onClosed() {
				}});
	}
	
	/** ui/Callback. */
	@Override
	public void call(Object comp, Object param) {
		// Only a String[] with at least two entries supplies a URL. For example, {"a", "b"} leaves
		// pendingUrl "b" and sets status 91, while {"a"} or a blank second entry gives status 90.
		pendingUrl = null;
		if (param instanceof String[]) {
			String[] args = (String[])param;
			if (args.length > 1) {
				pendingUrl = args[1];
			}
		}
		statusText = StringUtil.isBlank(pendingUrl) ?
			Strings.getString(90) :
			Strings.getString(91);
	}
}
