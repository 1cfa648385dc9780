/*
 * Vertical text alignment, paired with Alignment in Drawer.drawText.
 */
package com.ui.render;

public
enum VerticalAlignment
{
  TOP,
  CENTER,
  BOTTOM
}
