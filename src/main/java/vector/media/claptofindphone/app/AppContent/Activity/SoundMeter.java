/*
 * Measures microphone loudness by recording to /dev/null, so nothing is kept, and reading the
 * recorder's peak amplitude. getAmplitude returns 0 until start has run without error; stop
 * releases the recorder so start can create a new one.
 */
package vector.media.claptofindphone.app.AppContent.Activity;

import android.media.MediaRecorder;

import java.io.IOException;

public class SoundMeter {

    private MediaRecorder recorder = null;
    private double amplitude = 0;

    /**
     * Scales the peak amplitude since the previous call by 2700, e.g. a raw peak of 5400 returns
     * 2.0; with no recorder it returns 0.
     */
    public double getAmplitude() {
        if (recorder != null)
            return (recorder.getMaxAmplitude() / 2700.0);
        else
            return 0;

    }

    public void start() {

        try {
            // Does nothing if already started. A failure while starting (the microphone is busy
            // or not allowed) releases the recorder, so getAmplitude returns 0 and a later start
            // tries again.
            if (recorder == null) {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile("/dev/null");
                try {
                    recorder.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recorder.start();
                this.amplitude = 0;
            }
        } catch (Exception e) {
            stop();
        }

    }

    public void stop() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

}
