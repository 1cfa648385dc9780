/*
 * Robolectric tests that start the app through AppHost and drive it by taps and keys on the view
 * that ScreenManager renders to. They check whether MainMenu is current, where the banner sits and
 * whether the activity is finishing. Each test assigns host and the @After method stops it.
 */
package hu.calneno.malom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.a.ui.engine.ScreenManager;
import com.game.ui.MainMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the main menu, Exit and back, and the menu key, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // taps land where the app measured its text and images
public class StartTest {
	private AppHost host;

	@After
	public void stop() throws Exception {
		host.stop();
	}

	private View canvas() {
		return (View) ScreenManager.getInstance().getRenderTarget();
	}

	private float exitBarHeight() {
		return MainMenu.getInstance().measureHeight(ScreenManager.getInstance().getRenderTarget());
	}

	private boolean menuShown() {
		return ScreenManager.getInstance().isCurrent(MainMenu.getInstance());
	}

	@Test
	public void startShowsMainMenuWithBannerBelow() throws Exception {
		host = new AppHost(null).start();
		host.waitMs(600);
		assertTrue(menuShown());
		// The banner is taken as the second child of the canvas's parent. Its top must equal the
		// canvas bottom, so it sits flush below the canvas.
		View banner = ((ViewGroup) canvas().getParent()).getChildAt(1);
		assertTrue(banner.getHeight() > 0);
		assertEquals(canvas().getBottom(), banner.getTop());
		// the bottom row's labels (Share, Rate) show just above the Exit bar, not under it
		Bitmap shot = host.shot(null);
		// The scan covers the tenth of the canvas height just above the Exit bar. For example, a
		// height of 800 and a bar of 80 gives rows 640 to 719.
		int barTop = canvas().getHeight() - (int) exitBarHeight(), labels = 0;
		for (int y = barTop - canvas().getHeight() / 10; y < barTop; y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if (shot.getPixel(x, y) == 0xffbbbbbb)
					labels++;
		assertTrue(labels > 0);
	}

	@Test
	public void exitAndBackCloseTheApp() throws Exception {
		host = new AppHost(null).start();
		// Taps the middle of the Exit bar: half the width across, and half the bar height above
		// the bottom.
		host.tap(canvas().getWidth() / 2f, canvas().getHeight() - exitBarHeight() / 2);
		host.waitMs(200);
		assertTrue(host.getActivity().isFinishing());
		// The first host is stopped here because @After stops only the one host left in the field.
		host.stop();
		host = new AppHost(null).start();
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.getActivity().isFinishing());
	}

	@Test
	public void menuKeyBringsMainMenuBack() throws Exception {
		host = new AppHost(null).start();
		host.waitMs(500);
		host.tap(canvas().getWidth() * 0.75f, canvas().getHeight() * 0.4f); // Offline game
		host.waitMs(200);
		assertFalse(menuShown());
		host.key(KeyEvent.KEYCODE_MENU);
		assertTrue(menuShown());
	}
}
