// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: the ad size.
package com.google.android.gms.ads;

public final class AdSize {

    /** The 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;

    final int height;

    private AdSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
}
