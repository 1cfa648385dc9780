/*
 * Base for full-screen views: a MessageBar built around this screen handles option touches and is
 * drawn over whatever renderContent paints. Each update pulses the theme colours before the
 * subclass's onUpdate runs. Touches go to the bar first and fall through to onUnhandledTouch when
 * the bar declines them or touch is disabled.
 */
package com.a.ui.engine;

import com.game.ui.MessageBar;
import com.game.ui.MessageListener;
import com.game.ui.Theme;
import com.ui.render.CanvasAttachable;
import com.ui.render.Drawer;
import com.ui.render.RenderTarget;
import com.util.Log2;
import com.util.LogTag;

import java.util.ArrayList;

public abstract class Screen implements CanvasAttachable, MessageListener {
	private static final LogTag log = Log2.newTag(Screen.class, 0x425E2528);

	private final MessageBar touchHandler;

	public Screen(String[] options) {
		touchHandler = new MessageBar(this);
		// setOptions runs during construction, so a subclass override runs before the subclass's
		// own fields are set.
		setOptions(options);
	}

	protected void setOptions(String[] options) {
		touchHandler.setMessages(options);
	}

	protected void setUseHighlight(boolean enabled) {
		touchHandler.setUseHighlight(enabled);
	}

	public Screen self() {
		return this;
	}

	public void reset() {
		touchHandler.resetOffsets();
	}

	public final void deactivate() {
		touchHandler.onHide();
	}

	public final float measureHeight(RenderTarget t) {
		return measureHeight(t.getDrawer());
	}

	public final float measureHeight(Drawer g) {
		return touchHandler.measureTextHeight(g);
	}

	public void onUpdate() {

	}

	public final void update() {
		Theme.pulseColors();
		onUpdate();
	}

	public boolean onTouch(TouchEvent event) {
		if (isTouchEnabled() && touchHandler.onTouch(event)) {
			return true;
		}

		return onUnhandledTouch(event);
	}

	public boolean onUnhandledTouch(TouchEvent t) {
		return false;
	}

	private final void dispatchTouches(ArrayList<TouchEvent> list) {
		// Every event is offered and none are removed, unlike Popup.consumeTouches.
		for (TouchEvent event : list) {
			onTouch(event);
		}
	}

	public final void handleTouches(ArrayList<TouchEvent> list) {
		dispatchTouches(list);
	}

	public void renderContent(RenderTarget target) {

	}

	protected boolean isTouchEnabled() {
		return true;
	}

	@Override
	public final void attachCanvas(RenderTarget target) {
		renderContent(target);
		if (isTouchEnabled()) {
			touchHandler.draw(target);
		}
	}

	public boolean onBackPressed() {
		return false;
	}

	public boolean onMenuPressed() {
		return false;
	}

}
