/*
 * Listens to the microphone in the background. When a reading passes a fixed threshold, it toggles
 * the camera torch and a looping ringtone according to saved preferences, and posts a notification
 * that turns them off when tapped. onStartCommand creates the sound meter and a dim-screen wake
 * lock, opens the camera once, and posts MonitorTask. MonitorTask samples the amplitude every 300
 * ms and reposts itself. Fields such as flashOn, alarmPlaying, camera and the static alarmPlayer
 * carry the alert state between ticks, the receiver and onDestroy.
 */
package vector.media.claptofindphone.app.AppContent.Activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vector.media.claptofindphone.app.R;

public class SensorService extends Service {

    /**
     * Static and set on each start command; it is the same preferences file that MainActivity
     * writes.
     */
    static SharedPreferences prefs;
    /**
     * Static, so the reference belongs to the class rather than one service instance; null means
     * no alarm player exists.
     */
    static MediaPlayer alarmPlayer;
    SoundMeter voiceDetector;
    Camera.Parameters cameraParams;
    Camera camera;
    PowerManager.WakeLock wakeLock;
    int threshold;
    int stage = 1;
    Handler handler = new Handler();
    boolean hasFlash;
    boolean flashOn = false;
    boolean alarmPlaying = false;
    Runnable monitorTask = new MonitorTask();
    /**
     * True while the polling loop is scheduled; stopMonitoring resets it.
     */
    boolean monitoring = false;
    private BroadcastReceiver cancelReceiver = new CancelReceiver();


    /**
     * Filled by loadRingtones in step with ringtoneUris, so position i of both lists describes the
     * same ringtone.
     */
    List ringtoneTitles = new ArrayList<>();
    List<Uri> ringtoneUris = new ArrayList<>();
    Runnable keepAwakeTask = new KeepAwakeTask();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (alarmPlayer != null && voiceDetector != null) {
            alarmPlayer.stop();
            alarmPlayer.release();
            alarmPlayer = null;
        }

