// Stand-in for the Millennial Media SDK, which can't be had here: a plain empty layout of the ad size
// that reports every request as completed to its listener.
package com.millennialmedia.android;

import android.content.Context;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements bd {

    private cu listener;

    public MMAdView(final Context context) {
        super(context);
    }

    /** Width in dp. */
    public void setWidth(final int width) {
        this.setMinimumWidth((int)(width * this.getResources().getDisplayMetrics().density));
    }

    /** Height in dp. */
    public void setHeight(final int height) {
        this.setMinimumHeight((int)(height * this.getResources().getDisplayMetrics().density));
    }

    public void setApid(final String apid) {
    }

    public void setMMRequest(final cb request) {
    }

    public void setListener(final cu listener) {
        this.listener = listener;
    }

    public void getAd() {
        if (this.listener != null) {
            this.listener.d(this);
        }
    }
}
