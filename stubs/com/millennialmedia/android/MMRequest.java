// Stand-in for the Millennial Media SDK, which can't be had here: an ad request.
package com.millennialmedia.android;

public class MMRequest {
}
