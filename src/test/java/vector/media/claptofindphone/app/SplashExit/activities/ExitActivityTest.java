/*
 * Robolectric tests of the exit screen, run against a local HTTP server that serves stub replies.
 * They cover the app row, filled from the service when online and from the stored reply when
 * offline, and tapping an app to open its link. They also cover the Yes and No buttons with their
 * results, ad binding, the privacy page and the delayed rate dialog.
 */
package vector.media.claptofindphone.app.SplashExit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vector.media.claptofindphone.app.R;
import vector.media.claptofindphone.app.TestSupport;
import vector.media.claptofindphone.app.SplashExit.model.AppItem;
import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer service;

    @Before
    public void startService() throws Exception {
        // The static app list is reset next, because it outlives each test.
        service = TestSupport.startService(new File("stubs/service-data"));
        AppDataStore.appList = new ArrayList<>();
    }

    @After
    public void stopService() {
        // Delay 0 stops the server without waiting for open exchanges.
        service.stop(0);
    }

    private ExitActivity open() {
        return Robolectric.buildActivity(ExitActivity.class).setup().get();
    }

    private void networkChanged() {
        // The broadcast goes through the registered receiver as the platform would send it, then
        // idling lets the screen's handling run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup shownApps(Activity activity) {
        // The list view's first child is the row holding one view per app.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rvAppList)).getChildAt(0);
    }

    @Test
    public void onlineShowsServiceAppsAndTapOpensLink() throws Exception {
        // A list already held is shown first, then replaced by the one the service sends.
        AppDataStore.appList.add(new AppItem("Held", "https://example.com/held"));
        ExitActivity activity = open();
        networkChanged();
        // The fetch runs on a background thread, so the test waits. Three items rather than one or
        // four shows that the held list was replaced, not extended.
        TestSupport.waitFor(() -> shownApps(activity).getChildCount() == 3);
        assertEquals("Flashlight", ((TextView) shownApps(activity).getChildAt(0)).getText().toString());

        // Tapping the second item opens its link with a view intent.
        shownApps(activity).getChildAt(1).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/apps/compass", link.getDataString());
    }

    @Test
    public void offlineShowsStoredAppsUnlessTheirStatusIsFalse() {
        // With no active network, the screen treats itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Both stored replies share this tail, so only the status differs.
        String apps = ",\"data\":[{\"app_name\":\"Stored\",\"app_link\":\"https://example.com/stored\"}]}";
        AppDataStore.putString(app, "exit_json", "{\"status\":false" + apps);
        ExitActivity activity = open();
        networkChanged();
        // With status false, the stored reply is ignored and the list hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rvAppList).getVisibility());

        AppDataStore.putString(app, "exit_json", "{\"status\":true" + apps);
        networkChanged();
        // Once the status is true, the next change shows the one stored app.
        assertEquals(1, shownApps(activity).getChildCount());
        assertEquals("Stored", ((TextView) shownApps(activity).getChildAt(0)).getText().toString());
    }

    @Test
    public void yesShowsThanksWhoseDoneFinishesWithOk() {
        ExitActivity activity = open();
        activity.findViewById(R.id.txtYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("Please press done to close.", ((TextView) thanks.findViewById(R.id.thanks_msg)).getText().toString());
        TestSupport.assertAdBound(thanks.findViewById(R.id.native_ad_container));

        // Done finishes with RESULT_OK, the result on which SplashActivity also finishes.
        thanks.findViewById(R.id.thankyou_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void noFinishesWithoutOk() {
        ExitActivity activity = open();
        activity.findViewById(R.id.txtNo).performClick();
        assertTrue(activity.isFinishing());
        // No ends with RESULT_CANCELED, so SplashActivity stays open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Idling past the rate dialog's one-second delay shows that a finishing screen opens no
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void adWithoutImagesIsBoundWithItsImageHidden() throws Exception {
        ExitActivity activity = open();
        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unit_admob_exit, null);
        // populateAdView is private, so reflection calls it with an ad whose image list is empty.
        Method populate = ExitActivity.class.getDeclaredMethod("populateAdView", UnifiedNativeAd.class, UnifiedNativeAdView.class);
        populate.setAccessible(true);
        populate.invoke(activity, new UnifiedNativeAd() {
            @Override
            public List<NativeAd.Image> getImages() {
                return Collections.emptyList();
            }
        }, adView);
        // An empty image list hides the image view instead of failing.
        assertEquals(View.GONE, adView.findViewById(R.id.ad_image).getVisibility());
        assertEquals("Ad", ((TextView) adView.getHeadlineView()).getText().toString());
    }

    @Test
    public void privacyRowOpensThePrivacyPage() {
        // Set before opening, since WebActivity reads the link when it is created.
        AppDataStore.privacyLink = "https://example.com/privacy";
        ExitActivity activity = open();
        activity.findViewById(R.id.llprivacypolicy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());

        // The started intent is replayed into a real WebActivity to check the page it loads.
        WebView web = Robolectric.buildActivity(WebActivity.class, page).setup().get().findViewById(R.id.webView);
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void rateDialogShowsAfterASecondUntilRated() {
        ExitActivity activity = open();
        // The rate dialog appears only after one second of main looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btn_rate_us).performClick();
        // Rating opens the store page for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After rating, a new exit screen opens no second rate dialog, so only the first one was
        // ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
