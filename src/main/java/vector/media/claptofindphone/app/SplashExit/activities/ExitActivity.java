/*
 * Exit screen that asks the user to confirm leaving, lists linked apps in a horizontal grid and
 * shows ads along the way. onCreate binds the views, builds and starts loading an interstitial and
 * schedules a rate prompt; onResume registers a NetworkChangeReceiver whose broadcasts call
 * refreshContent, which either requests fresh links through LinkLoader (answered in onAppsLoaded)
 * or falls back to JSON cached in AppDataStore. Both routes end in showAppList with the shared
 * AppDataStore.appList, which grid taps also index. Yes shows the interstitial when loaded, and
 * its close or absence leads to a thanks dialog whose done button finishes with RESULT_OK.
 */
package vector.media.claptofindphone.app.SplashExit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vector.media.claptofindphone.app.R;
import vector.media.claptofindphone.app.SplashExit.Receiver.NetworkChangeReceiver;
import vector.media.claptofindphone.app.SplashExit.adapter.AppListAdapter;
import vector.media.claptofindphone.app.SplashExit.horizontalgridview.GridAdapterView;
import vector.media.claptofindphone.app.SplashExit.horizontalgridview.TwoWayGridView;
import vector.media.claptofindphone.app.SplashExit.loader.LinkLoader;
import vector.media.claptofindphone.app.SplashExit.model.AppItem;
import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

/**
 * Serves as the click listener for its own buttons and as the LinkLoader callback, so requestLinks
 * passes this and results come back through onAppsLoaded.
 */
