/*
 * Drives a ScreenManager over a real activity and records every render and touch of test screens
 * and a popup in one shared log, then checks the order of the log. JUnit makes a new test instance
 * for each test, so every test starts with an empty log and its own manager.
 */
package com.a.ui.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.game.engine.platform.android.AndroidPlatform;
import com.ui.render.Drawer;
import com.ui.render.RenderTarget;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {

	private final List<String> log = new ArrayList<>();

	/**
	 * Each screen logs its name when it is rendered and "touch" plus its name when it is touched,
	 * and claims every touch by returning true.
	 */
	private Screen screen(final String name) {
		return new Screen(null) {
			@Override
			public void renderContent(RenderTarget target) {
				log.add(name);
			}

			@Override
			public boolean onTouch(TouchEvent event) {
				log.add("touch " + name);
				return true;
			}

			@Override
			public void onMessageChosen(String message) {
			}
		};
	}

	@Test
	public void aPopupTakesTouchesDrawsOverAndHoldsAScreenSwitchUntilItHasSlidOut() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScreenManager manager = new ScreenManager(new AndroidPlatform(activity, "Malom", "1.0.0", 1));
		activity.setContentView((View) manager.getRenderTarget());
		// Running the main looper lets the view be laid out, so the render target has a size
		// before the first repaint.
		shadowOf(Looper.getMainLooper()).idle();
		Screen first = screen("first"), second = screen("second");
		Popup popup = new Popup() {
			@Override
			protected float measureHeight(RenderTarget target) {
				// Half the canvas height, so the popup covers only part of the screen and the
				// screen under it still renders.
				return target.getCanvasHeight() / 2;
			}

			@Override
			public void renderContent(RenderTarget target, float top) {
				log.add("popup");
			}

			@Override
			protected boolean onTouch(TouchEvent event) {
				log.add("touch popup");
				return true;
			}
		};

		manager.show(first);
		manager.getRenderTarget().repaint();
		assertEquals(Arrays.asList("first"), log);

		popup.show();
		// Twenty frames are painted so that the popup is in place before the touch.
		for (int frame = 0; frame < 20; frame++)
			manager.getRenderTarget().repaint();
		log.clear();
		manager.processTouches(new ArrayList<>(Arrays.asList(TouchEvent.create(0, 10, 10))));
		manager.getRenderTarget().repaint();
		// Only the popup saw the touch, and in the next frame the screen was drawn first with the
		// popup over it.
		assertEquals(Arrays.asList("touch popup", "first", "popup"), log);

		manager.show(second);
		manager.getRenderTarget().repaint();
		// The switch is held: after a frame, first is still current and the popup is still open.
		assertTrue(manager.isCurrent(first) && manager.hasPopup());
		// At most 30 frames are painted, stopping as soon as the popup is gone.
		for (int frame = 0; frame < 30 && manager.hasPopup(); frame++)
			manager.getRenderTarget().repaint();
		assertFalse(manager.hasPopup());
		assertTrue(manager.isCurrent(second));
	}

	@Test
	public void hidingWhenNoPopupIsOpenLeavesTheScreenAsItWas() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScreenManager manager = new ScreenManager(new AndroidPlatform(activity, "Malom", "1.0.0", 1));
		Screen first = screen("first");
		manager.show(first);
		// With no popup open, hidePopup(null) must change nothing.
		manager.hidePopup(null);
		assertTrue(manager.isCurrent(first) && !manager.hasPopup());
	}

	@Test
	public void aPressedButtonIsOutlinedOverItsLabel() {
		new AndroidPlatform(RuntimeEnvironment.getApplication(), "Malom", "1.0.0", 1);
		ThemeManager.getInstance().setTheme(new com.game.ui.Theme());
		Button button = new Button(null, "Back", b -> { });
		button.press();
		// The proxy records every Drawer call by name; a call that returns float gets 10, so sizes
		// can be measured, and any other call gets null.
		Drawer drawer = (Drawer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Drawer.class },
				(proxy, method, args) -> {
					log.add(method.getName());
					return method.getReturnType() == float.class ? 10f : null;
				});
		button.draw(drawer, 0, 0, true);
		// The label is drawn and then the outline last, so the outline lies over the text.
		assertEquals("drawText", log.get(log.size() - 2));
		assertEquals("drawRectColor", log.get(log.size() - 1));
	}
}
