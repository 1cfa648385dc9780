/*
 * Wraps a Google AdMob AdView as a BannerProvider: createView builds a fixed-size banner bound to
 * the stored ad unit id, onResume asks it to load an ad, and onPause destroys it. The same object
 * is the view's AdListener, so each finished load reaches BannerListener.onBannerUpdated through
 * onAdLoaded. The adView field is the shared state: destroyBanner clears it, after which onResume
 * only logs a warning until createView runs again.
 */
package com.ads.banner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.ui.banner.BannerListener;
import com.ui.banner.BannerProvider;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;

public final class AdMobBanner extends AdListener implements BannerProvider {

    private static final LogTag TAG = Log2.newTag(AdMobBanner.class, 1107478160);

    private final BannerListener listener;

    private final String adUnitId;

    /**
     * Null before createView, after a failed construction and after destroyBanner; the methods
     * that use it check for null first.
     */
    private AdView adView;

    public AdMobBanner(final BannerListener listener, final String adUnitId) {
        this.listener = listener;
        this.adUnitId = adUnitId;
    }

    @Override
    public View createView(final Activity activity) {
        // An earlier banner is released through onPause before a new one takes its place.
        if (this.adView != null) {
            this.onPause(activity);
        }
        // Any Throwable while building the view is logged and leaves adView null.
        try {
            final AdView banner = new AdView(activity);
            banner.setAdSize(AdSize.BANNER);
            banner.setAdUnitId(this.adUnitId);
            banner.setAdListener(this);
            this.adView = banner;
        } catch (final Throwable t) {
            Log2.error(TAG, "getBanner failed", t);
            this.adView = null;
        }
        // When construction failed an empty View is returned, so the caller still gets a non-null
        // view to place.
        return this.adView != null ? this.adView : new View(activity);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        this.listener.onBannerUpdated();
    }

    @Override
    public void onResume(final Activity activity) {
        // A fresh request is built on every resume; it is used only when a banner exists.
        final AdRequest request = new AdRequest.Builder().build();
        if (this.adView == null) {
            Log2.warn(TAG, "start(): banner == null");
        } else {
            try {
                this.adView.loadAd(request);
            } catch (final ExceptionInInitializerError e) {
                // These three linkage errors end the banner without logging; any other Throwable
                // is logged first. Either way onPause destroys the view.
                this.onPause(activity);
            } catch (final NoSuchMethodError e) {
                this.onPause(activity);
            } catch (final NoClassDefFoundError e) {
                this.onPause(activity);
            } catch (final Throwable t) {
                Log2.error(TAG, "banner.loadAd failed", t);
                this.onPause(activity);
            }
        }
    }

    @Override
    public void onPause(final Activity activity) {
        if (this.adView != null) {
            // destroyBanner runs on the main thread: directly when the caller is already there,
            // otherwise posted through runOnUiThread, so the destroy and the clearing happen
            // later.
            if (LayoutUtil.isOnThread(Looper.getMainLooper().getThread())) {
                this.destroyBanner();
            } else {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AdMobBanner.this.destroyBanner();
                    }
                });
            }
        }
    }

    /**
     * A second call finds adView null and does nothing. The reference is cleared even if destroy()
     * throws.
     */
    final void destroyBanner() {
        if (this.adView != null) {
            try {
                this.adView.destroy();
            } catch (final Throwable t) {
                Log2.error(TAG, "destroyBanner failed", t);
            }
            this.adView = null;
        }
    }
}
