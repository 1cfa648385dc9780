package com.ui.render;

public abstract
class
PushModule implements Module
{
  /**
   * Final, so every push implementation reports the same name, "PushModule".
   */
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
    final int pushId,
    final int hour,
    final boolean warmupEnable,
    final boolean destroyOnFinish );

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
