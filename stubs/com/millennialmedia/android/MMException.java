// Stand-in for the Millennial Media SDK, which can't be had here: a request error.
package com.millennialmedia.android;

/**
 * Unlike the SDK's MMException, this class extends no exception type.
 */
public class MMException {
}
