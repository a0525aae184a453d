// Stand-in for the AdMob SDK (not served here): the ad listener, under the names the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    /** Called when a shown interstitial is closed. */
    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
