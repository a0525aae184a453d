/*
 * Shows a two-image switch that starts or stops SensorService and saves the choice in shared
 * preferences, and shows a native ad in a container. onCreate requests runtime permissions and
 * reads the saved flag to pick which image shows. It then starts the ad load and attaches the two
 * click listeners. loadNativeAd builds an ad loader whose callback inflates an ad layout and hands
 * it to populateNativeAd, which binds each asset and hides the ones the ad lacks. Each listener
 * flips both images, writes the flag with commit, and starts or stops the service, so the screen,
 * the saved flag and the service change together.
 */
package vector.media.claptofindphone.app.AppContent.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import vector.media.claptofindphone.app.R;

public class MainActivity extends Activity {
    /**
     * Static and assigned in onCreate; both listener classes read it, so they rely on onCreate
     * having run first.
     */
    private static SharedPreferences prefs;
    ImageView imageOn;
    ImageView imageOff;

    ImageView back;
    /**
     * Saved toggle state, read once in onCreate to choose the images; the listeners do not update
     * this field.
     */
    boolean serviceOn = false;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }


    /**
     * Requests one unified native ad for the unit id held in a string resource. The ad arrives
     * asynchronously through the loaded listener. A failed load is ignored, so the container keeps
     * whatever views it already had.
     */
    private void loadNativeAd(LinearLayout nativeAdcontainer) {
        AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unit_admob_exit, null);
                populateNativeAd(unifiedNativeAd, adView);
                // Clearing first means a later load replaces the shown ad instead of stacking a
                // second one beside it.
                nativeAdcontainer.removeAllViews();
                nativeAdcontainer.addView(adView);
            }
        });

        // Default video options, passed so the native ad options carry an explicit video setting.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each view of the inflated layout as an asset view, fills it from the ad, and hides
     * assets the ad lacks. A missing icon is hidden with GONE, which frees its space. A missing
     * price, store, rating or advertiser uses INVISIBLE, so those slots keep their size in the
     * layout.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }

        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Show the media view for video content, otherwise the first image.
        if (vc.hasVideoContent()) {
            // With video, the media view becomes the registered asset and the static image view is
            // removed from the layout.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // Takes the first image; an ad with no image hides the image view.
            if (nativeAd.getImages().isEmpty()) {
                mainImageView.setVisibility(View.GONE);
            } else {
                NativeAd.Image image = nativeAd.getImages().get(0);
                mainImageView.setImageDrawable(image.getDrawable());
            }

        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets may be missing, so check before displaying them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        // Register the populated view with the native ad.
        adView.setNativeAd(nativeAd);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        back = findViewById(R.id.ImageViewBack);

        // Runtime permissions exist from API 23; on older versions the manifest grants them at
        // install. The request shows its dialog asynchronously, so onCreate continues without
        // waiting for an answer. Code 101 identifies this request in any result callback.
        if (Build.VERSION.SDK_INT >= 23) {
            int REQUEST_CODE_CONTACT = 101;
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO};

            requestPermissions(permissions, REQUEST_CODE_CONTACT);


        }
        imageOff = findViewById(R.id.ImageViewOff);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imageOn = findViewById(R.id.ImageViewOn);


        // The preferences file is named after the package and opened in private mode.
        // SensorService opens the same file, which is how the switch reaches the service.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // Reads the saved toggle; when the key was never written, the default from PreferenceKeys
        // is used instead.
        serviceOn = prefs.getBoolean(PreferenceKeys.screenKey, PreferenceKeys.screenDefault);

        LinearLayout nativeAdcontainer = findViewById(R.id.native_ad_container);

        // The ad result arrives later through its listener, so drawing the toggle below is not
        // held up by the load.
        loadNativeAd(nativeAdcontainer);

        // The two images act as a toggle. "On" is visible while the service is off, and exactly
        // one image is visible at a time. A toast tells the saved state.
        if (serviceOn) {
            Toast.makeText(getApplicationContext(), "Service is on !!", Toast.LENGTH_LONG).show();
            imageOn.setVisibility(View.INVISIBLE);
            imageOff.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getApplicationContext(), "Service is off !!", Toast.LENGTH_LONG).show();
            imageOn.setVisibility(View.VISIBLE);
            imageOff.setVisibility(View.INVISIBLE);
        }

        // Each image's listener performs the opposite of the state it shows: the "on" image starts
        // the service and the "off" image stops it.
        imageOn.setOnClickListener(new StartServiceListener());
        imageOff.setOnClickListener(new StopServiceListener());
    }

    /**
     * Turns the toggle off. It shows the "on" image and saves false with commit, which writes
     * synchronously. It then stops SensorService, whose onDestroy stops monitoring and releases
     * the camera.
     */
    class StopServiceListener implements View.OnClickListener {

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(final View v) {
            imageOn.setVisibility(View.VISIBLE);
            imageOff.setVisibility(View.INVISIBLE);
            prefs.edit().putBoolean(PreferenceKeys.screenKey, false).commit();
            stopService(new Intent(MainActivity.this, SensorService.class));
        }
    }

    /**
     * Mirror of StopServiceListener: it saves true, then starts SensorService. Starting a service
     * that is already running calls its onStartCommand again, which restarts monitoring.
     */
    @SuppressLint("WrongConstant")
    class StartServiceListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            imageOn.setVisibility(View.INVISIBLE);
            imageOff.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean(PreferenceKeys.screenKey, true).commit();
            startService(new Intent(MainActivity.this, SensorService.class));
        }
    }

}
