/*
 * Caches textures by file name. It loads each one through the current GraphicsEngine on the first
 * request and returns the same Surface afterwards.
 */
package com.a.ui.engine;

import com.ui.render.Surface;
import com.util.Log2;
import com.util.LogTag;

import java.util.HashMap;

public final class FontCache {
	private static final LogTag tag = Log2.newTag(FontCache.class, 1080328440);
	private static final FontCache instance = new FontCache();
	public static final FontCache getInstance() { return instance; }
	
	private final HashMap<String, Surface> images = new HashMap<String, Surface>();
	
	private FontCache() {}
	
	public Surface getImage(String fileName) {
		Surface image;
		// Checking containsKey instead of null means a null result from loadTexture is cached too
		// and is never retried.
		if (images.containsKey(fileName)) {
			image = images.get(fileName);
		} else {
			image = GraphicsEngine.getInstance().loadTexture(fileName);
			images.put(fileName, image);
		}
		
		return image;
	}
}
