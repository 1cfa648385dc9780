/*
 * Requests flow send, then sendNext, which starts a worker thread running exchange, then
 * ScreenManager posts the result to call on the game loop, which runs the callback and starts the
 * next request. The queue and current are shared between the game loop and worker threads and
 * guarded by this object's monitor. Each reply is matched to its request by object identity, which
 * lets cancelAll discard an answer that is still on its way without stopping its thread.
 */
package com.game.ui;

import com.a.ui.engine.ScreenManager;
import com.ui.net.RemoteConfig;
import com.ui.widget.codec.MessageCodec;
import com.util.Callback;
import com.util.Log2;
import com.util.LogTag;

import hu.calneno.crashreport.SettingsStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The game-server client. Requests run one at a time in the order sent: each is posted on its own
 * thread, and its reply reaches the caller's callback on the game loop thread as
 * callback.call(Messenger, reply), where reply is null when no answer came, else an Integer, a
 * String or a String[]. While that call runs, isPending and getRequestData describe the request it
 * answers.
 *
 * Wire format: one MessageCodec frame POSTed to SERVER + "MalomServlet" each way. The request
 * frame holds, written with DataOutputStream: int action, UTF user id, UTF name, UTF country (a
 * missing one as ""), then the caller's data as a value. The reply frame holds one value. A value
 * is a tag byte and its content: 0 nothing (null), 1 int (Integer), 2 UTF (String), 3 int count
 * and that many UTF (String[]).
 */
public final class Messenger implements Callback {
	private static final LogTag log = Log2.newTag(Messenger.class, -164392600);

	private static final Messenger instance = new Messenger();

	/**
	 * Holds the server base address read under the key SERVER.
	 */
	private static final SettingsStore settings = new SettingsStore(null);

	/**
	 * Requests waiting to be sent, each as { Integer action, data, Callback }.
	 */
	private final Vector<Object[]> queue = new Vector<Object[]>();

	/**
	 * The request sent and not yet answered to its caller; null when idle.
	 */
	private Object[] current;

	/**
	 * Volatile because call writes it on the game loop thread while isConnected reads it without
	 * taking the lock.
	 */
	private volatile boolean connected;

	public static final Messenger getInstance() {
		return instance;
	}

	private Messenger() {
	}

	private String getServerUrl() {
		// The servlet name is appended as is, with no separator added.
		return settings.getValue("SERVER") + "MalomServlet";
	}

	/**
	 * Queues the request; it is sent once the ones before it have been answered.
	 */
	public synchronized void send(int action, Object data, Callback callback) {
		// Vector keeps arrival order and elementAt(0) takes the oldest, so requests go out first
		// in, first out.
		queue.addElement(new Object[] { Integer.valueOf(action), data, callback });
		sendNext();
	}

