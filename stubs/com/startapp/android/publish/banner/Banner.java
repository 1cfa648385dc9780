// Stand-in for the StartApp SDK, which can't be had here: the banner, a plain view of one colour.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {

    public Banner(final Context context) {
        super(context);
        this.setBackgroundColor(0xffbf360c);
    }
}
