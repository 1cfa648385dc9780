/*
 * Shows a clickable house banner image that opens a store page. createView reads the stored banner
 * data; when Prefs holds decodable image bytes under its image key, that image is scaled to the
 * screen's shorter side and a click goes to its market id, otherwise a bundled 320 by 50 image
 * chosen by locale is shown and a click goes to the default id. saveLink stores new data, which
 * the next createView picks up. createView also records the activity that isLanguage, loadBitmap
 * and the click handler use.
 */
package com.ads.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.ui.Prefs;
import com.ui.banner.BannerListener;
import com.ui.banner.BannerProvider;
import com.util.LayoutUtil;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

import hu.calneno.malom.R;

public final class WobBanner implements View.OnClickListener, BannerProvider {

    private static final LogTag TAG = Log2.newTag(WobBanner.class, 1113380640);

    private final BannerListener listener;

    /**
     * Market id opened on click; set again on every createView.
     */
    private String currentLink = "com.example.moreapps";

    private Activity activity;

    public WobBanner(BannerListener listener) {
        this.listener = listener;
    }

    /** data holds the image key first and the market id second, separated by a comma */
    public void saveLink(final String data) {
        Prefs.getInstance().setBannerData(data);
    }

    @Override
    public void onResume(final Activity act) {
        // The image is fixed once built, so resuming only reports the banner as ready.
        this.listener.onBannerUpdated();
    }

    @Override
    public View createView(final Activity act) {
        this.activity = act;
        final ImageView img = new ImageView(act);
        final String[] links = this.getLinks();
        final Bitmap btm = links != null ? this.loadBitmap(links[0]) : null;
        if (btm == null) {
            img.setImageResource(this.isLanguage("hu") ? R.drawable.wob_hu_320x50 : R.drawable.wob_en_320x50);
            this.currentLink = "com.example.moreapps";
        } else {
            img.setImageBitmap(btm);
            // The stored market id applies only with the downloaded image; the bundled image
            // always links to the default id.
            this.currentLink = links[1];
        }
        img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        img.setOnClickListener(this);
        return img;
    }

    private boolean isLanguage(final String lang) {
        try {
            return StringUtil.equalsNullSafe(this.activity.getResources().getConfiguration().locale.getLanguage(), "hu");
        } catch (final Exception e) {
            Log2.error(TAG, "isLang(" + lang + ") failed", e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private Bitmap loadBitmap(final String srvUrl) {
        final byte[] img = Prefs.getInstance().getBytes(srvUrl);
        // With no stored bytes, or bytes that decode to no image, this returns null, and createView
        // falls back to the bundled image.
        if (img != null) {
            final Bitmap btm = BitmapFactory.decodeByteArray(img, 0, img.length);
            if (btm == null) {
                return null;
            }
            final Display display = this.activity.getWindowManager().getDefaultDisplay();
            // Width becomes just under the screen's shorter side, and scaleValue keeps the aspect
            // ratio: a 640 by 100 image on a 720 by 1280 display gets width 719 and height 100 *
            // 719.928 / 640, cut to 112.
            final float scaledWidth = Math.min(display.getWidth(), display.getHeight()) * 0.9999f;
            return Bitmap.createScaledBitmap(btm, (int)scaledWidth, (int)LayoutUtil.scaleValue(btm.getWidth(), btm.getHeight(), scaledWidth), true);
        } else {
            return null;
        }
    }

    private String[] getLinks() {
        final String data = Prefs.getInstance().getBannerData();
        return data != null ? StringUtil.split(data, ",", true) : null;
    }

    @Override
    public void onPause(final Activity act) {
        // NOP
    }

    @Override
    public void onClick(final View v) {
        this.openMarket(this.currentLink);
    }

    /**
     * The market scheme is tried first; if no app handles it, the same id is opened as a web store
     * address.
     */
    private void openMarket(final String appId) {
        try {
            this.launchUrl("market://details?id=" + appId);
        } catch (final ActivityNotFoundException anfe) {
            this.launchUrl("http://play.google.com/store/apps/details?id=" + appId);
        }
    }

    private void launchUrl(final String addr) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(addr)));
    }
}
