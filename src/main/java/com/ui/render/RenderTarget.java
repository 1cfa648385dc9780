package com.ui.render;

/**
 * Exposes a Drawer and the canvas size; repaint() is the redraw hook.
 */
public
interface
RenderTarget
{
  void
  repaint();

  Drawer
  getDrawer();

  int
  getCanvasWidth();

  int
  getCanvasHeight();
}
