/*
 * Shows a Millennial Media MMAdView as a fixed 320 by 50 banner for the configured apid.
 * createView must run before onResume, which attaches a fresh MMRequest and asks for an ad.
 * onPause does nothing, so the view is never released here. A completed request is forwarded to
 * the BannerListener, and a failed one is dropped without logging.
 */
package com.ads.banner;

import android.app.Activity;
import android.view.View;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;
import com.ui.banner.BannerListener;
import com.ui.banner.BannerProvider;
import com.util.Log2;
import com.util.LogTag;

/**
 * Registers itself as the MMAdView listener. Of the callbacks, only requestCompleted(MMAd) reaches
 * the BannerListener.
 */
public final class MillennialBanner implements BannerProvider, RequestListener {

    private static final LogTag TAG = Log2.newTag(MillennialBanner.class, -1411703444);

    private MMAdView adView;

    private final BannerListener listener;

    private final String apid;

    public MillennialBanner(BannerListener listener, String apid) {
        this.listener = listener;
        this.apid = apid;
    }

    /**
     * Reports whether the Google Play services utility class can be loaded by name; Class.forName
     * either returns a class or throws, so the result is true exactly when the class is found.
     */
    public static boolean isGooglePlayAvailable() {
        try {
            return Class.forName("com.google.android.gms.common.GooglePlayServicesUtil") != null;
        } catch (final ClassNotFoundException e) {
            // not on the classpath
            return false;
        }
    }

    @Override
    public View createView(Activity act) {
        this.adView = new MMAdView(act);
        // The size is fixed at 320 by 50 whatever the screen size.
        this.adView.setWidth(320);
        this.adView.setHeight(50);
        this.adView.setApid(this.apid);
        this.adView.setMMRequest(new MMRequest());
        this.adView.setListener(this);
        return this.adView;
    }

    @Override
    public void onResume(Activity act) {
        // Each ad request gets a new MMRequest instead of reusing the one set in createView.
        this.adView.setMMRequest(new MMRequest());
        this.adView.getAd();
    }

    @Override
    public void onPause(Activity act) {
        // NOP
    }

    @Override
    public void MMAdOverlayLaunched(MMAd ad) {
        // NOP
    }

    @Override
    public void MMAdOverlayClosed(MMAd ad) {
        // NOP
    }

    @Override
    public void MMAdRequestIsCaching(MMAd ad) {
        // NOP
    }

    @Override
    public void onSingleTap(MMAd ad) {
        // NOP
    }

    @Override
    public void requestCompleted(MMAd ad) {
        // success
        this.listener.onBannerUpdated();
    }

    @Override
    public void requestFailed(MMAd ad, MMException error) {
        // NOP
    }
}
