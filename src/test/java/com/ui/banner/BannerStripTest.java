/*
 * Tests `AdBannerModule` on a bare Activity instead of the whole app. `serve` starts a loopback
 * `HttpServer`: its /BannerServlet context decodes each request with `MessageCodec` into
 * `received` and answers with the next reply, and a second context serves image bytes. `serve`
 * then points SERVER at it, builds the Activity, sets up `AndroidPlatform` and the remote config
 * provider, and clears the stored banner config and data. Each test builds a strip with `getView`,
 * which triggers a fetch, then waits for the stored config to change. `tearDown` pauses the module
 * and stops the server.
 */
package com.ui.banner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.game.engine.platform.android.AndroidPlatform;
import com.game.engine.platform.android.RemoteConfigProvider;
import com.game.ui.Prefs;
import com.sun.net.httpserver.HttpServer;
import com.ui.net.RemoteConfig;
import com.ui.widget.codec.MessageCodec;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hu.calneno.malom.R;

@RunWith(RobolectricTestRunner.class)
public class BannerStripTest {

	/**
	 * The handler runs on the server's thread, so the test reads request bodies through this
	 * blocking queue.
	 */
	private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
	private HttpServer server;
	private Activity activity;
	/**
	 * Counts handled requests; it is read and incremented only inside the handler.
	 */
	private int requests;

	@After
	public void tearDown() {
		// The module is a single shared instance across tests; pausing it is the same step the
		// first test takes before building a fresh strip.
		AdBannerModule.getInstance().onPause(activity);
		System.clearProperty("SERVER");
		server.stop(0);
	}

	/** A banner server that answers the n-th request with replies[n] (the last one after that). */
	private void serve(String image, byte[] png, String... replies) throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/BannerServlet", exchange -> {
			received.add(new String(MessageCodec.getInstance().decode(exchange.getRequestBody().readAllBytes())));
			// Requests past the last reply reuse it: with two replies, the third request gets
			// `replies[1]`.
			byte[] data = MessageCodec.getInstance().encode(replies[Math.min(requests++, replies.length - 1)].getBytes());
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		server.createContext("/" + image, exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		System.setProperty("SERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		// The Prefs values are cleared after the platform is set up, so a value left by an earlier
		// test cannot decide the strip.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AndroidPlatform(activity, "Malom", "1.0.0", 1);
		RemoteConfig.getInstance().setProvider(new RemoteConfigProvider());
		Prefs.getInstance().setInhouseBanner(null);
		Prefs.getInstance().setBannerData(null);
	}

	/**
	 * Polls for up to 200 × 20 ms, about 4 s, and returns quietly on timeout; the assertions that
	 * follow report a failure.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
	}

	@Test
	public void anInhouseReplyFetchesItsImageAndTheNextStripShowsIt() throws Exception {
		// The path is relative to the working directory, so the test must run from the module
		// root.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/wob_hu_320x50.png"));
		// The first reply names the image to fetch, and every later reply is "startapp|done".
		serve("wob_test_1", png, "inhouse|wob_test_1,com.example.game", "startapp|done");
		AdBannerModule.getInstance().getView(activity);
		waitFor(() -> Prefs.getInstance().getInhouseBanner() != null);
		// The fetched image is stored byte for byte under the name from the reply.
		assertArrayEquals(png, Prefs.getInstance().getBytes("wob_test_1"));

		AdBannerModule.getInstance().onPause(activity);
		ViewGroup strip = (ViewGroup) AdBannerModule.getInstance().getView(activity);
		// The in-house image is the strip's last child.
		ImageView inhouse = (ImageView) strip.getChildAt(strip.getChildCount() - 1);
		assertEquals(359, ((BitmapDrawable) inhouse.getDrawable()).getBitmap().getWidth());
		// the rebuild fetched again: let that fetch end
		waitFor(() -> "startapp|done".equals(Prefs.getInstance().getInhouseBanner()));
	}

	@Test
	public void theStripShowsTheBundledBannerAndTheFetchSavesTheReply() throws Exception {
		serve("none", null, "startapp|banner-id");

		ViewGroup strip = (ViewGroup) AdBannerModule.getInstance().getView(activity);

		ImageView inhouse = (ImageView) strip.getChildAt(strip.getChildCount() - 1);
		assertEquals(View.VISIBLE, inhouse.getVisibility());
		assertEquals(R.drawable.wob_en_320x50, shadowOf(inhouse.getDrawable()).getCreatedFromResId());
		// The request body has four lines: the package, the version given to `AndroidPlatform`,
		// the provider names joined by '|', and one more name.
		assertEquals("hu.calneno.malom\n1.0.0\nadmob|inhouse|millenial|startapp\nadmob", received.poll(10, TimeUnit.SECONDS));
		waitFor(() -> Prefs.getInstance().getInhouseBanner() != null);
		assertEquals("startapp|banner-id", Prefs.getInstance().getInhouseBanner());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void storedImageBytesThatAreNoImageGiveTheBundledBanner() throws Exception {
		serve("none", null, "startapp|done");
		Prefs.getInstance().setInhouseBanner("inhouse|wob_bad,com.example.game");
		Prefs.getInstance().setBytes("wob_bad", new byte[] { 1, 2, 3 });

		ViewGroup strip = (ViewGroup) AdBannerModule.getInstance().getView(activity);

		ImageView inhouse = (ImageView) strip.getChildAt(strip.getChildCount() - 1);
		assertEquals(R.drawable.wob_en_320x50, shadowOf(inhouse.getDrawable()).getCreatedFromResId());
		// Waiting for the fetch to store its reply keeps it from running into the next test.
		waitFor(() -> "startapp|done".equals(Prefs.getInstance().getInhouseBanner()));
	}
}
