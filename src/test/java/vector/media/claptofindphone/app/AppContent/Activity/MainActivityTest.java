/*
 * Robolectric tests of the clap switch screen. Tapping the on and off images saves the "screen"
 * flag, swaps which image shows, and starts or stops the detection service. A newly created screen
 * reads that flag back into its toast and images, from the preferences file named after the
 * package.
 */
package vector.media.claptofindphone.app.AppContent.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vector.media.claptofindphone.app.R;
import vector.media.claptofindphone.app.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;

    @Before
    public void openPreferences() {
        // Mode 0 is private mode, and the file is the same one the screen writes.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
    }

    @Test
    public void startAndStopSwitchClapDetection() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View on = activity.findViewById(R.id.ImageViewOn), off = activity.findViewById(R.id.ImageViewOff);

        on.performClick();
        assertTrue(prefs.getBoolean("screen", false));
        assertEquals(View.INVISIBLE, on.getVisibility());
        assertEquals(View.VISIBLE, off.getVisibility());
        // getNextStartedService returns the next unread start request, so this checks that the tap
        // started the detection service.
        assertEquals(SensorService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        off.performClick();
        // The default true makes this check fail unless false was actually written.
        assertFalse(prefs.getBoolean("screen", true));
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.INVISIBLE, off.getVisibility());
        assertEquals(SensorService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newScreenShowsAndSaysTheSavedState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Service is off !!", ShadowToast.getTextOfLatestToast());

        // commit writes synchronously, so the screen built next sees the flag.
        prefs.edit().putBoolean("screen", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Service is on !!", ShadowToast.getTextOfLatestToast());
        // With the flag on, the on image is hidden and the off image shown, the same as after a
        // tap on.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ImageViewOn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageViewOff).getVisibility());
    }

    @Test
    public void nativeAdIsBound() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.assertAdBound(activity.findViewById(R.id.native_ad_container));
    }
}
