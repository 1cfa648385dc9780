// Stand-in for the StartApp SDK, which can't be had here: the SDK set-up.
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(final Context context, final String devId, final String appId, final boolean returnAds) {
    }
}
