// Stand-in for the Google Play services library, which can't be had here and which also holds the
// AdMob classes: the app only checks that this class is there (MillennialBanner).
package com.google.android.gms.common;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }
}