	private synchronized void sendNext() {
		// A non-null current means one request is in flight, so a new one waits in the queue; at
		// most one exchange runs at any time.
		if (current == null && !queue.isEmpty()) {
			final Object[] request = queue.elementAt(0);
			queue.removeElementAt(0);
			current = request;
			Sounds.getInstance().resetPingTimer();
			Sounds.getInstance().addEntry("> " + request[0]);
			// runAsync would hand it to MalomService, which takes one task at a time and is
			// busy while the droid searches, so the request gets its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the lock on the worker thread; exchange catches every Exception and
					// returns null, so a failure still gets posted.
					Object reply = exchange(request);
					// A delay of 0 moves delivery onto the game loop thread; the request array
					// itself is posted so call can compare identities.
					ScreenManager.getInstance().postDelayed(Messenger.this,
							new Object[] { request, reply }, 0);
				}
			}).start();
		}
	}

	/**
	 * Delivers a reply on the game loop thread; a reply to a cancelled request is dropped.
	 */
	@Override
	public void call(Object who, Object param) {
		// param is the two-element array built by the worker thread: the request, then the reply
		// or null.
		final Object[] request = (Object[]) ((Object[]) param)[0];
		final Object reply = ((Object[]) param)[1];
		synchronized (this) {
			// Fails after cancelAll, when current is null, and when a newer request has taken
			// over, so a stale reply changes neither connected nor any callback.
			if (request != current) {
				return;
			}
		}
		// Set only from replies that are actually delivered, so a cancelled request's result never
		// affects it.
		connected = reply != null;
		if (reply == null) {
			Sounds.getInstance().markError();
		} else {
			Sounds.getInstance().addEntry("< " + request[0]);
		}
		// The callback runs outside the lock with current still set, so a send made inside it only
		// queues; the finally block then dispatches it.
		try {
			((Callback) request[2]).call(this, reply);
		} finally {
			synchronized (this) {
				// If the callback called cancelAll and then send, current already holds the new
				// request, and this check keeps it from being cleared.
				if (current == request) {
					current = null;
				}
				// Inside finally, so a callback that throws still lets the queue move on instead
				// of stalling.
				sendNext();
			}
		}
	}

	/**
	 * True while the request being answered has this action.
	 */
	public synchronized boolean isPending(int action) {
		return current != null && ((Integer) current[0]).intValue() == action;
	}

	public synchronized int getOperation() {
		// -1 when idle, a value that is distinct only as long as no action uses -1.
		return current == null ? -1 : ((Integer) current[0]).intValue();
	}

	/**
	 * The very object the request was sent with.
	 */
	public synchronized Object getRequestData() {
		return current == null ? null : current[1];
	}

	/**
	 * Drops the waiting requests and the answer of the one under way.
	 */
	public synchronized void cancelAll() {
		// The worker thread of the request under way keeps running; its reply reaches call and is
		// dropped by the identity check.
		queue.removeAllElements();
		current = null;
	}

	/**
	 * True when the last request was answered.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * True while a request is under way or waiting.
	 */
	public synchronized boolean isActive() {
		return current != null || !queue.isEmpty();
	}

	/**
	 * Posts the request and reads the reply; null when no answer came or it could not be read.
	 */
	private Object exchange(Object[] request) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The fields go out in the order the server reads them, so they must not be reordered.
			out.writeInt(((Integer) request[0]).intValue());
			writeText(out, Prefs.getInstance().getUserId());
			writeText(out, Prefs.getInstance().getName());
			writeText(out, Prefs.getInstance().getCountry());
			writeValue(out, request[1]);
			out.flush();

			byte[] sent = MessageCodec.getInstance().encode(bytes.toByteArray());
			byte[] received = RemoteConfig.getInstance().postBytes(getServerUrl(), sent);
			// An empty body counts as no answer, just like null.
			if ((received == null) || (received.length == 0)) {
				Log2.warn(log, "connection error");
				return null;
			}
			// A null from decode means the frame could not be read, and it is reported as no
			// answer.
			byte[] reply = MessageCodec.getInstance().decode(received);
			if (reply == null) {
				return null;
			}
			return readValue(new DataInputStream(new ByteArrayInputStream(reply)));
		} catch (Exception e) {
			Log2.error(log, "request " + request[0] + " failed", e);
			return null;
		}
	}

	private void writeText(DataOutputStream out, String text) throws IOException {
		// Null and an empty string both go out as "", so the server cannot tell them apart;
		// writeUTF throws UTFDataFormatException for text over 65535 encoded bytes, which exchange
		// turns into null.
		out.writeUTF(text == null ? "" : text);
	}

	private void writeValue(DataOutputStream out, Object value) throws IOException {
		// Any other type, null included, is written as tag 0 with no content, so a Long for
		// instance reaches the server as nothing.
		if (value instanceof Integer) {
			out.writeByte(1);
			out.writeInt(((Integer) value).intValue());
		} else if (value instanceof String) {
			out.writeByte(2);
			out.writeUTF((String) value);
		} else if (value instanceof String[]) {
			String[] values = (String[]) value;
			out.writeByte(3);
			out.writeInt(values.length);
			for (int i = 0; i < values.length; i++) {
				// Null elements go out as "" through writeText.
				writeText(out, values[i]);
			}
		} else {
			out.writeByte(0);
		}
	}

	private Object readValue(DataInputStream in) throws IOException {
		// Any tag other than 1, 2 or 3 reads as null, the same as tag 0; bytes after the value are
		// ignored.
		switch (in.readByte()) {
			case 1:
				return Integer.valueOf(in.readInt());
			case 2:
				return in.readUTF();
			case 3:
				// A negative count throws NegativeArraySizeException, which exchange turns into
				// null.
				String[] values = new String[in.readInt()];
				for (int i = 0; i < values.length; i++) {
					values[i] = in.readUTF();
				}
				return values;
			default:
				return null;
		}
	}
}
