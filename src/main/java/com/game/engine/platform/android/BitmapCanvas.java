/*
 * Offscreen drawing buffer: an ARGB_8888 bitmap with a CanvasDrawer bound once to a Canvas over
 * it. It serves as both BannerModuleView and RenderTarget. Its sizes come from the bitmap, and
 * repaint does nothing because drawing lands directly in the bitmap. getHandle exposes the bitmap,
 * so CanvasDrawer can draw this buffer like any other surface.
 */
package com.game.engine.platform.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ui.render.BannerModuleView;
import com.ui.render.Drawer;
import com.ui.render.RenderTarget;
import com.util.LogTag;
import com.util.Log2;

public final class BitmapCanvas implements BannerModuleView, RenderTarget {
  private static final LogTag log = Log2.newTag(BitmapCanvas.class, -29516964);

  // ---------------------------------------------------------------------------------------------------------------
  // Deps

  /** Buffered image on which content can be drawn */
  private final Bitmap bitmap;

  /** Graphics in {@link Bitmap} */
  private final CanvasDrawer drawer;


  public BitmapCanvas(int width, int height) {
    // initialize image and graphics
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    drawer = new CanvasDrawer();
    // The drawer is bound to this canvas once here and never rebound, unlike CanvasView, which
    // rebinds it each frame.
    drawer.setCanvas(new Canvas(bitmap));
  }

  // ---------------------------------------------------------------------------------------------------------------

  @Override
  public int getCanvasWidth() {
    return bitmap.getWidth();
  }

  @Override
  public int getCanvasHeight() {
    return bitmap.getHeight();
  }

  @Override
  public int getWidth() {
    return getCanvasWidth();
  }

  @Override
  public int getHeight() {
    return getCanvasHeight();
  }

  @Override
  public void repaint() {
    // nothing to do here
  }

  @Override
  public Drawer getDrawer() {
    return drawer;
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Image

  @Override
  public Object getHandle() {
    return bitmap;
  }

  /** Sets every pixel's opacity to the given percent, keeping its color; 0 clears the bitmap */
  @Override
  public void setAlpha(int percent) {
    for (int x = 0; x < getWidth(); x++)
      for (int y = 0; y < getHeight(); y++)
        bitmap.setPixel(x, y, (bitmap.getPixel(x, y) & 0xffffff) | (percent * 255 / 100) << 24);
  }
}
