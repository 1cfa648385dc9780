// Stand-in for the StartApp SDK, which can't be had here: the ad request's preferences.
package com.startapp.android.publish.model;

public class AdPreferences {

    public AdPreferences addCategory(final String category) {
        return this;
    }
}
