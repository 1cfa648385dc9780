package com.game.engine.platform.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import com.ui.render.Alignment;
import com.ui.render.Drawer;
import com.ui.render.Font;
import com.ui.render.Surface;
import com.ui.render.VerticalAlignment;
import com.util.LogTag;
import com.util.Log2;

/**
 * Drawer over an Android Canvas supplied through setCanvas, which must happen before any drawing
 * call. One Paint is shared by every call: each method sets its own color and style first, and
 * resets the color to black afterwards. The shared textBounds rect holds the result of each text
 * measurement. CanvasView rebinds the canvas on every repaint, while BitmapCanvas binds it once.
 */
public final class CanvasDrawer implements Drawer {
  private static final LogTag log = Log2.newTag(CanvasDrawer.class, 1665367280);

  // ---------------------------------------------------------------------------------------------------------------
  // Members

  private Canvas canvas;
  private final Paint paint = new Paint();
  private final Rect textBounds = new Rect();


  /**
   * These Paint defaults apply to every call, including bitmap drawing. drawRectColor switches
   * anti-aliasing off temporarily.
   */
  public CanvasDrawer() {
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setDither(true);
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Base

  protected void setCanvas(Canvas canvas) {
    this.canvas = canvas;
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Drawing

  @Override
  public void drawRectColor(float left, float top, float width, float height, int color) {
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(false);
    // Right and bottom are extended by one. For example, left 10 and width 5 give a right edge of
    // 16. Anti-aliasing is off for this outline only and restored right after.
    canvas.drawRect(left, top, left + width + 1f, top + height + 1f, paint);
    paint.setAntiAlias(true);
    resetColor();
  }

  @Override
  public void fillRect(float left, float top, float width, float height, int color) {
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(left, top, left + width, top + height, paint);
    resetColor();
  }

  /** Draws a line */
  @Override
  public void drawLine(float x0, float y0, float x1, float y1, int color) {
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawLine(x0, y0, x1, y1, paint);
    resetColor();
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Text

  @Override
  public void drawText(String string, float x, float y, int color, Font style, Alignment horizontal, VerticalAlignment vertical) {
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);

    // Works for FontStyle, whose typeface object is an Android Typeface.
    paint.setTypeface((Typeface)style.getTypeface());
    paint.setTextSize(style.getSize());

    // fix text position
    float textWidth = measureText(string, style);
    if (horizontal == Alignment.CENTER)
      x -= textWidth / 2f;
    else if (horizontal == Alignment.RIGHT)
      x -= textWidth;

    float textHeight = measureText(style);
    // Example: y 100 with a height of 20 gives a baseline of 119 for TOP, 109 for CENTER and 99
    // for BOTTOM.
    y += textHeight - 1;
    if (vertical == VerticalAlignment.CENTER)
      y -= textHeight / 2f;
    else if (vertical == VerticalAlignment.BOTTOM)
      y -= textHeight;

    // Coordinates are cast to int, so positions snap toward zero to whole pixels.
    canvas.drawText(string, (int)x, (int)y, paint);
    resetColor();
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Images

  /** Draws surface scaled to the given size */
  @Override
  public void drawSurfaceScaled(Surface surface, float x, float y, float w, float h) {
    Bitmap bitmap = (Bitmap)surface.getHandle();
    // The source is always the whole bitmap, and new Rect and RectF objects are allocated on every
    // call.
    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
      new RectF(x, y, x + w, y + h), paint);
  }

  /** Draws image not scaling */
  @Override
  public void drawSurface(Surface image, float x, float y) {
    Bitmap bitmap = (Bitmap)image.getHandle();
    // The destination matches the bitmap size, so the image is drawn 1:1 at (x, y).
    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
      new RectF(x, y, x + bitmap.getWidth(), y + bitmap.getHeight()), paint);
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Painting zone

  /** Sets the clip rectangle */
  @Override
  public void setClip(float left, float top, float width, float height) {
    // REPLACE discards the previous clip instead of intersecting with it, so each call sets the
    // clip absolutely.
    canvas.clipRect(left, top, left + width, top + height, Region.Op.REPLACE);
  }

  /** Resets the clip rectangle to the whole canvas */
  @Override
  public void resetClip() {
    // Uses the size of the currently bound canvas, which for CanvasView is the locked surface.
    setClip(0, 0, canvas.getWidth(), canvas.getHeight());
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Calculated

  /** Gets text width */
  @Override
  public float measureText(String text, Font style) {
    applyTextStyle(text, style);
    // Integer pixel width of the tight bounds from getTextBounds.
    return textBounds.width();
  }

  /** Gets text height */
  @Override
  public float measureText(Font style) {
    // The height is always that of the glyph "y", whatever text will be drawn, so every line in a
    // font gets the same vertical offset.
    applyTextStyle("y", style);
    return textBounds.height();
  }

  private void applyTextStyle(String text, Font style) {
    paint.setTypeface((Typeface)style.getTypeface());
    paint.setTextSize(style.getSize());
    // Leaves the typeface and size set on the shared paint and overwrites textBounds on every
    // call.
    paint.getTextBounds(text, 0, text.length(), textBounds);
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Shapes

  /** Draws a circle outline */
  @Override
  public void strokeCircle(float x, float y, float radius, int color) {
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawCircle(x, y, radius, paint);
    resetColor();
  }

  @Override
  public void fillCircle(float x, float y, float radius, int color) {
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(x, y, radius, paint);
    resetColor();
  }

  // ---------------------------------------------------------------------------------------------------------------
  // Helpers

  /** Resets paint color */
  private void resetColor() {
    paint.setColor(Color.BLACK);
  }
}
