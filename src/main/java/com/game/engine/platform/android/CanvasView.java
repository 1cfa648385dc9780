/*
 * SurfaceView that is the on-screen RenderTarget. repaint locks the surface canvas, rebinds the
 * shared CanvasDrawer to it and calls draw under the holder lock. draw hands this view to the
 * CanvasAttachable, and the frame is then posted. Touch down, up and move are forwarded to the
 * TickLoop as codes 0, 1 and 2. Before layout, when the view's size is 0, the canvas size falls
 * back to display metrics.
 */
package com.game.engine.platform.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.ui.banner.AdBannerModule;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.TickLoop;
import com.ui.render.CanvasAttachable;
import com.ui.render.Drawer;
import com.ui.render.RenderTarget;
import com.util.LogTag;
import com.util.Log2;

public final class CanvasView extends SurfaceView implements RenderTarget {
  private static final LogTag log = Log2.newTag(CanvasView.class, -1590530601);

  // ---------------------------------------------------------------------------------------------------------------
  // Members

  private final TickLoop scene;
  private final CanvasAttachable renderer;

  /** Graphics in {@link Canvas} */
  private final CanvasDrawer drawer = new CanvasDrawer();

  /** Cached screen height */
  private int cachedScreenHeight = -1;

  /** Cached status bar height in pixel */
  private int cachedStatusBarHeight = -1;


  public CanvasView(Context context, TickLoop scene, CanvasAttachable renderer) {
    super(context);
    this.scene = scene;
    this.renderer = renderer;

    // disable focus
    setFocusable(false);
    // The view never takes focus; touches are still delivered to onTouchEvent.
    setFocusableInTouchMode(false);
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Graphics

  @Override
  public void repaint() {
    SurfaceHolder holder = getHolder();
    Canvas canvas = null;
    try {
      // lockCanvas returns null while the surface is not ready. That case and any exception skip
      // drawing for this frame.
      canvas = holder.lockCanvas(null);
    } catch (Exception ex) {
      Log2.error(log, "lockCanvas failed", ex);
    }

    if (canvas != null) {
      // Rebound every frame because each lockCanvas call can return a different Canvas object.
      drawer.setCanvas(canvas);
      try {
        synchronized (holder) {
          draw(canvas);
        }
      } catch (Exception ex) {
        Log2.error(log, "draw failed", ex);
      }
    }

    try {
      // Posting is attempted even when locking or drawing failed, and any exception from it is
      // swallowed.
      holder.unlockCanvasAndPost(canvas);
    }
    catch (Exception ex) {
      // nothing to do here
    }
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    // The renderer is handed this view after the view's own drawing, so its output lands on top.
    renderer.attachCanvas(this);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // touch down
    if (event.getAction() == MotionEvent.ACTION_DOWN)
      scene.updatePointer(0, event.getX(), event.getY());
    // touch up
    else if (event.getAction() == MotionEvent.ACTION_UP)
      scene.updatePointer(1, event.getX(), event.getY());

    // touch move
    else if (event.getAction() == MotionEvent.ACTION_MOVE)
      scene.updatePointer(2, event.getX(), event.getY());

    else
      return super.onTouchEvent(event);

    return true; // motion event are handled here
  }

  @Override
  public Drawer getDrawer() {
    return drawer;
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Orientation

  /** Gets screen parameters */
  private DisplayMetrics getDisplayMetrics() {
    // Display metrics come from the engine singleton's context, not from this view's own context.
    Display display = ((WindowManager)((Context)GraphicsEngine.getInstance().getPlatformContext())
      .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    return dm;
  }

  /** Gets screen height */
  private int getScreenHeight() {
    // Height is read once and cached, whereas width is re-read on every call.
    if (cachedScreenHeight == -1)
      cachedScreenHeight = getDisplayMetrics().heightPixels;
    return cachedScreenHeight;
  }

  /** Gets screen width */
  private int getScreenWidth() {
    return getDisplayMetrics().widthPixels;
  }

  // ---------------------------------------------------------------------------------------------------------------
  // RenderTarget

  @Override
  public int getCanvasWidth() {
    int w = super.getWidth();
    // The view's width is 0 until it has been laid out.
    if (w == 0)
      w = getScreenWidth();
    return w;
  }

  /** Gets view height, falls back to screen height without status bar while the view is not laid out */
  @Override
  public int getCanvasHeight() {
    int h = super.getHeight();
    if (h == 0) {
      h = getScreenHeight();
      // The subtracted value is measured once through AdBannerModule and cached. For example, a
      // screen height of 1920 and a measured 72 give 1848.
      if (cachedStatusBarHeight == -1)
        cachedStatusBarHeight = AdBannerModule.getInstance().measureHeight((Activity)GraphicsEngine.getInstance().getPlatformContext());
      h -= cachedStatusBarHeight;
    }
    return h;
  }
}
