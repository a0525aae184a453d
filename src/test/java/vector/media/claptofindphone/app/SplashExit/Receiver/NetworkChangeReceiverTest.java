/*
 * Checks that a receiver built with the no-argument constructor, and so holding no screen, does
 * nothing on a connectivity broadcast.
 */
package vector.media.claptofindphone.app.SplashExit.Receiver;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forwarding to the splash and exit screens is tested through those screens. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @Test
    public void madeWithoutAnActivityIgnoresTheBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // No activity start is the sign that nothing was forwarded.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