public class ExitActivity extends AppCompatActivity 
    implements View.OnClickListener,LinkLoader.LinkListener {

    private TwoWayGridView appGrid;
    private InterstitialAd adInterstitial;
    private TextView yesButton, noButton;
    private Dialog rateDialog;
    private SharedPreferences prefs;
    private AppListAdapter appAdapter;
    /**
     * A fresh instance is made in each onResume and unregistered in onPause, so connectivity
     * updates only reach the screen while it is in the foreground.
     */
    private NetworkChangeReceiver networkReceiver;
    private LinearLayout privacyLayout;
    private LinkLoader linkLoader;

    /**
     * Creates the interstitial and its listener but requests no ad; requestInterstitial does that.
     * Only onAdClosed carries behaviour: closing the ad opens the thanks dialog, so the Yes path
     * reaches that dialog whether or not an ad was shown.
     */
    private void loadInterstitial(Context con) {
        adInterstitial = new InterstitialAd(con);
        adInterstitial.setAdUnitId(con.getResources().getString(R.string.admob_interstitial));
        adInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showThanksDialog();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Requests one unified native ad for the given container. On success the ad layout is
     * inflated, filled by populateAdView and swapped in; on failure the listener does nothing, so
     * the container keeps whatever the dialog layout gave it.
     */
    private void loadNativeAd(final LinearLayout frameLayout) {
        AdLoader.Builder builder=new AdLoader.Builder(this,getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unit_admob_exit, null);

                populateAdView(nativeAd, adView);

                // Clearing first means a later successful load replaces the previous ad instead of
                // stacking a second one below it.
                frameLayout.removeAllViews();

                frameLayout.addView(adView);

            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()

                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder()
                .build());

    }

    /**
     * Registers each asset view with the ad view and fills it from the ad. Optional assets that
     * are null are hidden: the icon with GONE, which frees its space, while price, store, rating
     * and advertiser use INVISIBLE, which keeps the layout's spacing.
     */
    private void  populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController videoController = nativeAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView =(ImageView) adView.findViewById(R.id.ad_image);


        // Video ads use the MediaView and drop the static image; other ads use the ImageView and
        // drop the MediaView, so at most one of the two stays visible.
        if (videoController.hasVideoContent()) {
            adView.setMediaView( mediaView );
            mainImageView.setVisibility( View.GONE );
        } else {
            adView.setImageView( mainImageView );
            mediaView.setVisibility( View.GONE );
            // Takes the first image; an ad with no images hides the image view.
            if (nativeAd.getImages().isEmpty()) mainImageView.setVisibility(View.GONE);
            else mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }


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
        ((Button) adView.getCallToActionView()).setText(
                nativeAd.getCallToAction());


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

        // Called after every asset view is registered and filled, so the ad view binds the ad to
        // the complete layout.
        adView.setNativeAd(nativeAd);



    }

    /**
     * Builds a new adapter on each call, replacing the grid's previous one, and makes the grid
     * visible.
     */
    private void showAppList(ArrayList<AppItem> list) {
        appGrid.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter(this, list, false,true);
        appGrid.setAdapter(appAdapter);
    }



    /**
     * The flag picks the exit or splash link path and is handed to LinkLoader, which returns it in
     * onAppsLoaded; only the exit variant is acted on there.
     */
    private  void requestLinks(boolean forExit)
    {
        if (forExit)
            linkLoader.loadApps(this, "/app_link/example_app_exit/",true);
        else
            linkLoader.loadApps(this, "/app_link/example_app_splash/",false);
    }

    /**
     * Looks up the views from activity_exit and wires them; it must run after setContentView or
     * the lookups return null.
     */
    private void bindViews() {
        appGrid = (TwoWayGridView) findViewById(R.id.rvAppList);
        yesButton = (TextView) findViewById(R.id.txtYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.txtNo);
        noButton.setOnClickListener(this);
        privacyLayout =(LinearLayout) findViewById(R.id.llprivacypolicy);
        privacyLayout.setOnClickListener(this);
        appGrid.setOnItemClickListener(new GridAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(GridAdapterView<?> parent, View view, int position, long id) {

                // The position indexes AppDataStore.appList directly, which matches the grid
                // because every showAppList call in this class passes that same list. A missing
                // handler for the link ends in a toast instead of a crash.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(AppDataStore.appList.get(position).getLink())));

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Shows the rate dialog unless the isRated preference is already true. Only the rate button
     * sets that flag; leaving the dialog any other way keeps it false, so the prompt returns the
     * next time this screen is created.
     */
    private void showRateDialog() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean rated_state = prefs.getBoolean("isRated", false);
        if(!rated_state) {
            rateDialog = new Dialog(this, android.R.style.Theme_Translucent);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(R.layout.rate_dialog);
            Button btnRateUs = (Button) rateDialog.findViewById(R.id.btn_rate_us);
            btnRateUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isRated",true);
                    editor.apply();
                    // Opens this app's own store page through openUrl, which shows a toast if
                    // nothing can handle the market scheme.
                    openUrl("market://details?id=" + getPackageName());
                    rateDialog.cancel();
                }
            });
            rateDialog.show();
        }
    }

    /**
     * Offline fallback that rebuilds the list from the exit_json string in AppDataStore. Nothing
     * happens if it is empty or its status is false; a missing status or data key throws
     * JSONException, which is caught and leaves the current list as it was.
     */
    private void loadCachedData() {
        String exitJson = AppDataStore.getString(this,"exit_json");
        if (!TextUtils.isEmpty(exitJson)) {
            try {
                JSONObject jsonObject = new JSONObject(exitJson);
                if (jsonObject.getBoolean("status")) {


                    // optString returns an empty string for a missing key, so the emptiness check
                    // keeps any earlier acLink or privacyLink instead of blanking them.
                    if( jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link")) )
                        AppDataStore.acLink = jsonObject.optString("ac_link");

                    if( jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link")) )
                        AppDataStore.privacyLink = jsonObject.optString("privacy_link");


                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // An empty data array yields an empty list without parsing, so the grid is
                    // shown empty.
                    if (jsonArray.length() != 0) {
                        AppDataStore.appList = linkLoader.parseApps(jsonArray);
                    } else {
                        AppDataStore.appList = new ArrayList<>();
                    }
                    showAppList(AppDataStore.appList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a full-screen translucent dialog with the thanks message, a native ad slot and a done
     * button; it is reached from onAdClosed or directly when no interstitial is ready.
     */
    private void showThanksDialog() {

        final Dialog thanksDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        thanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The 1.0 factor keeps the full display size; on a 1080 by 1920 display the window is laid
        // out at 1080 by 1920.
        int height = (int)(displayMetrics.heightPixels * 1.0);
        int width = (int)(displayMetrics.widthPixels * 1.0);
        thanksDialog.setCancelable(true);
        // Touches outside are ignored and the key listener below consumes back, so within the
        // dialog only the done button closes it.
        thanksDialog.setCanceledOnTouchOutside(false);
        thanksDialog.getWindow().setLayout(width, height);
        thanksDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        thanksDialog.setContentView(R.layout.layout_thanks);

        SpannableStringBuilder str = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString("Please press done to close.");
        // Colours characters 13 to 16 red, which is the word "done".
        str1.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, 0);
        str.append(str1);

        TextView descriptionPop = (TextView) thanksDialog.findViewById(R.id.thanks_msg);
        descriptionPop.setText(str);

        // A native ad is requested each time the dialog is built and fills the container once it
        // loads.
        loadNativeAd((LinearLayout) thanksDialog.findViewById(R.id.native_ad_container));


        TextView doneButton = (TextView)thanksDialog.findViewById(R.id.thankyou_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thanksDialog.dismiss();
                // The result is set before finish so the launching activity receives RESULT_OK
                // when this screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        thanksDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Swallow the back key so the dialog can only be closed with the button.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        thanksDialog.show();
    }

    /**
     * Starts loading the ad created by loadInterstitial; the null check makes it a no-op if that
     * has not run yet, which is why onCreate calls them in that order.
     */
    private void requestInterstitial() {
        if (adInterstitial != null) {
            adInterstitial.loadAd(
                    new AdRequest.Builder().build()
            );
        }
    }

    /**
     * If the interstitial is still loading or failed, the thanks dialog opens at once; otherwise
     * the ad shows and the dialog follows from onAdClosed.
     */
    private void showInterstitialOrThanks() {
        if (adInterstitial != null && adInterstitial.isLoaded()) {
            adInterstitial.show();
        } else {
            showThanksDialog();
        }
    }

    /**
     * Opens any URL with ACTION_VIEW; the toast names Google Play whatever the URL is.
     */
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(this,
                    "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }


    }

    /**
     * LinkLoader callback. Exit results replace AppDataStore.appList, with null turned into an
     * empty list so later size checks and grid taps have a list to work on; splash results are
     * ignored here.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppItem> list, boolean forExit)
    {
        if (forExit) {
            AppDataStore.appList = (list == null) ? new ArrayList<>() : list;
            showAppList(AppDataStore.appList);
        }
    }

    /**
     * Called by NetworkChangeReceiver. When online, any list already held is shown at once while
     * fresh links are requested; when offline, the cached JSON is used instead.
     */
    public void refreshContent()
    {
        if(AppDataStore.isNetworkAvailable(this))
        {
            if( AppDataStore.appList.size() > 0 )
                showAppList(AppDataStore.appList);

            requestLinks(true);
        }
        else
            loadCachedData();
    }

    /**
     * Without the superclass call back does nothing, so the screen finishes only through No or the
     * thanks dialog's done button.
     */
    @Override
    public void onBackPressed() {
        //do nothing.
    }

    /**
     * Yes starts the interstitial-or-thanks path, No finishes without setting a result, and the
     * privacy row opens WebActivity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtYes) {
            showInterstitialOrThanks();
        } else if(v.getId() == R.id.txtNo) {
            finish();
        }
        else if(v.getId() == R.id.llprivacypolicy) {
            Intent i = new Intent(ExitActivity.this, WebActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        // The loader must exist before any refreshContent call, which arrives through the receiver
        // registered in onResume, after this method.
        linkLoader = new LinkLoader();

        bindViews();

        loadInterstitial(this);
        requestInterstitial();
        Handler handler = new Handler();
        // Delays the rate prompt by one second after creation, unless the screen is closing by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) showRateDialog();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each pause unregisters the receiver that the
        // preceding resume registered.
        unregisterReceiver(networkReceiver);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver holds this activity and calls refreshContent on each connectivity
        // broadcast, which is how the app list is filled; onCreate never loads it.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        
    }
}
