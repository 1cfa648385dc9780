// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: the ad listener.
package com.google.android.gms.ads;

public abstract class a_2 {

    /** The ad has loaded. */
    public void a() {
    }
}
