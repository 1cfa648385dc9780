/*
 * Receives a single call, with no arguments, once a banner provider's ad has arrived.
 */
package com.ui.banner;

/**
 * Told by a banner provider when its ad has arrived.
 */
public interface BannerListener
{
  void
  onBannerUpdated();
}
