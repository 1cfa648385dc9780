/*
 * Runs the app through `AppHost` against a `GameServer` and captures System.out. Both the app's
 * log lines and the server's printed crash reports land there. `printed` splits that output on a
 * marker text, and `reports` keeps the report texts containing a given text. The tests check that
 * a logged error is reported once over two starts, that a crash on the game loop is reported by
 * the app started again, and at which logcat level each log call arrives.
 */
package hu.calneno.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.util.Log2;
import com.util.LogTag;

import hu.calneno.malom.AppHost;
import hu.calneno.malom.MalomActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

/** Errors and crashes of the running app reaching the stand-in server's crash collector. */
@RunWith(RobolectricTestRunner.class)
public class CrashAppTest {

	private static final LogTag TAG = Log2.newTag(CrashAppTest.class, 777);
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Kept so `tearDown` can restore the real output.
	 */
	private final PrintStream stdout = System.out;
	private GameServer server;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// Autoflush makes each line visible in `out` as soon as it is printed.
		System.setOut(new PrintStream(out, true));
		server = GameServer.start(0);
		System.setProperty("SERVER", "http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
		server.stop();
		System.clearProperty("SERVER");
		System.clearProperty("server.banner");
		System.setOut(stdout);
	}

	/** The printed output's parts that follow the given text. */
	private List<String> printed(String text) {
		// Quoting takes the marker literally, and limit -1 keeps trailing empty parts. After the
		// text before the first match is dropped, the part count equals the number of matches: "a
		// X b X" split on "X" leaves " b " and "".
		List<String> parts = new ArrayList<>(Arrays.asList(out.toString().split(Pattern.quote(text), -1)));
		parts.remove(0);
		return parts;
	}

	/** The reports that the collector printed with the given text. */
	private List<String> reports(String text) {
		List<String> reports = printed("server: crash report to ");
		reports.removeIf(r -> !r.contains(text));
		return reports;
	}

	@Test
	public void anErrorTheAppLogsReachesTheCollectorOnce() throws Exception {
		// a reply without its second field: the banner fetcher logs the error
		System.setProperty("server.banner", "inhouse");
		host = new AppHost("crash-test").start();
		String text = "\nBannerFetcher [1107433376]: getBannerData failed\njava.lang.ArrayIndexOutOfBoundsException\n";
		// Waits up to 5000 ms for the collector to print a report containing this text.
		host.waitFor(() -> reports(text).size() > 0, 5000);
		String report = reports(text).get(0);
		// `(?s)` lets `.` cross lines; the report must hold a `BannerFetcher.run` stack line with
		// any line number, followed by the bracketed tag id.
		assertTrue(report, report.matches("(?s).*\ncom\\.ui\\.banner\\.BannerFetcher\\.run\\(\\d+\\)\\[1107433376\\]\n.*"));

		// the next start logs the same error again
		host.stop();
		host = new AppHost("crash-test").start();
		// Output accumulates over both starts, so two matches mean the second start has logged the
		// error too.
		host.waitFor(() -> printed("ERROR: getBannerData failed").size() == 2, 5000);
		// The extra 300 ms gives a second report time to arrive before the count is checked.
		host.waitMs(300);
		assertEquals(1, reports(text).size());
	}

	@Test
	public void aCrashIsReportedByTheAppStartedAgain() throws Exception {
		host = new AppHost("crash-test").start();
		MalomActivity crashed = host.getActivity();
		host.crash();
		// After the crash the host has launched a new activity, which must be live.
		assertNotSame(crashed, host.getActivity());
		assertFalse(host.getActivity().isFinishing());
		String text = "\nuncaughtException\njava.lang.IllegalStateException\ncrash step\n";
		host.waitFor(() -> reports(text).size() > 0, 5000);
		String report = reports(text).get(0);
		assertTrue(report, report.matches("(?s).*\ncom\\.a\\.ui\\.engine\\.TickLoop\\.run\\(\\d+\\)\\[-2013021688\\].*"));
		// The uncaught exception is printed once as a warning.
		assertEquals(1, printed("WARNING: uncaughtException java.lang.IllegalStateException: crash step").size());
	}

	@Test
	public void logLinesGoToLogcatAtTheLevelTheirTextNames() throws Exception {
		host = new AppHost("crash-test").start();
		Log2.log(TAG, "plain line");
		Log2.warn(TAG, "an ERROR in a warning");
		Log2.error(TAG, "failed");
		List<Integer> levels = new ArrayList<>();
		// Only entries whose message names this class are kept, so other log lines under the same
		// tag are ignored.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xxx"))
			if (item.msg.contains("CrashAppTest"))
				levels.add(item.type);
		// The warning containing "ERROR" is expected to stay at WARN.
		assertEquals(List.of(Log.DEBUG, Log.WARN, Log.ERROR), levels);
	}
}
