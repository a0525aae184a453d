/*
 * Shows the settings screen where the user picks a ringtone, sets a volume and switches sound and
 * flash on or off, saving each change at once to app-private preferences under the keys from
 * PreferenceKeys. onCreate first shows a loading dialog and starts two ads: a Facebook
 * interstitial that closes the dialog and is shown as soon as it loads, and an AdMob native ad
 * that fills the ad container. It then reads the device ringtones into two parallel lists, so one
 * stored index selects both a title and a URI. Releasing the volume seek bar plays the chosen
 * ringtone in a loop through the static player. Touching the seek bar again, picking a ringtone or
 * leaving the screen stops that player.
 */
package vector.media.claptofindphone.app.AppContent.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vector.media.claptofindphone.app.R;

public class SettingActivity extends Activity {

    /**
     * Index into ringtoneTitles and ringtoneUris of the chosen ringtone, or -1 when none has been
     * chosen; being static, it is shared by every instance in the process.
     */
    public static int selectedRingtone = -1;
    /**
     * Last value the seek bar stored, at least 2 once it has moved; its starting 100 is used only
     * as the fallback when no volume is stored yet.
     */
    public static int volume = 100;
    /**
     * Static, so a preview started here outlives this instance until something stops it; each new
     * preview releases the previous one first.
     */
    static MediaPlayer player;
    ImageView backButton;
    TextView ringtoneText;
    SeekBar volumeSeekBar;
    CheckBox soundCheckBox;
    CheckBox flashCheckBox;
    AlertDialog ringtoneDialog;
    SharedPreferences prefs;
    private boolean toggleChecked;
    private AdapterView<?> ringtoneList;
    private int ringtonePosition;
    private int selectionMode;
    /**
     * Closed by whichever comes first: the interstitial loading, 2 seconds after its failure, the
     * 5-second timer from onCreate, or onDestroy; several of these may call dismiss.
     */
    private ProgressDialog loadingDialog;
    private InterstitialAd interstitialAd;
    /**
     * Requests one AdMob native ad for the unit id in the string resources. When it arrives, a
     * fresh view is inflated, filled by populateNativeAd and swapped in for whatever the layout
     * held, so the container shows a single ad. A failed load leaves the layout unchanged.
     */
    private void loadNativeAd(final LinearLayout layout) {
        AdLoader.Builder builder = new AdLoader.Builder(SettingActivity.this, getString(R.string.admob_native_advance));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Inflated without a parent; it gets one only when added to the container below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unit_admob_med, null);
                populateNativeAd(unifiedNativeAd, adView);
                layout.removeAllViews();
                layout.addView(adView);
            }
        });

        // Default video options; they exist only to be passed into the native ad options.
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
            public void onAdFailedToLoad(int i) {
            }
        }).build();

        // The request runs asynchronously, so onCreate goes on with the rest of the screen while
        // the ad is pending.
        adLoader.loadAd(new AdRequest.Builder().build());

    }
    /**
     * Registers each child view of the ad view for its asset, fills the text, then hides missing
     * optional assets. The icon uses GONE, which removes its space, while price, store, stars and
     * advertiser use INVISIBLE, which keeps the layout's spacing. setNativeAd comes last, after
     * every view is registered and filled.
     */
    private void populateNativeAd(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        VideoController vc = ad.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);

        // If the ad has no video content, it falls back to the first image, or hides the image
        // view when the ad has none.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            if (ad.getImages().isEmpty()) mainImageView.setVisibility(View.GONE);
            else mainImageView.setImageDrawable(ad.getImages().get(0).getDrawable());
        }
        // Each setter tells the ad view which child shows which asset; the getters below read
        // those same children back to set their content.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (ad.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(ad.getPrice());
        }

        if (ad.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(ad.getStore());
        }
        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);

        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(
                    ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(
                    ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(ad);
    }
    /**
     * Starts loading a Facebook interstitial for the id in the string resources. The listener
     * shows it the moment it loads, so it appears once over this screen right after it opens.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // onDestroy sets interstitialAd to null, so a load that finishes after the screen
                // is gone returns here and shows nothing.
                if (interstitialAd == null) {
                    return;
                }
                if (!interstitialAd.isAdLoaded()) {
                    return;
                }
                // The dialog is closed before the ad appears so it does not sit over the
                // interstitial.
                loadingDialog.dismiss();
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
                // On failure the dialog still closes after 2 seconds, without waiting for the
                // 5-second timer from onCreate.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 2000);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        interstitialAd.loadAd();
    }

    /**
     * Parallel lists filled by loadRingtones: entry i in each describes the same ringtone, and the
     * stored ringtone preference is an index into both.
     */
    private List<Uri> ringtoneUris = new ArrayList<Uri>();
    private List<String> ringtoneTitles = new ArrayList<String>();

    /**
     * Walks the ringtone cursor once and appends each row's title and URI in cursor order.
     * onCreate calls it once; a second call would append every ringtone again.
     */
    public void loadRingtones() {
        RingtoneManager manager = new RingtoneManager(SettingActivity.this);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = manager.getCursor();

        HashMap<String, String> listItems = new HashMap<String, String>();

        while (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            String notificationRingtoneID = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            // The cursor gives the collection URI and the row id separately, so they are joined,
            // e.g. a collection URI plus id 12 gives that URI followed by /12.
            Uri uri = Uri.parse(notificationUri + "/" + notificationRingtoneID);
            ringtoneUris.add(uri);
            ringtoneTitles.add(notificationTitle);
        }
    }

    @Override
    public void onBackPressed() {
        // Also stops the looping preview, which would otherwise keep playing after the screen
        // closes.
        super.onBackPressed();
        finish();
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Closes the loading dialog with the screen, so the timers' later dismiss does nothing, and
     * drops the interstitial, so one that loads after the screen is left is not shown.
     */
    @Override
    protected void onDestroy() {
        loadingDialog.dismiss();
        interstitialAd = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Every setting on this screen lives in one private preferences file named after the
        // package.
        prefs = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);

        // The dialog covers the screen while the interstitial loads; the timer below ends the wait
        // after 5 seconds even if no ad arrives.
        loadingDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        loadingDialog.setMessage("Loading Ads..");
        loadingDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 5000);
        loadInterstitialAd();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.native_ad_container);
        loadNativeAd(adLayout);

        ringtoneText = (TextView) findViewById(R.id.textViewRingTone);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbarVolume);

        soundCheckBox = (CheckBox) findViewById(R.id.CheckBoxVolume);
        flashCheckBox = (CheckBox) findViewById(R.id.CheckBoxFlash);

        backButton = (ImageView) findViewById(R.id.ImageViewBack);
        // Ringtones are loaded before the stored index is read, since that index refers to these
        // lists.
        loadRingtones();

        selectedRingtone = prefs.getInt(PreferenceKeys.ringtoneKey, -1);

        // An index beyond the device's current ringtones (one was removed) shows none.
        if (selectedRingtone != -1 && selectedRingtone < ringtoneTitles.size())
            ringtoneText.setText(ringtoneTitles.get(selectedRingtone));

        ringtoneText.setOnClickListener(new RingtoneClickListener());
        // Check boxes are set from the preferences before their listeners are attached, so
        // restoring the saved state does not write it back.
        if (prefs.getBoolean(PreferenceKeys.soundKey, PreferenceKeys.soundDefault))
            soundCheckBox.setChecked(true);
        else
            soundCheckBox.setChecked(false);

        soundCheckBox.setOnCheckedChangeListener(new SoundToggleListener());

        if (prefs.getBoolean(PreferenceKeys.flashKey, PreferenceKeys.flashDefault))
            flashCheckBox.setChecked(true);
        else
            flashCheckBox.setChecked(false);

        flashCheckBox.setOnCheckedChangeListener(new FlashToggleListener());

        // The seek bar runs up to the music stream's maximum, so its value is the stream's volume
        // index. If no volume was stored, it starts at 100, which the maximum clamps to full.
        volumeSeekBar.setMax(((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(prefs.getInt(PreferenceKeys.volumeKey, volume));
        // The listener is attached after setProgress, so restoring the value does not store it
        // again.
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeChangeListener());

        backButton.setOnClickListener(new BackButtonListener());
    }

    /**
     * Leaves the screen and stops the preview, by the same steps as the system back key.
     */
    class BackButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
            if (player != null) {
                player.stop();
            }
            finish();
            onBackPressed();
        }
    }

    /**
     * Dragging stops any preview, each change stores the new value, and releasing the thumb
     * applies it to the music stream and plays the chosen ringtone at that volume.
     */
    class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            volume = progress;
            // Values below 2 are stored as 2, e.g. dragging to 0 or 1 saves 2, so the stored
            // volume is at least 2.
            if (volume <= 2) {
                volume = 2;
            }
            // commit writes at once, so onStopTrackingTouch can read this value straight back from
            // the preferences.
            prefs.edit().putInt(PreferenceKeys.volumeKey, volume).commit();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (player != null)
                player.stop();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The stored value, not the seek bar, sets the stream; the stream maximum is only the
            // fallback when nothing is stored. Flag 0 changes the volume without showing the
            // system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt(
                    PreferenceKeys.volumeKey, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
            try {
                int ringtoneToPlay = prefs.getInt(PreferenceKeys.ringtoneKey, -1);
                // The previous preview is released, and forgotten in case the lookup below throws,
                // before a new one replaces it.
                if (player != null) player.release();
                player = null;
                // A stored -1 plays the system default ringtone; any other value picks the URI at
                // that index. An index outside ringtoneUris throws, which the catch logs, leaving
                // no preview. create returns null when the source cannot be prepared, hence the
                // check below.
                player = MediaPlayer.create(getApplicationContext(), ringtoneToPlay == -1 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE) : ringtoneUris.get(ringtoneToPlay));
                if (player != null) {
                    // Looping keeps the preview going until the seek bar is touched again, a
                    // ringtone is picked or the screen is left.
                    player.setLooping(true);

                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Saves the flash switch under its key on every change.
     */
    class FlashToggleListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            toggleChecked = isChecked;
            prefs.edit().putBoolean(PreferenceKeys.flashKey, isChecked).commit();
        }
    }

    /**
     * Saves the sound switch under its key on every change.
     */
    class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            toggleChecked = isChecked;
            prefs.edit().putBoolean(PreferenceKeys.soundKey, isChecked).commit();
        }
    }

    /**
     * Builds a new dialog on each tap, listing ringtoneTitles in load order, so a row's position
     * is also its index into ringtoneUris.
     */
    class RingtoneClickListener implements View.OnClickListener {
        @SuppressLint("ResourceType")
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingActivity.this);

            View convertView = getLayoutInflater().inflate(R.layout.ringtonelistitem, null);
            alertDialogBuilder.setView(convertView);
            ringtoneDialog = alertDialogBuilder.create();
            ListView lv = (ListView) convertView.findViewById(R.id.listViewRingTone);

            ArrayAdapter<String> someAdapter = new ArrayAdapter<String>(SettingActivity.this, android.R.layout.simple_list_item_1, ringtoneTitles);

            lv.setAdapter(someAdapter);

            ringtoneDialog.show();

            lv.setOnItemClickListener(new RingtoneItemClickListener());
        }

        class RingtoneItemClickListener implements AdapterView.OnItemClickListener {

            /**
             * Stores the position as the ringtone index, shows its title, stops any playing
             * preview and closes the dialog; the new ringtone is heard only at the next seek-bar
             * release.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                ringtoneList = parent;
                ringtonePosition = pos;
                selectionMode = 3;
                if (player != null) {
                    player.stop();
                }
                prefs.edit().putInt(PreferenceKeys.ringtoneKey, pos).commit();
                // The adapter returns the same string as ringtoneTitles at this position.
                ringtoneText.setText((String) parent.getItemAtPosition(pos));
                selectedRingtone = pos;
                ringtoneDialog.dismiss();
            }
        }
    }
}
