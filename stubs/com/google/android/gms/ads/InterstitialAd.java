// Stand-in for the AdMob SDK (not served here): an interstitial that is loaded once loadAd is
// called and, when shown, reports itself closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /** Whether the ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the ad; it closes at once. */
    public void b() {
        loaded = false;
        if (listener != null) listener.c();
    }
}
