/*
 * Surface that also takes an alpha value and exposes a Drawer.
 */
package com.ui.render;

public
interface
BannerModuleView
  extends
    Surface
{
  void
  setAlpha( int value );

  Drawer
  getDrawer();
}
