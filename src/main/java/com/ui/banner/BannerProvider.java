/*
 * Lifecycle and view factory that BannerController calls for each ad source.
 */
package com.ui.banner;

import android.app.Activity;
import android.view.View;

public interface BannerProvider
{
  void
  onResume(Activity activity);

  View
  createView(Activity activity);

  void
  onPause(Activity activity);
}
