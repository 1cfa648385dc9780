/*
 * Keeps typed values in a Storage by serialising each one with DataOutputStream into a byte array
 * under its key, and reads them back with DataInputStream. Each setter reads its value back right
 * after writing and only logs a mismatch, leaving what was stored in place. All accessors
 * synchronise on this instance, so a write and its read-back are not interleaved with other calls
 * on it.
 */
package com.a.ui.engine;

import com.ui.render.Storage;
import com.util.ByteUtil;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class PreferenceStore {

	private static final LogTag log = Log2.newTag(PreferenceStore.class, 0x6FFB81AB);
	private final Storage store;

	public PreferenceStore(Storage store) {
		this.store = store;
	}

	public final synchronized byte[] getBytes(String key) {
		if (store.contains(key)) {
			return store.get(key);
		} else {
			return null;
		}
	}

	public final synchronized void setBytes(String key, byte[] source) {
		store.put(key, source);
		byte[] test = store.get(key);
		if (!ByteUtil.bytesEqual(source, test)) {
			Log2.error(log, "setBytes(" + key + ") failed: " + StringUtil.toHex(source) + " != " + StringUtil.toHex(test));
		}
	}

	public final synchronized int getInt(String key, int defaultValue) {
		if (store.contains(key)) {
			byte[] bytes = store.get(key);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			try {
				// A missing key, or fewer than four stored bytes, leaves defaultValue as passed;
				// only the short case is logged.
				defaultValue = dis.readInt();
			} catch (IOException e) {
				Log2.error(log, "getInt(" + key + ") failed: " + StringUtil.toHex(bytes), e);
			}
		}
		return defaultValue;
	}

	public final synchronized void setInt(String key, int value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(value);
		} catch (IOException e) {
			Log2.error(log, "setInt(" + key + ", " + value + ") failed", e);
			return;
		}
		store.put(key, baos.toByteArray());

		// -value is the fallback so that a missing or unreadable entry fails the comparison,
		// except for 0 and Integer.MIN_VALUE, which equal their own negation.
		int test = getInt(key, -value);
		if (test != value) {
			Log2.error(log, "setInt(" + key + ", " + value + ") failed: " + test + " != " + value);
		}
	}

	protected final synchronized long getLong(String key) {
		if (store.contains(key)) {
			byte[] bytes = store.get(key);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			try {
				return dis.readLong();
			} catch (IOException e) {
				Log2.error(log, "getLong(" + key + ") failed: " + StringUtil.toHex(bytes), e);
			}
		}
		// 0 comes back both for a missing key and for a read failure, so callers cannot tell
		// either from a stored 0.
		return 0;
	}

	protected final synchronized void setLong(String key, long value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeLong(value);
		} catch (IOException e) {
			Log2.error(log, "setLong(" + key + ", " + value + ") failed", e);
			return;
		}
		store.put(key, baos.toByteArray());

		long test = getLong(key);
		if (test != value) {
			Log2.error(log, "setLong(" + key + ", " + value + ") failed: " + test + " != " + value);
		}
	}

	protected final synchronized String getString(String key) {
		if (store.contains(key)) {
			byte[] bytes = store.get(key);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			try {
				return dis.readUTF();
			} catch (IOException e) {
				Log2.error(log, "getString(" + key + ") failed: " + StringUtil.toHex(bytes), e);
			}
		}
		return null;
	}

	protected final synchronized void setString(String key, String value) {
		if (value == null) {
			// A null value deletes the key instead of storing anything, so a later getString
			// returns null for it.
			remove(key);
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				// writeUTF stores a two-byte length and then modified UTF-8, and it fails for
				// strings over 65535 encoded bytes; in that case the failure is logged and nothing
				// is stored.
				dos.writeUTF(value);
			} catch (IOException e) {
				Log2.error(log, "setString(" + key + ", " + value + ") failed", e);
				return;
			}
			store.put(key, baos.toByteArray());

			String test = getString(key);
			if (!StringUtil.equalsNullSafe(test, value)) {
				Log2.error(log, "setString(" + key + ", " + value + ") failed: " + test + " != " + value);
			}
		}
	}

	/** Remove an item from persistent storage. */
	protected final synchronized void remove(String key) {
		store.remove(key);
	}

}
