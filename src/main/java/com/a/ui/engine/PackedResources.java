/*
 * Reads named entries from one packed stream opened through GraphicsEngine. The stream starts with
 * a 4-byte table length and a table of name, offset and length records, which load parses into
 * entries lazily on the first getResource call. getResource then reopens the stream, skips to the
 * entry, reads it and reverses the per-byte offset with decode. Results are not cached.
 */
package com.a.ui.engine;

import com.util.Log2;
import com.util.LogTag;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class PackedResources {

	private static final LogTag log = Log2.newTag(PackedResources.class, 0xF85A7480);
	private static final PackedResources instance = new PackedResources();

	public static final PackedResources getInstance() {
		return instance;
	}

	private final Hashtable entries = new Hashtable();
	private boolean loaded;
	private int dataOffset;

	private PackedResources() {
	}

	private boolean load() {
		boolean result = true;
		InputStream fis = null;
		entries.clear();
		try {
			fis = GraphicsEngine.getInstance().openResource();
			DataInputStream dis = new DataInputStream(fis);
			int bufferSize = dis.readInt();
			// Entry offsets count from the end of the table, so a 100-byte table puts entry offset
			// 0 at byte 104 of the stream.
			dataOffset = bufferSize + 4;
			byte[] lut = new byte[bufferSize];
			dis.readFully(lut);
			dis = new DataInputStream(new ByteArrayInputStream(lut));
			// the lookup table is read until it runs out
			while (true) {
				String key = dis.readUTF();
				int offset = dis.readInt();
				int length = dis.readInt();
				entries.put(key, new int[] { offset, length });
			}
		} catch (EOFException e) {
			// Running out of table bytes is the normal end and the only way load returns true; any
			// other failure leaves loaded false, so the next call tries again.
			loaded = true;
		} catch (Throwable t) {
			result = false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Returns null for an unknown name or a failed read. The file is reopened and skipped forward
	 * on every call, skipping again until the entry's offset is reached.
	 */
	public byte[] getResource(String name) {
		byte[] resource = null;
		InputStream fis = null;

		// When the table is not loaded, load runs and on success the call repeats once with loaded
		// now true; on failure null is returned after the warning.
		if (loaded) {
			try {
				int[] entry = (int[]) entries.get(name);
				if (entry != null) {
					int pos = entry[0];
					int length = entry[1];
					fis = GraphicsEngine.getInstance().openResource();
					new DataInputStream(fis).skipBytes(dataOffset + pos);
					resource = new byte[length];
					int total = 0;
					while (true) {
						// length shrinks as bytes arrive, so each read asks for the rest of the
						// entry; a return of 0 once nothing is left, or -1 at end of stream, ends
						// the loop.
						int bytesRead = fis.read(resource, total, length);
						if (bytesRead > 0) {
							total += bytesRead;
							length -= bytesRead;
						} else
							break;
					}
					decode(resource);
				}
			} catch (Exception e) {
				e.printStackTrace();
				resource = null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (load())
			return getResource(name);

		if (resource == null)
			Log2.warn(log, "getResourceAsByteArray failed: " + name);

		return resource;
	}

	// undoes the rolling byte offset applied to packed entries
	private void decode(byte[] bytes) {
		if (bytes != null) {
			byte offset = (byte) 0x9A;
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] -= offset;
				// offset then grows by the index of the byte just done, wrapping in byte
				// arithmetic.
				offset += i;
			}
		}
	}

	public InputStream openResource(String name) {
		return new ByteArrayInputStream(getResource(name));
	}

}
