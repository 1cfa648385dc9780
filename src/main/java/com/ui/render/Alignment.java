/*
 * Horizontal text alignment, passed to Drawer.drawText with VerticalAlignment.
 */
package com.ui.render;

public
enum Alignment
{
  LEFT,
  CENTER,
  RIGHT
}
