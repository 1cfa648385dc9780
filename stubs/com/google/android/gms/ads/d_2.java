// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: the ad request.
package com.google.android.gms.ads;

public final class d_2 {
}
