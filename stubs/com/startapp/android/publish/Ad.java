// Stand-in for the StartApp SDK, which can't be had here: an ad.
package com.startapp.android.publish;

public abstract class Ad {
}
