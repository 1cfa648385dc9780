// Stand-in for the Millennial Media SDK, which can't be had here: the request listener;
// requestCompleted is called when an ad has arrived.
package com.millennialmedia.android;

public interface RequestListener {

    void MMAdOverlayClosed(MMAd ad);

    void MMAdOverlayLaunched(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);

    void requestCompleted(MMAd ad);

    void onSingleTap(MMAd ad);

    void requestFailed(MMAd ad, MMException error);
}
