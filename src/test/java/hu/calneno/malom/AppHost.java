/*
 * Runs `MalomActivity` under Robolectric. `start` copies a profile's saved files into the app's
 * files directory, launches `StartActivity` and builds `MalomActivity` from the intent it starts;
 * `stop` tears the activity down and copies the files back. Each input helper feeds the activity,
 * then calls `waitMs`. `waitMs` repeatedly runs `idle`, which runs the main looper, starts queued
 * services and records started or broadcast intents. `step` parses one text line into these calls.
 * The shadows give the SurfaceView a bitmap canvas and turn `killProcess` into a `ProcessEnded`
 * exception that `crash` catches.
 */
package hu.calneno.malom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.ui.widget.codec.MessageCodec;
import com.util.StringUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;

import com.a.ui.engine.ScreenManager;
import com.a.ui.engine.TickLoop;
import com.util.Callback;

/**
 * The host of the start and the tests: starts the app as the launcher does, from StartActivity,
 * plays a user's steps on it, starts the services that it asks for, prints the intents that it
 * starts for other apps, and keeps a profile's app data between runs. Robolectric hands the
 * SurfaceView no canvas, so the SurfaceView shadow here gives it one over a bitmap.
 */
public final class AppHost {

	/** The SurfaceView of the game canvas, drawing into a bitmap the size of the view. */
	@Implements(SurfaceView.class)
	public static final class BitmapSurfaceView extends ShadowSurfaceView {
		/**
		 * One holder per shadowed view; `shot` reads its `front` bitmap.
		 */
		private final BitmapHolder holder = new BitmapHolder();

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * `back` is drawn into; `front` is a finished copy published on each post.
		 */
		final class BitmapHolder extends FakeSurfaceHolder {
			private Bitmap back;
			/**
			 * Volatile because the game loop thread sets it while `shot` reads it on the test
			 * thread.
			 */
			volatile Bitmap front;

			@Override
			public Canvas lockCanvas(Rect dirty) {
				// Before layout gives the view a size, no canvas is handed out, like a surface
				// that is not ready yet.
				int w = realView.getWidth(), h = realView.getHeight();
				if (w <= 0 || h <= 0)
					return null;
				// The bitmap is reused while the size holds, so a frame that draws only part of
				// the view keeps the rest from earlier frames.
				if (back == null || back.getWidth() != w || back.getHeight() != h)
					back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				return new Canvas(back);
			}

			@Override
			public Canvas lockCanvas() {
				return lockCanvas(null);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				// Copying lets `shot` read a whole frame while the loop draws the next one into
				// `back`.
				if (canvas != null)
					front = back.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
	}

	/** The end of the app's process: killProcess ends the task that calls it, as the process would. */
	@Implements(android.os.Process.class)
	public static final class EndingProcess extends ShadowProcess {
		@Implementation
		protected static void killProcess(int pid) {
			// When the call happens inside work run by the main looper, the exception comes out of
			// `waitMs`, where `crash` catches it.
			throw new ProcessEnded();
		}
	}

	/**
	 * Unchecked, so it passes up through app code that declares no exceptions.
	 */
	static final class ProcessEnded extends RuntimeException {
	}

	private final String profile;
	/**
	 * Filled by `record` in the order the intents were seen.
	 */
	private final List<String> intents = new ArrayList<>();
	private ActivityController<MalomActivity> controller;
	private MalomActivity activity;
	/**
	 * `getBroadcastIntents` keeps every broadcast ever sent, so this counts the ones already
	 * recorded.
	 */
	private int broadcasts;

	public AppHost(String profile) {
		this.profile = profile;
	}

	public MalomActivity getActivity() {
		return activity;
	}

	/** The intents that the app started or broadcast for other apps (the launcher's badge), in order. */
	public List<String> getIntents() {
		return intents;
	}

	/** The intents that the app started for other apps, the launcher's badge broadcasts aside. */
	public List<String> getStarted() {
		List<String> started = new ArrayList<>(intents);
		started.removeIf(i -> i.contains("BADGE_COUNT_UPDATE"));
		return started;
	}

	/** Starts the app from its launcher activity, with the profile's saved app data. */
	public AppHost start() throws IOException {
		// Sends log lines to System.out, where the tests read them.
		ShadowLog.stream = System.out;
		// The files are copied in before launch so the app reads its saved data on its first
		// start.
		if (profile != null)
			copy(profileDir(), filesDir());
		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StartActivity.class));
		return this;
	}

