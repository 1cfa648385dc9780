/*
 * Module base fixed to the name "PushModule"; subclasses implement schedule, which takes two ints
 * and two flags, and supply a title, message, channel and timestamp formatting.
 */
package com.ui.render;

public abstract
class
PushModule implements Module
{
  @Override
  public final
  String
  getName()
  {
    return "PushModule";
  }



  public abstract
  void
  schedule(
    final int online,
    final int offline,
    final boolean forceUpdate,
    final boolean blink );

  public abstract
  String
  formatTime( final long timestamp );

  public abstract
  String
  getMessage();

  public abstract
  String
  getTitle();

  public abstract
  String
  getChannel();
}
