/*
 * Checks the Android platform's image loading, its stored preferences and the opacity of an image
 * buffer, each on a fresh platform made for its own test instance. NATIVE graphics mode is used
 * wherever real pixels are read.
 */
package com.game.engine.platform.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.ui.engine.PreferenceStore;
import com.game.ui.Images;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AndroidPlatform platform = new AndroidPlatform(context, "Malom", "1.0.0", 1);

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyImageNameGivesADecodedImageAndAnUnknownNameNull() throws Exception {
		// Every public static int of Images is taken as an image id. Each one must decode to a
		// bitmap with at least one pixel whose alpha, the top byte, is not zero, and a failure
		// names the field.
		for (Field f : Images.class.getFields())
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
				Bitmap bitmap = (Bitmap) Images.getImage(f.getInt(null)).getHandle();
				int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
				bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
				assertTrue(f.getName(), Arrays.stream(pixels).anyMatch(p -> p >>> 24 != 0));
			}
		assertNull(platform.loadTexture("no_such_image.png"));
	}

	@Test
	public void storedValuesAreReadBackByANewStore() {
		// The first store writes through an instance initializer, and the second, over a new
		// FileStorage, must read the same values back, so they reached storage. The values cover a
		// negative int, a long above 32 bits (1L << 40 is 1099511627776), non-ASCII text and
		// negative bytes.
		new PreferenceStore(new FileStorage(context)) {{
			setInt("i", -7);
			setLong("l", 1L << 40);
			setString("s", "Malom ő");
			setBytes("b", new byte[] { 1, -2, 3 });
		}};
		new PreferenceStore(new FileStorage(context)) {{
			assertEquals(-7, getInt("i", 0));
			assertEquals(1L << 40, getLong("l"));
			assertEquals("Malom ő", getString("s"));
			assertArrayEquals(new byte[] { 1, -2, 3 }, getBytes("b"));
		}};
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBufferTakesTheOpacityGivenInPercentAndKeepsItsColour() {
		BitmapCanvas buffer = new BitmapCanvas(2, 2);
		((Bitmap) buffer.getHandle()).eraseColor(0xffff0000);
		buffer.setAlpha(50);
		int pixel = ((Bitmap) buffer.getHandle()).getPixel(1, 1);
		// 50 percent of 255 is 127.5, which reads back as 127, while the red colour stays
		// 0xff0000.
		assertEquals(127, pixel >>> 24);
		assertEquals(0xff0000, pixel & 0xffffff);
		buffer.setAlpha(0);
		// At opacity 0 the whole pixel reads 0.
		assertEquals(0, ((Bitmap) buffer.getHandle()).getPixel(1, 1));
	}
}
