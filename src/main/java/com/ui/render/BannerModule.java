/*
 * Module base whose name is fixed as "BannerModule"; subclasses cannot override it.
 */
package com.ui.render;

public abstract
class
BannerModule
implements Module
{
  @Override
  public final
  String
  getName()
  {
    return "BannerModule";
  }
}
