/*
 * Robolectric tests of the clap detection service, driven by a shadow microphone whose loudness
 * the test sets before running the main looper. A loud sample toggles the torch and a looping
 * alarm as the sound and flash settings allow, and the cancel broadcast silences both. A failing
 * microphone leaves the service alive, and destroying the service releases the camera, player and
 * recorder. Static state is reset before every test.
 */
package vector.media.claptofindphone.app.AppContent.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SensorServiceTest.Microphone.class)
public class SensorServiceTest {

    /** The phone's microphone, at the level the test sets. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static, so the test sets the value that every recorder instance returns as its max
         * amplitude.
         */
        static int level;
        static boolean busy;

        @Implementation
        protected void start() {
            if (busy) throw new IllegalStateException("start failed");
            super.start();
        }

        @Implementation
        protected int getMaxAmplitude() {
            if (busy) throw new IllegalStateException("getMaxAmplitude failed");
            return level;
        }
    }

    /**
     * The level these tests treat as a clap, while 1000 is treated as quiet.
     */
    private static final int CLAP = 27000;
    private ServiceController<SensorService> controller;
    private SensorService service;
    private SharedPreferences prefs;

    @Before
    public void startService() {
        Context app = RuntimeEnvironment.getApplication();
        // Registers the default ringtone with the media player shadow, with length 1000 ms and no
        // preparation delay, so the shadow player knows this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // alarmPlayer is static and outlives a test, so it is cleared before the service is built.
        SensorService.alarmPlayer = null;
        Microphone.level = 0;
        Microphone.busy = false;
        controller = Robolectric.buildService(SensorService.class).create().startCommand(0, 1);
        service = controller.get();
    }

    private void sample(int level) {
        Microphone.level = level;
        // Advances the main looper's clock by 300 ms, so any amplitude checks scheduled in that
        // time read the new level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private boolean torchOn() {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(service.camera.getParameters().getFlashMode());
    }

    private boolean alarmRinging() {
        return SensorService.alarmPlayer != null && SensorService.alarmPlayer.isPlaying();
    }

    @Test
    public void eachClapTogglesTorchAndAlarm() {
        sample(1000);
        assertEquals(false, torchOn() || alarmRinging());

        sample(CLAP);
        assertTrue(torchOn());
        assertTrue(alarmRinging());
        assertTrue(SensorService.alarmPlayer.isLooping());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(3));

        sample(CLAP);
        // A second clap turns both off again, so each clap toggles them rather than only starting
        // them.
        assertEquals(false, torchOn() || alarmRinging());
    }

    @Test
    public void settingsChooseWhatAClapToggles() {
        prefs.edit().putBoolean("sound", false).commit();
        sample(CLAP);
        assertTrue(torchOn());
        // With sound off, the alarm player is never created, not just left silent.
        assertNull(SensorService.alarmPlayer);

        prefs.edit().putBoolean("sound", true).putBoolean("flash", false).commit();
        // With flash off, this clap leaves the torch as the previous clap set it, which is on,
        // while the alarm starts.
        sample(CLAP);
        assertTrue(torchOn());
        assertTrue(alarmRinging());
    }

    @Test
    public void notificationTapSilencesAndServiceKeepsListening() {
        sample(CLAP);
        // Idling delivers the broadcast on the main looper.
        service.sendBroadcast(new Intent("CANCEL_NOTIFICATION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, torchOn() || alarmRinging());

        sample(CLAP);
        // A later clap still works, so silencing does not stop the listening.
        assertTrue(torchOn());
    }

    @Test
    public void busyMicrophoneLeavesTheServiceRunningWithoutAlerts() {
        // The service built before the test is destroyed, so a new one can be created with the
        // microphone already failing.
        controller.destroy();
        Microphone.busy = true;
        service = Robolectric.buildService(SensorService.class).create().startCommand(0, 1).get();
        sample(CLAP);
        assertEquals(false, torchOn() || alarmRinging());
    }

    @Test
    public void stoppingReleasesCameraPlayerAndMicrophone() {
        sample(CLAP);
        controller.destroy();
        assertNull(service.camera);
        assertNull(SensorService.alarmPlayer);
        // A released detector reports amplitude 0; the third argument is the allowed difference.
        assertEquals(0, service.voiceDetector.getAmplitude(), 0);
    }
}
