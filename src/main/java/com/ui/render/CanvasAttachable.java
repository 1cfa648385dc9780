/*
 * Implemented by objects that accept a RenderTarget to draw on.
 */
package com.ui.render;

public
interface
CanvasAttachable
{
  void
  attachCanvas(RenderTarget canvas );

}
