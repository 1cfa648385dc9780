/*
 * Serves a loopback `HttpServer` that records every body sent to "/", sets up `AndroidPlatform`,
 * and logs the same error twice. It then parses the one body received: a 4-byte length, a byte
 * equal to 2, and that many bytes. Those bytes decrypt with `ScrambleCipher` under the API_KEY
 * value into three UTF strings: two fixed texts and the report. The test ends by checking that no
 * second body arrives within 300 ms.
 */
package hu.calneno.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.game.engine.platform.android.AndroidPlatform;
import com.sun.net.httpserver.HttpServer;
import com.ui.widget.codec.ScrambleCipher;
import com.util.Log2;
import com.util.LogTag;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

	private static final LogTag TAG = Log2.newTag(CrashReporterTest.class, 4242);
	private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
	private HttpServer server;

	@After
	public void tearDown() {
		System.clearProperty("SERVER");
		server.stop(0);
	}

	@Test
	public void anErrorIsReportedOnceFramedAndEncrypted() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The "/" context matches every path; only bodies for exactly "/" are recorded, and other
		// requests are just answered.
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/"))
				received.add(exchange.getRequestBody().readAllBytes());
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("SERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		new AndroidPlatform(RuntimeEnvironment.getApplication(), "Malom", "1.0.0", 1);

		IllegalStateException error = new IllegalStateException("the board broke");
		// The same error logged twice must still give one report.
		Log2.error(TAG, "move failed", error);
		Log2.error(TAG, "move failed", error);

		DataInputStream frame = new DataInputStream(new ByteArrayInputStream(received.poll(10, TimeUnit.SECONDS)));
		// The length is read first to size the array, then the byte, then the data, following the
		// frame's order.
		byte[] data = new byte[frame.readInt()];
		assertEquals(2, frame.readByte());
		frame.readFully(data);
		// The key is read from a `SettingsStore` under API_KEY.
		String key = new SettingsStore("").getValue("API_KEY");
		DataInputStream fields = new DataInputStream(new ByteArrayInputStream(ScrambleCipher.getInstance().decrypt(data, key)));
		assertEquals("malom@calneno.hu", fields.readUTF());
		assertEquals("Malom crash report", fields.readUTF());
		String report = fields.readUTF();
		// The report starts with package, version code and version name, and carries the device,
		// the log line with the exception and message, and a stack frame followed by the tag id.
		assertTrue(report, report.startsWith("hu.calneno.malom 1 1.0.0\n"));
		assertTrue(report, report.contains(Build.MANUFACTURER + " " + Build.MODEL));
		assertTrue(report, report.contains("CrashReporterTest [4242]: move failed\njava.lang.IllegalStateException\nthe board broke"));
		assertTrue(report, report.contains("CrashReporterTest.anErrorIsReportedOnceFramedAndEncrypted("));
		assertTrue(report, report.contains(")[4242]"));
		// The 300 ms wait gives a second report time to arrive before the queue is checked empty.
		Thread.sleep(300);
		assertEquals(0, received.size());
	}
}
