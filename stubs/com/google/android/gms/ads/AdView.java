// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here: a plain layout, with its name on a coloured ground, of the
// ad size that reports every load as loaded to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(final Context context) {
        super(context);
        this.setBackgroundColor(0xff00695c);
        final TextView label = new TextView(context);
        label.setText("AdMob");
        label.setTextColor(0xffffffff);
        this.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAdSize(final AdSize size) {
        final float density = this.getResources().getDisplayMetrics().density;
        this.setMinimumWidth((int)(size.width * density));
        this.setMinimumHeight((int)(size.height * density));
    }

    public void setAdUnitId(final String adUnitId) {
    }

    public void setAdListener(final AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void loadAd(final AdRequest request) {
        // The SDK loads over the network and reports success or failure later. This stub reports
        // loaded at once, inside the call.
        if (this.listener != null) {
            this.listener.onAdLoaded();
        }
    }

    /** Destroys the view. */
    public void destroy() {
        this.listener = null;
    }
}
