package com.ui.render;

/**
 * Exposes a Drawer and the canvas size; invalidate() is the redraw hook.
 */
public
interface
RenderTarget
{
  void
  invalidate();

  Drawer
  getDrawer();

  int
  getCanvasWidth();

  int
  getCanvasHeight();
}