        stopMonitoring();
        // Removes the alert's notification and its receiver, which is registered only once an
        // alert was shown.
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(3);
        // The IllegalArgumentException thrown for a receiver that is not registered is swallowed
        // here.
        try {
            unregisterReceiver(cancelReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Re-read on every start, so the static reference is set before MonitorTask can call
        // toggleAlert.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // A repeated start command first stops the detector and wake lock it is about to replace.
        if (monitoring) stopMonitoring();
        voiceDetector = new SoundMeter();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A SCREEN_DIM_WAKE_LOCK keeps the CPU running and the screen dimly lit while held, so the
        // polling loop keeps getting run.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NoiseAlert");
        openCamera();
        setThreshold();

        // If monitoring was set, stopMonitoring above has already cleared it, so this branch runs
        // on every start command and begins a fresh polling loop.
        if (!monitoring) {
            monitoring = true;
            startMonitoring();
        }

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return Service.START_STICKY;
    }

    private void logStatus(String status, double soundAmplitude) {

    }

    /**
     * Each call flips the enabled outputs. With flash and sound both on, a first loud reading
     * lights the torch and starts the ringtone; a second loud reading 300 ms later turns both off
     * again. Sound is checked after flash, so with sound disabled the method returns after the
     * torch has already changed.
     */
    private void toggleAlert() {
        boolean useFlash = prefs.getBoolean(PreferenceKeys.flashKey, PreferenceKeys.flashDefault);

        if (useFlash) {
            if (flashOn) turnFlashOff();
            else turnFlashOn();
        }

        boolean useSound = prefs.getBoolean(PreferenceKeys.soundKey, PreferenceKeys.soundDefault);

        if (!useSound) return;

        if (alarmPlaying) stopAlarm();
        else startAlarm();

    }

    @SuppressLint({"WrongConstant", "LongLogTag"})
    private void openCamera() {
        // Opens the camera at most once per instance. If opening fails, the error is logged and
        // camera stays null, which makes both flash methods do nothing.
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParams = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
            }
        }
    }

    private void setThreshold() {
        // MonitorTask compares the amplitude to this with a strict greater-than, so a reading of
        // exactly 8 does not trigger the alert.
        threshold = 8;
    }

    private void startMonitoring() {
        voiceDetector.start();
        // Wake locks are reference counted by default, so the isHeld check keeps one acquire
        // matched by the single release in stopMonitoring.
        if (!wakeLock.isHeld()) wakeLock.acquire();
        // The first sample runs 300 ms after start; MonitorTask then reschedules itself.
        handler.postDelayed(monitorTask, 300);
    }

    /**
     * Each step checks for null or only removes callbacks, so this tolerates being called from
     * onDestroy before any start command set the fields.
     */
    private void stopMonitoring() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        handler.removeCallbacks(keepAwakeTask);
        handler.removeCallbacks(monitorTask);

        if (voiceDetector != null)
            voiceDetector.stop();

        logStatus("stopped...", 0);
        monitoring = false;
    }

    private void turnFlashOff() {
        if (flashOn && camera != null && cameraParams != null) {
            // Parameters are fetched fresh from the camera instead of reusing the cached copy.
            // Then torch mode is cleared and the preview stopped, undoing turnFlashOn.
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
            camera.stopPreview();
            flashOn = false;
        }
    }

    /**
     * Expects a non-null player. toggleAlert and CancelReceiver only call this while alarmPlaying
     * is true, and startAlarm sets that flag only after creating the player.
     */
    private void stopAlarm() {
        alarmPlayer.stop();
        alarmPlayer.release();
        alarmPlayer = null;
        alarmPlaying = false;
    }

    private void turnFlashOn() {
        if (!flashOn && camera != null && cameraParams != null) {
            cameraParams = camera.getParameters();
            // Torch mode keeps the LED lit continuously; the preview is started alongside it, and
            // turnFlashOff stops it again.
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
            camera.startPreview();
            flashOn = true;
        }
    }

    @SuppressLint("WrongConstant")
    private void startAlarm() {
        // Fills the ringtone lists so that the saved index below has entries to point into.
        loadRingtones();

        // set the saved volume, defaulting to the maximum
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The saved volume is applied to the music stream, which a MediaPlayer uses by default.
        // With no saved value the stream's maximum is used, e.g. 15 on a device whose maximum is
        // 15.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt(PreferenceKeys.volumeKey, maxVolume), 0);

        Uri alertUri;

        try {
            // get user selected ringtone
            int selectedRingtone = prefs.getInt(PreferenceKeys.ringtoneKey, -1);
            // An index of -1 means no choice was saved and selects the system default ringtone. An
            // index past the end of the list throws; the catch below prints it and alarmPlaying
            // stays false.
            if (selectedRingtone == -1) alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            else alertUri = ringtoneUris.get(selectedRingtone);
            // start playing the alarm
            if (alarmPlayer == null) {
                alarmPlayer = MediaPlayer.create(getApplicationContext(), alertUri);
                alarmPlayer.setLooping(true);
                alarmPlayer.start();
                alarmPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one entry per ringtone to both lists without clearing them first. Each URI joins the
     * URI column, a "/" and the ID column, e.g. a base of "base" and an ID of 42 give "base/42".
     */
    public void loadRingtones() {
        RingtoneManager ringtoneMgr = new RingtoneManager(this);
        ringtoneMgr.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor alarmsCursor = ringtoneMgr.getCursor();
        HashMap<String, String> names = new HashMap<>();

        while (alarmsCursor.moveToNext()) {
            String title = alarmsCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            ringtoneUris.add(Uri.parse(alarmsCursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + alarmsCursor.getString(RingtoneManager.ID_COLUMN_INDEX)));
            ringtoneTitles.add(title);
        }
    }

    @SuppressLint("WrongConstant")
    public void showNotification() {
        Notification.Builder builder = new Notification.Builder(SensorService.this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Tap to stop")
                .setAutoCancel(true);


        Intent intent = new Intent("CANCEL_NOTIFICATION");
        PendingIntent pending = PendingIntent.getBroadcast(SensorService.this, 4, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(pending);
        Notification notification = builder.build();
        // No-clear and ongoing, so the notification stays until it is tapped,
        // because auto-cancel is set.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(3, notification);

        // The receiver is registered again on every trigger; onDestroy unregisters it.
        registerReceiver(cancelReceiver, new IntentFilter("CANCEL_NOTIFICATION"));
    }


    /**
     * Polls the sound meter. Every reading above the threshold both toggles the alert and posts
     * the notification. The task reposts itself 300 ms later on each run until stopMonitoring
     * removes it.
     */
    class MonitorTask implements Runnable {
        @Override
        public void run() {
            double loudness = voiceDetector.getAmplitude();
            logStatus("Monitoring Voice...", loudness);

            if (loudness > threshold) {
                toggleAlert();
                showNotification();
            }

            handler.postDelayed(monitorTask, 300);
        }
    }

    // Restarts monitoring.
    class KeepAwakeTask implements Runnable {
        @Override
        public void run() {
            startMonitoring();
        }
    }

    /**
     * Handles the notification tap by turning off the torch and stopping the ringtone, each only
     * if active. Monitoring keeps running, so a later loud sound can start the alert again.
     */
    class CancelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (flashOn) turnFlashOff();
            if (alarmPlaying) stopAlarm();
        }
    }
}
