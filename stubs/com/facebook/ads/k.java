// Stand-in for the Facebook Audience Network SDK (it can't run here): the interstitial's listener,
// under the names the app calls.
package com.facebook.ads;

public interface k {
    /** The ad is loaded. */
    void a(a_2 ad);

    /** The ad failed to load. */
    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
