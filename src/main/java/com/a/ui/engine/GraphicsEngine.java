/*
 * A platform abstraction: a concrete subclass supplies rendering, fonts, textures, storage, text
 * input, sharing, and store or web navigation. Constructing any subclass makes it the global
 * instance that getInstance returns, so the latest construction wins. Until one exists,
 * getInstance logs a warning and returns null. The class also keeps a name-keyed registry of
 * Module resources and the platform identity values given at construction.
 */
package com.a.ui.engine;

import com.ui.render.BannerModuleView;
import com.ui.render.CanvasAttachable;
import com.ui.render.Font;
import com.ui.render.Module;
import com.ui.render.RenderTarget;
import com.ui.render.Storage;
import com.ui.render.Surface;
import com.util.Callback;
import com.util.Log2;
import com.util.LogTag;

import java.io.InputStream;
import java.util.Hashtable;

public abstract class GraphicsEngine {
	private static final LogTag tag = Log2.newTag(GraphicsEngine.class, -1168948786);
	
	private static GraphicsEngine instance;
	public static final GraphicsEngine getInstance() {
		if (instance == null) {
			Log2.warn(tag, "no AGEManager instance created yet");
		}
		
		return instance;
	}
	
	private final String platformName;
	private final String version;
	private final int buildNumber;
	/**
	 * Hashtable rejects null keys and values, so registering a Module whose getName returns null
	 * throws. A repeated name replaces the earlier Module.
	 */
	private final Hashtable<String, Module> resources = new Hashtable<String, Module>();
	
	public GraphicsEngine(String platformName, String version, int buildNum) {
		instance = this;
		this.platformName = platformName;
		this.version = version;
		this.buildNumber = buildNum;
	}
	
	public final String getPlatformName() { return platformName; }

	public final String getVersion() { return version; }

	public final int getBuildNumber() { return buildNumber; }

	public final void registerResource(Module resource) {
		resources.put(resource.getName(), resource);
	}	
	
	public final Module getResource(String name) {
		return resources.get(name);
	}

	public abstract RenderTarget createRenderer(TickLoop loop, CanvasAttachable canvas);
	
	public abstract InputStream openResource();
	
	public abstract Storage createStorage();
	
	public abstract Font createFont(float typeSize);

	public abstract Font createBoldFont(float typeSize);
	
	public abstract BannerModuleView createBuffer(int width, int height);
	
	public abstract void sendMail(String hint, String address, String subject, String body);
	
	public abstract void showTextInput(String title, String text, Callback callback);
	
	public abstract void shareText(String subject, String hint, String text);
	
	public abstract void logError(Object app, String message, Throwable error);
	
	public abstract Surface loadTexture(String filename);

	public abstract void sendReport(String report);

	public abstract void openPublisherPage(String publisher);

	public abstract void openStorePage(String packageName);

	public abstract void openUrl(String url);
	
	/**
	 * Overridable defaults: there is no platform context, errors are dropped, and runAsync starts
	 * a new thread for each call.
	 */
	public Object getPlatformContext() { return null; }
	
	public void reportError(Throwable exp, Class clazz, String msg) { }

	public void runAsync(Runnable runnable) { new Thread(runnable).start(); }
}
