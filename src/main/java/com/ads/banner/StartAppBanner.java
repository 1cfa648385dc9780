/*
 * Shows StartApp banners inside a FrameLayout it owns. createView initialises the SDK with two ids
 * taken from the comma-separated appIds and returns the empty container; onResume loads an ad with
 * this object as listener. Each received ad replaces the container's content with a new Banner
 * view before BannerListener is told. createView must run first, since onResume, onPause and
 * onReceiveAd all use the objects it creates.
 */
package com.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.model.AdPreferences;
import com.ui.banner.BannerListener;
import com.ui.banner.BannerProvider;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

public final class StartAppBanner implements BannerProvider, AdEventListener {

    private static final LogTag TAG = Log2.newTag(StartAppBanner.class, 1304866204);

    private final BannerListener listener;

    private StartAppAd startAppAd;

    private final String appIds;

    private FrameLayout container;

    public StartAppBanner(BannerListener listener, String appIds) {
        this.listener = listener;
        this.appIds = appIds;
    }

    @Override
    public View createView(Activity activity) {
        this.startAppAd = new StartAppAd(activity);
        // appIds must yield at least two non-blank entries; split drops blanks, so "a, ,b" gives a
        // and b.
        String[] ids = StringUtil.split(this.appIds, ",", true);
        StartAppSDK.init(activity, ids[0], ids[1], false);
        this.container = new FrameLayout(activity);
        // The height is 50 dp in pixels.
        this.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)this.dpToPx(50, activity)));
        return this.container;
    }

    @Override
    public void onResume(Activity activity) {
        this.startAppAd.onResume();
        AdPreferences pref = new AdPreferences().addCategory("BANNER");
        this.startAppAd.loadAd(StartAppAd.AdMode.OVERLAY, pref, this);
    }

    @Override
    public void onPause(Activity activity) {
        this.startAppAd.onPause();
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        Log2.warn(TAG, "onFailedToReceiveAd");
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Old banners are removed so the container holds one at a time.
        this.container.removeAllViews();
        Banner banner = new Banner(this.container.getContext());
        this.container.addView(banner);
        this.listener.onBannerUpdated();
    }

    /**
     * Converts dp to pixels as densityDpi * dp / 160; at 320 dpi, 50 dp gives 100 px.
     */
    private float dpToPx(float dp, Context context) {
        return context.getResources().getDisplayMetrics().densityDpi * dp / DisplayMetrics.DENSITY_DEFAULT;
    }
}
