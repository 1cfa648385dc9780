/*
 * Runs the whole app through `AppHost` against a `GameServer` on a free port, pointing the app at
 * it with the SERVER property. The test expects the server's banner reply to follow the
 * "server.banner" property. Each test stores or fetches a banner config, then restarts the app so
 * the strip is built anew from the stored config. It then checks the strip's children by position:
 * the divider bar at 0, the provider's view at 1 and the in-house fallback at 2. Both properties
 * are cleared afterwards so no value reaches the next test in the same JVM.
 */
package com.ui.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.ui.Prefs;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAdView;

import hu.calneno.malom.AppHost;
import hu.calneno.malom.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The banner strip of the running app, with the stand-in server as the banner server. */
@RunWith(RobolectricTestRunner.class)
public class BannerAppTest {

	private GameServer server;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// Port 0 leaves the choice of port to the server; the real port is read back with
		// `getPort` for the URL.
		server = GameServer.start(0);
		System.setProperty("SERVER", "http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void tearDown() throws Exception {
		// `host` stays null when a test fails before starting the app.
		if (host != null)
			host.stop();
		server.stop();
		System.clearProperty("SERVER");
		System.clearProperty("server.banner");
	}

	/** Leaves the app and starts it again, which builds the strip anew. */
	private void restart() throws Exception {
		host.stop();
		// The same profile name brings back the files that `stop` copied out, so the stored config
		// and image bytes survive the restart.
		host = new AppHost("banner-test").start();
	}

	/** The strip under the canvas: the divider bar, then the provider's view and the in-house fallback. */
	private ViewGroup strip() {
		// The content view's first child is the app's layout, and its child 1 is the strip.
		ViewGroup layout = (ViewGroup) ((ViewGroup) host.getActivity().findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) layout.getChildAt(1);
	}

	@Test
	public void theFetchedConfigPicksTheProviderOfTheNextStart() throws Exception {
		// `nanoTime` makes this config differ from any value left in the profile by an earlier
		// run, so the wait below passes only once this run's fetch has stored it.
		String config = "startapp|" + System.nanoTime() + ",2";
		System.setProperty("server.banner", config);
		host = new AppHost("banner-test").start();
		host.waitFor(() -> config.equals(Prefs.getInstance().getInhouseBanner()), 5000);

		// The fetched config is only read when the strip is built, so it takes effect after this
		// restart.
		restart();
		View banner = strip().getChildAt(1);
		assertSame(FrameLayout.class, banner.getClass());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, ((ViewGroup) banner).getChildCount());
	}

	@Test
	public void eachConfigLinePutsItsProvidersViewInTheStripOnceLoaded() throws Exception {
		host = new AppHost("banner-test").start();
		// Configs and expected view classes pair up by index; an unknown name and an empty config
		// are both expected to give the same view class as the first line.
		String[] configs = { "admob|ca-app-pub-1/2", "millenial|apid", "startapp|1,2", "foo|bar", "" };
		Class<?>[] views = { AdView.class, MMAdView.class, FrameLayout.class, AdView.class, AdView.class };
		for (int i = 0; i < configs.length; i++) {
			System.setProperty("server.banner", configs[i]);
			// Storing the config directly lets the restart build from it without waiting for a
			// fetch, and the property makes that restart's fetch store the same value back.
			Prefs.getInstance().setInhouseBanner(configs[i]);
			restart();
			ViewGroup strip = strip();
			assertEquals(configs[i], 3, strip.getChildCount());
			assertSame(configs[i], views[i], strip.getChildAt(1).getClass());
			assertEquals(configs[i], View.VISIBLE, strip.getChildAt(1).getVisibility());
			// Once a provider's view is in place, the fallback at index 2 stays hidden.
			assertEquals(configs[i], View.GONE, strip.getChildAt(2).getVisibility());
		}
	}

	@Test
	public void theInhouseBannerShowsItsFetchedImageElseTheBundledOneAndOpensItsMarketId() throws Exception {
		// A fresh key means no image bytes are stored under it yet.
		String key = "wob" + System.nanoTime() + ".png";
		String config = "inhouse|" + key + ",com.example.malom";
		// An empty server reply keeps the first start from fetching the image, so the bundled
		// drawable must appear.
		System.setProperty("server.banner", "");
		host = new AppHost("banner-test").start();
		Prefs.getInstance().setInhouseBanner(config);
		restart();
		ImageView image = (ImageView) strip().getChildAt(1);
		// For the in-house config the image view takes index 1 and the strip has only two
		// children.
		assertEquals(2, strip().getChildCount());
		assertEquals(R.drawable.wob_en_320x50, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Without fetched bytes, the tap is expected to open the bundled banner's market id rather
		// than the configured one.
		host.tap(180, 610);
		assertEquals("market://details?id=com.example.moreapps", host.getStarted().get(0));

		// The first restart fetches the config and its image bytes under `key`; the second builds
		// the strip from those stored bytes.
		System.setProperty("server.banner", config);
		restart();
		host.waitFor(() -> Prefs.getInstance().getBytes(key) != null, 5000);
		restart();
		image = (ImageView) strip().getChildAt(1);
		// The drawable is now a decoded bitmap rather than the bundled resource.
		assertEquals(359, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		host.tap(180, 610);
		assertEquals("market://details?id=com.example.malom", host.getStarted().get(0));
	}

	@Test
	public void leavingAndReenteringTheAppResumesTheProvider() throws Exception {
		host = new AppHost("banner-test").start();
		System.setProperty("server.banner", "startapp|1,2");
		Prefs.getInstance().setInhouseBanner("startapp|1,2");
		restart();
		ViewGroup banner = (ViewGroup) strip().getChildAt(1);
		// Keep the provider's current child to compare after leaving the app.
		View ad = banner.getChildAt(0);

		// Leaving with home pauses and stops the activity, then restarts and resumes it;
		// afterwards the provider's child is expected to be a new view.
		host.home();
		assertNotSame(ad, banner.getChildAt(0));
		host.home();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNotNull(banner.getChildAt(0));
	}
}
