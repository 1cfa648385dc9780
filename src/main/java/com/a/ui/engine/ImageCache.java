package com.a.ui.engine;

import com.ui.render.Surface;
import com.util.Log2;
import com.util.LogTag;

import java.util.HashMap;

public final class ImageCache {
	private static final LogTag tag = Log2.newTag(ImageCache.class, 1080328440);
	private static final ImageCache instance = new ImageCache();
	public static final ImageCache getInstance() { return instance; }
	
	private final HashMap<String, Surface> images = new HashMap<String, Surface>();
	
	private ImageCache() {}
	
	/**
	 * Loads each file once and reuses the Surface. A null load result is cached too; the map is
	 * unsynchronized, so use it from one thread.
	 */
	public Surface getImage(String fileName) {
		Surface image;
		if (images.containsKey(fileName)) {
			image = images.get(fileName);
		} else {
			image = GraphicsEngine.getInstance().loadTexture(fileName);
			images.put(fileName, image);
		}
		
		return image;
	}
}
