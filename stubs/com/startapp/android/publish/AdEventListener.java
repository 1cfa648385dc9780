// Stand-in for the StartApp SDK, which can't be had here: told when an ad load ends.
package com.startapp.android.publish;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
