// Stand-in for the Facebook Audience Network SDK (it can't run here): an interstitial that reports
// itself loaded on the main thread; showing it shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h implements a_2 {
    private k listener;
    private boolean loaded;

    public h(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(k listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.a(h.this);
            }
        });
    }

    /** Whether the ad is loaded. */
    public boolean b() {
        return loaded;
    }

    /** Shows the ad. */
    public void c() {
    }
}
