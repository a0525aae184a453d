package vector.media.claptofindphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import com.sun.net.httpserver.HttpServer;

import example.api.AppService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

/**
 * What the tests share: the service stand-in on 127.0.0.1 with the app pointed at it, a wait for
 * the app's background loads, and the check of a native ad bound into its container.
 */
public final class TestSupport {

    /**
     * Port 0 picks a free port. The caller owns the returned server and must stop it.
     */
    public static HttpServer startService(File dataFolder) throws IOException {
        HttpServer service = AppService.start(0, dataFolder);
        // serviceUrl is static, so every later request from the app goes to this server until it
        // is set again.
        AppDataStore.serviceUrl = "http://127.0.0.1:" + service.getAddress().getPort();
        return service;
    }

    /** Runs the main looper's due tasks until done holds, for five seconds at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 500 rounds of 10 ms make about five seconds. It returns without failing on timeout, so
        // callers must assert the outcome themselves.
        for (int i = 0; i < 500 && !done.call(); i++) {
            // Runs tasks posted to the main looper, such as the callbacks of background loads,
            // which would not run otherwise in a test.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The container holds the loaded ad with its assets shown and its absent optional ones hidden. */
    public static void assertAdBound(View container) {
        // The ad loader posts its ad to the main looper, so that task must run before the view is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The bound ad view is expected as the container's first child.
        UnifiedNativeAdView ad = (UnifiedNativeAdView) ((ViewGroup) container).getChildAt(0);
        assertTrue(((TextView) ad.getHeadlineView()).getText().length() > 0);
        assertTrue(((TextView) ad.getCallToActionView()).getText().length() > 0);
        assertNotNull(((ImageView) ad.findViewById(R.id.ad_image)).getDrawable());
        // The stub ad has no video and no icon, so these views are gone, while a null price and
        // star rating only leave their views invisible.
        assertEquals(View.GONE, ad.findViewById(R.id.ad_media).getVisibility());
        assertEquals(View.GONE, ad.getIconView().getVisibility());
        assertEquals(View.INVISIBLE, ad.getPriceView().getVisibility());
        assertEquals(View.INVISIBLE, ad.getStarRatingView().getVisibility());
    }
}
