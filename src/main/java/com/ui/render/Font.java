/*
 * Font with an untyped typeface object and a float size.
 */
package com.ui.render;

public
interface
Font
{
  Object
  getTypeface();

  float
  getSize();
}
