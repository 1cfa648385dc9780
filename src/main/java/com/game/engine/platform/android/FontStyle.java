/*
 * Pairs an Android Typeface, fixed at construction, with a mutable size; CanvasDrawer casts
 * getTypeface back to Typeface and applies both to its Paint before measuring or drawing text.
 */
package com.game.engine.platform.android;

import android.graphics.Typeface;

import com.ui.render.Font;
import com.util.LogTag;
import com.util.Log2;

public final class FontStyle implements Font {
  private static final LogTag log = Log2.newTag(FontStyle.class, -1635633906);

  /** Native typeface */
  private final Typeface typeface;

  private float size;


  public FontStyle(Typeface typeface, float size) {
    this.typeface = typeface;
    setSize(size);
  }

  @Override
  public Object getTypeface() {
    return typeface;
  }

  @Override
  public float getSize() {
    return size;
  }


  public void setSize(float size) {
    this.size = size;
  }
}
