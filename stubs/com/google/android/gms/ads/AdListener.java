// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: the ad listener.
package com.google.android.gms.ads;

/**
 * The SDK's listener also has failure, open and close callbacks; this stub has only onAdLoaded.
 */
public abstract class AdListener {

    /** The ad has loaded. */
    public void onAdLoaded() {
    }
}
