// Stand-in for the Millennial Media SDK, which can't be had here: the request listener; d is
// called when an ad has arrived.
package com.millennialmedia.android;

public interface cu {

    void a(bd ad);

    void b(bd ad);

    void c(bd ad);

    void d(bd ad);

    void e(bd ad);

    void a(bd ad, bq error);
}
