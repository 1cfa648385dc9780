package com.a.ui.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.game.engine.platform.android.AndroidPlatform;
import com.ui.render.RenderTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {

	private final List<String> log = new ArrayList<>();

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
		activity.setContentView((View) manager.getHandler());
		shadowOf(Looper.getMainLooper()).idle();
		Screen first = screen("first"), second = screen("second");
		Popup popup = new Popup() {
			@Override
			protected float measureHeight(RenderTarget target) {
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
		manager.getHandler().repaint();
		assertEquals(Arrays.asList("first"), log);

		popup.show();
		for (int frame = 0; frame < 20; frame++)
			manager.getHandler().repaint();
		log.clear();
		manager.processPending(new ArrayList<>(Arrays.asList(TouchEvent.create(0, 10, 10))));
		manager.getHandler().repaint();
		assertEquals(Arrays.asList("touch popup", "first", "popup"), log);

		manager.show(second);
		manager.getHandler().repaint();
		assertTrue(manager.isCurrent(first) && manager.hasPopup());
		for (int frame = 0; frame < 30 && manager.hasPopup(); frame++)
			manager.getHandler().repaint();
		assertFalse(manager.hasPopup());
		assertTrue(manager.isCurrent(second));
	}
}
