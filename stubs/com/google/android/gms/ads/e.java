// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: the ad request builder.
package com.google.android.gms.ads;

public final class e {

    /** Builds the request. */
    public d_2 a() {
        return new d_2();
    }
}
