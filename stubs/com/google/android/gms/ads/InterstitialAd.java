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
        // onAdLoaded is never called, unlike AdMob.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad; it closes at once. */
    public void show() {
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
