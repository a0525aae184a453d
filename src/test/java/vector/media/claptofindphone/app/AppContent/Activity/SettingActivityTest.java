/*
 * Robolectric tests of the settings screen, run against a fake media provider that lists two
 * internal ringtones and no external ones. The sound and flash boxes show and save their flags,
 * and the volume bar saves a floor of 2 and sets the music stream when released. A picked ringtone
 * is saved by its list position and shown by name. The loading dialog ends up closed and the
 * native ad bound.
 */
package vector.media.claptofindphone.app.AppContent.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import vector.media.claptofindphone.app.R;
import vector.media.claptofindphone.app.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The phone's ringtones: two on its internal storage. */
    public static class Ringtones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever columns the screen asks for, so each four-value row needs
            // a four-column projection; the third value echoes the queried URI.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only internal storage URIs get rows, so the screen sees Bell at position 0 and Chime
            // at position 1, and nothing from external storage.
            if (uri.toString().contains("internal")) {
                cursor.addRow(new Object[]{1, "Bell", uri, "bell"});
                cursor.addRow(new Object[]{2, "Chime", uri, "chime"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private SharedPreferences prefs;

    @Before
    public void setUpPhone() {
        // Registers the fake under the "media" authority, which the ringtone query URIs use.
        Robolectric.setupContentProvider(Ringtones.class, "media");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // player is static, so a player left from an earlier test is cleared.
        SettingActivity.player = null;
    }

    private Activity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void boxesShowAndSaveSoundAndFlash() {
        // Flash is left unset, so its box shows checked by default.
        prefs.edit().putBoolean("sound", false).commit();
        Activity activity = open();
        CheckBox sound = activity.findViewById(R.id.CheckBoxVolume), flash = activity.findViewById(R.id.CheckBoxFlash);
        assertFalse(sound.isChecked());
        assertTrue(flash.isChecked());

        sound.performClick();
        flash.performClick();
        // Each click flips its box and writes the new value at once.
        assertTrue(prefs.getBoolean("sound", false));
        assertFalse(prefs.getBoolean("flash", true));
    }

    @Test
    public void volumeBelowTwoIsSavedAsTwo() {
        ((SeekBar) open().findViewById(R.id.seekbarVolume)).setProgress(1);
        // Progress 1 is stored as 2, the lowest volume the screen saves; the default of -1 proves
        // that something was written.
        assertEquals(2, prefs.getInt("volume", -1));
    }

    @Test
    public void pickedRingtoneIsSavedAndShown() {
        Activity activity = open();
        activity.findViewById(R.id.textViewRingTone).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewRingTone);
        // Position 1 is Chime, the second internal row.
        shadowOf(list).performItemClick(1);
        assertEquals(1, prefs.getInt("ringtone", -1));
        assertEquals("Chime", ((TextView) activity.findViewById(R.id.textViewRingTone)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A fresh screen reads index 1 back and shows the same name.
        assertEquals("Chime", ((TextView) open().findViewById(R.id.textViewRingTone)).getText().toString());
    }

    @Test
    public void ringtoneNoLongerOnThePhoneShowsNone() {
        prefs.edit().putInt("ringtone", 2).commit();
        // Index 2 is past the two rows at positions 0 and 1, so no name is shown.
        assertEquals("", ((TextView) open().findViewById(R.id.textViewRingTone)).getText().toString());
    }

    @Test
    public void releasingVolumePlaysChosenRingtoneLooping() {
        prefs.edit().putInt("ringtone", 0).commit();
        // Ringtone 0 is the row with id 1, which the screen is expected to play from this internal
        // audio URI; registering the URI lets the shadow player load it at 1000 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("content://media/internal/audio/media/1")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        SeekBar volume = open().findViewById(R.id.seekbarVolume);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int full = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar starts at the music stream's maximum volume.
        assertEquals(full, volume.getProgress());
        volume.setProgress(full / 2);
        // setProgress does not fire the touch-release callback, so the test calls it directly to
        // trigger the save and the playback.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(full / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(SettingActivity.player.isPlaying());
        assertTrue(SettingActivity.player.isLooping());
    }

    @Test
    public void loadingDialogClosesOnceInterstitialLoadsAndNativeAdIsBound() {
        Activity activity = open();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.assertAdBound(activity.findViewById(R.id.native_ad_container));

        // A screen destroyed right after creation must also leave its loading dialog closed.
        Robolectric.buildActivity(SettingActivity.class).create().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
