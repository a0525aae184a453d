// Stand-in for the AdMob SDK (not served here): one plain native ad with a headline, a body, a
// call to action and one image, no video, and none of the optional assets.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    private final VideoController videoController = new VideoController();

    /** Headline. */
    public String a() {
        return "Ad";
    }

    /** Images. */
    public List<NativeAd.Image> b() {
        return Collections.singletonList(new NativeAd.Image(new ColorDrawable(Color.LTGRAY)));
    }

    /** Body. */
    public String c() {
        return "A sample ad";
    }

    /** Icon. */
    public NativeAd.Image d() {
        return null;
    }

    /** Call to action. */
    public String e() {
        return "Open";
    }

    /** Advertiser. */
    public String f() {
        return null;
    }

    /** Star rating. */
    public Double g() {
        return null;
    }

    /** Store. */
    public String h() {
        return null;
    }

    /** Price. */
    public String i() {
        return null;
    }

    public VideoController j() {
        return videoController;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
