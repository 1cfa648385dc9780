/*
 * Builds a packed resource file by hand and has PackedResources read two entries from it through
 * the app's raw resource. The file holds a table length, then a table of names with offsets and
 * lengths, then the data. install hands the file to the app through a context whose resources
 * always open it.
 */
package com.a.ui.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.game.engine.platform.android.AndroidPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackedResourcesTest {

	/** The packed file as the app's raw resource, from a stream that skips one byte a call. */
	private void install(final byte[] file) {
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				Resources r = super.getResources();
				return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new FilterInputStream(new ByteArrayInputStream(file)) {
							@Override
							public long skip(long n) throws IOException {
								// Skipping at most one byte per call makes the reader handle short
								// skips; a reader that skipped only once would start at the wrong
								// offset.
								return super.skip(Math.min(n, 1));
							}
						};
					}
				};
			}
		};
		// The platform object is not kept; it is built only so that the app reads its resources
		// through this context.
		new AndroidPlatform(context, "Malom", "1.0.0", 1);
	}

	@Test
	public void eachEntryIsReadFromItsOwnOffsetAfterTheTable() throws IOException {
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(table);
		out.writeUTF("a");
		out.writeInt(0);
		out.writeInt(4);
		out.writeUTF("b");
		out.writeInt(4);
		out.writeInt(4);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		out = new DataOutputStream(file);
		// Each entry is a one-byte name with its two-byte length plus two ints, 11 bytes, so the
		// table is 22 bytes and the data starts at byte 26. Entry a is bytes 26 to 29 and entry b
		// bytes 30 to 33, since the offsets count from the start of the data.
		out.writeInt(table.size());
		out.write(table.toByteArray());
		// the data's first bytes, read as a table entry, would be a malformed name
		out.write(new byte[] { 0, 1, (byte) 0x80, 7, 0, 1, (byte) 0x80, 8 });
		install(file.toByteArray());

		byte[] a = PackedResources.getInstance().getResource("a");
		byte[] b = PackedResources.getInstance().getResource("b");
		// a holds 0, 1, 0x80, 7 and b holds 0, 1, 0x80, 8; equal first three bytes and last bytes
		// of 7 and 8 show that each entry came from its own offset.
		assertArrayEquals(Arrays.copyOf(a, 3), Arrays.copyOf(b, 3));
		assertEquals(a[3] + 1, b[3]);
	}
}
