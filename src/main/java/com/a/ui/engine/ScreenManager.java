/*
 * Runs the active Screen and at most one Popup on the TickLoop, routing ticks, touches, drawing
 * and back and menu keys to them. The constructor stores itself as the shared instance. A screen
 * or popup change requested while a popup is open is deferred into that popup's close callback,
 * which also starts its slide-out, and runs when Popup.attachCanvas finishes it.
 */
package com.a.ui.engine;

import com.ui.render.RenderTarget;
import com.util.Log2;
import com.util.LogTag;

import java.util.ArrayList;

public final class ScreenManager extends TickLoop {

	private static final LogTag log = Log2.newTag(ScreenManager.class, 0xC66D2B02);
	private static ScreenManager instance;

	public static ScreenManager getInstance() {
		return instance;
	}

	private Popup popup;
	private Screen currentScreen;

	public ScreenManager(GraphicsEngine engine) {
		super(engine);
		instance = this;
	}

	public void show(final Screen screen) {
		if (popup == null) {
			switchScreen(screen);
		} else {
			// Setting this callback replaces any earlier one, so only the last screen requested
			// during the slide-out is shown.
			popup.setCallback(new PopupCallback() {
				@Override
				public void onClosed() {
					switchScreen(screen);
				}
			});
		}
	}

	private void switchScreen(Screen screen) {
		if (currentScreen != null)
			currentScreen.deactivate();
		// The old screen is hidden before the new one's offsets are reset, and the change is then
		// announced on the EventBus.
		screen.reset();
		currentScreen = screen;
		EventBus.getInstance().dispatch(1, this, screen);
	}

	public boolean isCurrent(Screen screen) {
		return currentScreen == screen;
	}

	public void deactivateScreen() {
		if (currentScreen != null) {
			currentScreen.deactivate();
		}
	}

	@Override
	public void tick() {
		if (currentScreen != null) {
			if (popup != null) {
				popup.onUpdate();
			}
			currentScreen.update();
		}
	}

	public static final boolean isInForeground() {
		return instance != null && instance.isRunning();
	}

	@Override
	public void processTouches(ArrayList<TouchEvent> list) {
		if (currentScreen != null) {
			if (popup != null) {
				// While a popup is open the screen gets no touches, not even those the popup
				// leaves in the list.
				popup.consumeTouches(list);
			} else {
				currentScreen.handleTouches(list);
			}
		}
	}

	@Override
	public void attachCanvas(RenderTarget target) {
		if (currentScreen != null) {
			currentScreen.attachCanvas(target);
		}
		if (popup != null) {
			if (popup.isDismissible()) {
				// A dismissible popup first covers the whole canvas with the theme background
				// colour.
				target.getDrawer().fillRect(0, 0, target.getCanvasWidth(), target.getCanvasHeight(), ThemeManager.getInstance().getTheme().getBackgroundColor());
			}
			popup.attachCanvas(target);
		}
	}

	@Override
	public boolean onBackPressed() {
		// With a popup open this always reports handled, and it starts the popup's slide-out
		// unless one is already under way.
		super.onBackPressed();
		if (popup != null) {
			popup.tryClose();
			return true;
		} else
			return (currentScreen != null) ? currentScreen.onBackPressed() : false;
	}

	@Override
	public boolean onMenuPressed() {
		super.onMenuPressed();
		return (currentScreen != null) ? currentScreen.onMenuPressed() : false;
	}

	public boolean hasPopup() {
		return popup != null;
	}

	public final void showPopup(final Popup newPopup) {
		if (popup == null) {
			openPopup(newPopup);
		} else {
			popup.setCallback(new PopupCallback() {
				@Override
				public void onClosed() {
					openPopup(newPopup);
				}
			});
		}
	}

	private void openPopup(Popup newPopup) {
		// activate resets the popup's slide state before it becomes the one that is drawn and
		// updated.
		newPopup.activate();
		popup = newPopup;
	}

	/**
	 * The checks only log. The current popup is cleared whichever popup is passed; with none open
	 * nothing else happens.
	 */
	public final void hidePopup(Popup p) {
		if (popup == null) {
			Log2.warn(log, "there is no popup to hide");
			return;
		}
		if (popup != p) {
			Log2.warn(log, "popups missmatch");
		}

		popup.deactivate();
		popup = null;
	}

}
