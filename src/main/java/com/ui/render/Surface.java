/*
 * Image with integer width and height and an untyped handle object.
 */
package com.ui.render;

public
interface Surface
{
  Object
  getHandle();

  int getWidth();
  int getHeight();
}
