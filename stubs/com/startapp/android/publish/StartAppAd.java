// Stand-in for the StartApp SDK, which can't be had here: an ad that reports every load as
// received to its listener.
package com.startapp.android.publish;

import android.content.Context;

import com.startapp.android.publish.model.AdPreferences;

public class StartAppAd extends Ad {

    public enum AdMode {
        OVERLAY
    }

    public StartAppAd(final Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void loadAd(final AdMode mode, final AdPreferences preferences, final AdEventListener listener) {
        // Reports received at once; the SDK loads over the network first.
        listener.onReceiveAd(this);
    }
}
