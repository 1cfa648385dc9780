/*
 * Drawing operations a renderer supplies: measuring and drawing text with a Font, clipping,
 * rectangles, circles, lines and Surfaces. Coordinates are floats and colours are packed ints,
 * named argb on fillRect, fillCircle and drawLine.
 */
package com.ui.render;

public
interface
Drawer
{
  float
  measureText   ( final Font font );



  float
  measureText   ( final String text, final Font font );



  void
  resetClip     ();

  /**
   * Takes no colour, unlike drawRectColor, fillRect and drawLine, which each take one.
   */
  void
  setClip       ( final float x0, final float y0, final float x1, final float y1 );

  public
  void
  drawRectColor ( final float x0, final float y0, final float x1, final float y1, final int color );



  /**
   * Takes a centre and a radius.
   */
  public
  void
  strokeCircle( final float x, final float y, final float radius, final int color );



  void
  drawSurface( final Surface surface, final float x, final float y );

  void
  drawSurfaceScaled( final Surface surface, final float u, final float v, final float w, final float h );



  /**
   * alignX and alignY take the Alignment and VerticalAlignment values for the text.
   */
  void
  drawText      ( final String text, final float x, final float y, final int color, final Font font, final Alignment alignX, final VerticalAlignment alignY );

  void
  fillRect( float x0, float y0, float x1, float y1, int argb);

  /**
   * Takes a centre and a radius, like strokeCircle.
   */
  void
  fillCircle(float cx, float cy, float radius, int argb);

  void
  drawLine(float x0, float y0, float x1, float y1, int argb );
}
