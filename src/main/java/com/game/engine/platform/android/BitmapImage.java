/*
 * Wraps a decoded Bitmap as a Surface, with its size read from the bitmap and the bitmap itself as
 * the handle that CanvasDrawer casts back.
 */
package com.game.engine.platform.android;

import android.graphics.Bitmap;

import com.ui.render.Surface;
import com.util.LogTag;
import com.util.Log2;

public final class BitmapImage implements Surface {
  private static final LogTag log = Log2.newTag(BitmapImage.class, 1516865532);

  private final Bitmap bitmap;


  public BitmapImage(Bitmap image) {
    this.bitmap = image;
  }

  @Override
  public Object getHandle() {
    return bitmap;
  }

  @Override
  public int getWidth() {
    return bitmap.getWidth();
  }

  @Override
  public int getHeight() {
    return bitmap.getHeight();
  }
}
