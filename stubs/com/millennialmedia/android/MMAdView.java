// Stand-in for the Millennial Media SDK, which can't be had here: a plain layout, with its name on a coloured ground, of the ad size
// that reports every request as completed to its listener.
package com.millennialmedia.android;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MMAdView extends FrameLayout implements MMAd {

    private RequestListener listener;

    public MMAdView(final Context context) {
        super(context);
        this.setBackgroundColor(0xff4a148c);
        final TextView label = new TextView(context);
        label.setText("Millennial");
        label.setTextColor(0xffffffff);
        this.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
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

    public void setMMRequest(final MMRequest request) {
    }

    public void setListener(final RequestListener listener) {
        this.listener = listener;
    }

    public void getAd() {
        // The SDK fetches over the network and may call requestFailed. This stub calls
        // requestCompleted at once, inside getAd.
        if (this.listener != null) {
            this.listener.requestCompleted(this);
        }
    }
}
