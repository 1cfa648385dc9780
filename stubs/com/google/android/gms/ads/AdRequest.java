// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: the ad request and its builder.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
