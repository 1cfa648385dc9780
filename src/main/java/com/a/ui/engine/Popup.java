/*
 * Base for overlays that slide up from the bottom edge and slide back down to close, drawn each
 * frame through attachCanvas. While no callback is set, the popup's top edge eases toward the
 * canvas height minus measureHeight. Setting a callback starts the slide-out; at the bottom the
 * popup asks ScreenManager to hide it and then runs the callback. A MessageBar built around this
 * popup handles option touches.
 */
package com.a.ui.engine;

import com.game.ui.MessageBar;
import com.game.ui.MessageListener;
import com.game.ui.Theme;
import com.ui.render.Alignment;
import com.ui.render.CanvasAttachable;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.RenderTarget;
import com.ui.render.VerticalAlignment;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;
import com.util.MathUtil;

import java.util.ArrayList;

public abstract class Popup implements CanvasAttachable, MessageListener {

	private static final LogTag log = Log2.newTag(Popup.class, 0x8660B70D);
	private static final Font titleFont = Theme.getMediumFont();
	/**
	 * Shared by every popup and fixed on the first getUnit call.
	 */
	private static float unitSize = 0;

	private final MessageBar touchHandler;
	private PopupCallback callback;
	private float height;
	boolean autoClose = false;
	private boolean active = false;

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public Popup() {
		touchHandler = new MessageBar(this);
	}

	public final void show() {
		ScreenManager.getInstance().showPopup(this);
	}

	protected boolean isDismissible() {
		return true;
	}

	public final boolean isActive() {
		return active;
	}

	public void activate() {
		active = true;
		// height 0 makes attachCanvas start from the bottom edge, and a null callback means open
		// rather than closing.
		height = 0;
		callback = null;
	}

	public void onUpdate() {
	}

	public final void deactivate() {
		active = false;
	}

	public final void consumeTouches(ArrayList<TouchEvent> list) {
		for (int i = 0; i < list.size(); i++) {
			if (onTouch(list.get(i))) {
				// Stepping i back keeps the element that slid into this slot from being skipped;
				// handled touches leave the list.
				list.remove(i);
				--i;
			}
		}
	}

	protected boolean onTouch(TouchEvent event) {
		return touchHandler.onTouch(event);
	}

	protected void setUseHighlight(boolean enabled) {
		touchHandler.setUseHighlight(enabled);
	}

	@Override
	public void onMessageChosen(String message) {
	}

	protected void setOptions(String[] options) {
		touchHandler.setMessages(options);
		setUseHighlight(false);
	}

	protected abstract float measureHeight(RenderTarget target);

	public void renderContent(RenderTarget target, float top) {
	}

	protected final float getUnit() {
		if (unitSize == 0)
			unitSize = LayoutUtil.minSidePercent(2.333f);
		return unitSize;
	}

	protected final float getMargin() {
		return getUnit() * 2;
	}

	protected final float drawTitleBar(RenderTarget target, float y, String title) {
		Drawer d = target.getDrawer();

		float w = target.getCanvasWidth();
		// The black band is measureHeight tall, and the option bar is drawn just below it at y +
		// h.
		float h = measureHeight(target);
		float left = 0;

		d.fillRect(left, y, w, h, 0xff000000);

		float bottom = drawRow(target, left, y, w, title);

		touchHandler.drawAt(target, y + h);

		return bottom;
	}

	protected float drawRow(RenderTarget t, float left, float y, float w, String text) {
		float h = measureRowHeight(t.getDrawer());
		Drawer g = t.getDrawer();
		int color = 0xff444444;
		g.fillRect(left, y, w, h, color);
		g.drawLine(left, y, w, y, 0xffcccccc);
		g.drawText(text, left + (w * .5f), y + (h * .5f), ThemeManager.getInstance().getTheme().getTextColor(), titleFont, Alignment.CENTER, VerticalAlignment.CENTER);
		// Gives the next free y: at y 100 with row height 30 and margin 14, the next row starts at
		// 144.
		return y + h + getMargin();
	}

	protected float measureRowHeight(Drawer d) {
		return d.measureText(titleFont) + getMargin();
	}

	protected final float measureContent(Drawer g) {
		return touchHandler.measureTextHeight(g);
	}

	protected boolean hasCallback() {
		return callback != null;
	}

	public final boolean tryClose() {
		// A set callback means the popup is already closing, so a second request changes nothing
		// and reports false.
		if (hasCallback()) {
			return false;
		} else {
			setCallback(new PopupCallback() {
				@Override
				public void onClosed() {
					if (autoClose)
						ScreenManager.getInstance().onBackPressed();
				}
			});
			return true;
		}
	}

	public void setCallback(PopupCallback value) {
		callback = value;
	}

	@Override
	public final void attachCanvas(RenderTarget target) {
		// slides in from the bottom while open, slides out once a callback is set
		if (callback == null) {
			if (height == 0) {
				height = target.getCanvasHeight();
			} else {
				float delta = target.getCanvasHeight() - measureHeight(target);
				height = MathUtil.moveTowardFloat(height, delta, 3.33f, .99f);
			}
		} else {
			if (height >= target.getCanvasHeight()) {
				// hidePopup runs before onClosed so that a callback opening another popup finds
				// none shown and opens it at once.
				ScreenManager.getInstance().hidePopup(this);
				callback.onClosed();
			} else {
				height = MathUtil.moveTowardFloat(height, target.getCanvasHeight(), 1.66f, 3.33f);
			}
		}

		renderContent(target, height);
	}
}