	private void launch(Intent start) {
		Robolectric.buildActivity(StartActivity.class, start).setup();
		// `StartActivity` hands over by starting an activity, and that intent builds
		// `MalomActivity`.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		controller = Robolectric.buildActivity(MalomActivity.class, next).setup();
		activity = controller.get();
		// Gives startup work 300 ms to run.
		waitMs(300);
	}

	/** Stops the app and keeps its app data under the profile's name (a null profile keeps none). */
	public void stop() throws IOException {
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
		// Runs work posted during teardown before the files are copied out.
		idle();
		if (profile != null)
			copy(filesDir(), profileDir());
	}

	private File filesDir() {
		return RuntimeEnvironment.getApplication().getFilesDir();
	}

	private File profileDir() {
		return new File("profiles", profile);
	}

	private static void copy(File from, File to) throws IOException {
		// `listFiles` gives null for a missing directory; then nothing is copied and the target is
		// left as it was.
		File[] files = from.listFiles();
		if (files == null)
			return;
		to.mkdirs();
		// The target is emptied first so files the app deleted don't come back; only plain files
		// are copied, so subdirectories are left out.
		for (File f : to.listFiles())
			f.delete();
		for (File f : files)
			if (f.isFile())
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Plays one step of a steps file. */
	public void step(String line) throws IOException {
		// The command and the rest split at the first whitespace, then the rest splits into
		// arguments; "drag 10 20 30 40" gives "drag" and four numbers.
		String[] w = line.trim().split("\\s+", 2);
		String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
		switch (w[0]) {
		case "tap":
			tap(Float.parseFloat(a[0]), Float.parseFloat(a[1]));
			break;
		case "drag":
			drag(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]));
			break;
		case "back":
			key(KeyEvent.KEYCODE_BACK);
			break;
		case "menu":
			key(KeyEvent.KEYCODE_MENU);
			break;
		case "wait":
			waitMs(Long.parseLong(a[0]));
			break;
		case "type":
			// `type` takes the whole rest of the line, keeping the spacing inside it.
			type(w.length > 1 ? w[1] : "");
			break;
		case "shot":
			shot(new File("shots", a[0] + ".png"));
			break;
		case "home":
			home();
			break;
		case "crash":
			crash();
			break;
		case "push":
			// The arguments are joined with newlines, so "push a b" sends "a\nb" as UTF-8, framed
			// by `MessageCodec` and turned to hex.
			push(MessageCodec.getInstance().toHex(MessageCodec.getInstance().encode(StringUtil.toUtf8(String.join("\n", a)))));
			break;
		case "regid":
			gcm("registration_id", a[0]);
			break;
		default:
			// Blank lines and lines starting with '#' are skipped; any other unknown word throws.
			if (!w[0].isEmpty() && !w[0].startsWith("#"))
				throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, with meta state 0.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		// Dispatched at the content root, so the event reaches whichever view lies under the
		// point.
		activity.findViewById(android.R.id.content).dispatchTouchEvent(e);
		e.recycle();
		waitMs(100);
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(400);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Five moves at fifths of the way; from 0 to 100 they land at 20, 40, 60, 80 and 100, then
		// UP at the end point.
		for (int i = 1; i <= 5; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(400);
	}

	public void key(int code) {
		// Back falls through to `onBackPressed` only when `onKeyDown` does not consume it; other
		// unconsumed keys are dropped.
		if (!activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)) && code == KeyEvent.KEYCODE_BACK)
			activity.onBackPressed();
		waitMs(600);
	}

	/** Answers the latest text dialog with the text, as OK would. */
	public void type(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing())
			throw new IllegalStateException("no text dialog is open");
		// Every EditText in the dialog gets the text.
		for (View v : views(dialog.getWindow().getDecorView()))
			if (v instanceof EditText)
				((EditText) v).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitMs(600);
	}

	/** Leaves the app with the home key and comes back to it from the launcher. */
	public void home() {
		// Waits 300 ms while stopped so background work runs, then restarts and resumes.
		controller.pause().stop();
		waitMs(300);
		controller.restart().resume();
		waitMs(300);
	}

	/**
	 * Raises an exception on the game loop thread, as an uncaught one would, and when the app's
	 * process ends, starts the activity that the app started before its end.
	 */
	public void crash() {
		// Runs on the game loop with zero delay. It stops the loop, then hands the thread's
		// handler an exception as if it had been thrown there.
		ScreenManager.getInstance().postDelayed(new Callback() {
			@Override
			public void call(Object loop, Object param) {
				((TickLoop) loop).stop(false);
				Thread t = Thread.currentThread();
				t.getUncaughtExceptionHandler().uncaughtException(t, new IllegalStateException("crash step"));
			}
		}, null, 0);
		// The process must end within 3 s; the app then relaunches through `StartActivity` with
		// the intent it started before ending, otherwise the step fails.
		try {
			waitMs(3000);
		} catch (ProcessEnded e) {
			launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			return;
		}
		throw new IllegalStateException("the app's process did not end");
	}

	/** Hands Google's push service a message for the app, as it comes: "message" = hex text. */
	public void push(String message) {
		gcm("message", message);
	}

	private void gcm(String extra, String value) {
		// The service is only queued here; `idle` inside `waitMs` runs it.
		Application app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, GCMIntentService.class).putExtra(extra, value));
		waitMs(500);
	}

	/** Lets the app run until done holds, for about ms at the most; fails if it doesn't hold then. */
	public void waitFor(BooleanSupplier done, long ms) {
		// Polls every 50 ms for ms / 50 rounds, so 5000 ms gives up to 100 rounds, then checks
		// once more.
		for (long i = 0; i < ms / 50 && !done.getAsBoolean(); i++)
			waitMs(50);
		if (!done.getAsBoolean())
			throw new AssertionError("the app did not get there in " + ms + " ms");
	}

	/** Lets the app run for the given time, as the device would: the game loop runs on its own. */
	public void waitMs(long ms) {
		// Each round runs ready work, sleeps 10 ms of real time so the game loop thread can run,
		// and moves the looper's clock 10 ms so delayed posts fall due. The do-while runs at least
		// one round even for 0 ms.
		long end = System.currentTimeMillis() + ms;
		do {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		} while (System.currentTimeMillis() < end);
		// One last pass runs anything the final clock step made due.
		idle();
	}

	private void idle() {
		// Runs the main looper, then each queued service, then records new activities and
		// broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			startService(i);
		while ((i = shadowOf(app).getNextStartedActivity()) != null)
			record(i);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		while (broadcasts < sent.size())
			record(sent.get(broadcasts++));
		// Idles again, because services and recorded intents may have posted more work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void record(Intent i) {
		intents.add(i.toUri(0));
		System.out.println("INTENT " + i.toUri(0));
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			// The service class is loaded by name from the intent's component, then created and
			// given one start command with flags 0 and start id 1.
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(c, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A PNG of the whole screen as a user sees it: the game canvas and the views beside it. */
	public Bitmap shot(File file) throws IOException {
		// Every view is drawn at its window position relative to the root, so the bitmap is the
		// root's size.
		View root = activity.findViewById(android.R.id.content);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int[] origin = new int[2];
		root.getLocationInWindow(origin);
		for (View v : views(root)) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			canvas.save();
			canvas.translate(at[0] - origin[0], at[1] - origin[1]);
			// Groups draw only their background because their children come separately from the
			// flat list; drawing the group whole would draw them twice.
			if (v instanceof ViewGroup) {
				if (v.getBackground() != null && v.isShown()) {
					// Bounds are set before drawing, so the background fills the whole view.
					v.getBackground().setBounds(0, 0, v.getWidth(), v.getHeight());
					v.getBackground().draw(canvas);
				}
			} else if (v instanceof SurfaceView) {
				Bitmap frame = ((BitmapSurfaceView) org.robolectric.shadow.api.Shadow.extract(v)).holder.front;
				if (frame != null)
					canvas.drawBitmap(frame, 0, 0, null);
			} else if (v.isShown()) {
				v.draw(canvas);
			}
			canvas.restore();
		}
		// With a null file, only the bitmap is returned.
		if (file != null) {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("SHOT " + file.getPath());
		}
		return bitmap;
	}

	/**
	 * Depth-first with parents before their children, so `shot` draws each child over its parent.
	 */
	private static List<View> views(View v) {
		List<View> all = new ArrayList<>();
		all.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all.addAll(views(((ViewGroup) v).getChildAt(i)));
		return all;
	}
}
