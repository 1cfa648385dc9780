/*
 * Abstract Activity that ties the engine to the Android lifecycle. A static block sends Log2
 * output to logcat. onCreate asks the subclass for a platform and a root scene, installs the
 * remote-config provider, runs the prepare hook, builds a ScreenManager, shows the root scene,
 * registers on the EventBus and finally sets the render target as the content view. Pause and
 * resume stop and start the controller, and orientation changes become visibility changes.
 * EventBus id 0 finishes the activity, and destruction broadcasts id -1.
 */
package com.game.engine.platform.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ui.net.RemoteConfig;
import com.a.ui.engine.EventBus;
import com.a.ui.engine.EventListener;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.util.LogSink;
import com.util.LogTag;
import com.util.Log2;
import com.util.StringUtil;

public abstract class BaseActivity extends Activity implements EventListener {
  private static final LogTag log = Log2.newTag(BaseActivity.class, 1080262008);

  static {
    // forward log output to logcat
    Log2.setSink(new LogSink() {
      @Override
      public void print(String text) {
        // Blank lines are dropped before reaching logcat.
        if (StringUtil.isBlank(text))
          return;

        // WARNING is tested before ERROR, so a line containing both is logged as a warning.
        // Everything else goes to debug.
        if (text.contains("WARNING"))
          Log.w("xxx", text);
        else if (text.contains("ERROR"))
          Log.e("xxx", text);
        else
          Log.d("xxx", text);
      }
      @Override
      public void printError(Throwable ex) {
        Log.e("xxx", Log.getStackTraceString(ex), ex);
      }
    });
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Members

  private ScreenManager controller;

  // ---------------------------------------------------------------------------------------------------------------
  // Overrides

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // root controller was retained
    if (controller != null)
      controller.start();

    // create root controller
    GraphicsEngine platform = createPlatform();
    RemoteConfig.getInstance().setProvider(new RemoteConfigProvider());
    prepare();
    controller = new ScreenManager(platform);
    controller.show(createRootScene());
    controller.deactivateScreen();

    EventBus.getInstance().addListener(this);

    // The content view is set last, after the root screen is shown and deactivateScreen has run,
    // because createContentView reads the controller's view.
    setContentView(createContentView());
  }

  /**
   * Hook that runs after createPlatform and the RemoteConfig provider are set up, but before the
   * ScreenManager exists.
   */
  protected void prepare() { }

  protected View createContentView() {
    // The cast holds when the render target is a View, as CanvasView is.
    return (View)controller.getRenderTarget();
  }

  protected abstract GraphicsEngine createPlatform();
  protected abstract Screen createRootScene();

  @Override
  protected void onPause() {
    super.onPause();
    // onResume runs after onCreate, so the controller is started there on first launch as well as
    // after each pause.
    controller.stop(true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    controller.start();
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
      controller.onVisibilityChanged(false);
    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
      controller.onVisibilityChanged(true);
  }

  @Override
  public void onEvent(int id, Object src, Object dst) {
    // Only event id 0 closes the activity; all other ids are ignored.
    if (id == 0)
      finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The listener is removed before dispatching, so this activity does not receive its own -1
    // event.
    EventBus.getInstance().removeListener(this);
    EventBus.getInstance().dispatch(-1, this, null);
  }
}
