/*
 * Tests the splash screen under Robolectric against a local HTTP service. A connectivity broadcast
 * makes the screen register a device token and fill the shared app list for the exit screen. A
 * token flag that is already set leaves only the exit-app link request. The two buttons start the
 * main and settings screens, and back goes through the exit screen, which closes the splash only
 * on RESULT_OK. The tests share static state in AppDataStore, so each test starts from a fresh app
 * list.
 */
package vector.media.claptofindphone.app.SplashExit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import vector.media.claptofindphone.app.AppContent.Activity.MainActivity;
import vector.media.claptofindphone.app.AppContent.Activity.SettingActivity;
import vector.media.claptofindphone.app.R;
import vector.media.claptofindphone.app.TestSupport;
import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void clearApps() {
        // appList is static and outlives each test's activity; a list left over from an earlier
        // test could satisfy the size check in the first test before this test's own load has run.
        AppDataStore.appList = new ArrayList<>();
    }

    @Test
    public void startRegistersTokenAndLoadsExitApps() throws Exception {
        HttpServer service = TestSupport.startService(new File("stubs/service-data"));
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // This broadcast is what triggers the token post and the app load in this test; the
            // second test calls onNetworkChanged directly instead.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // waitFor gives up after about five seconds without failing, so a timeout shows up
            // only in the assertions below.
            TestSupport.waitFor(() -> AppDataStore.getBoolean(RuntimeEnvironment.getApplication(), "token") && AppDataStore.appList.size() == 3);
        } finally {
            // Stopping in finally frees the port even when setup or the wait throws.
            service.stop(0);
        }
        assertTrue(AppDataStore.getBoolean(RuntimeEnvironment.getApplication(), "token"));
        assertEquals("Flashlight", AppDataStore.appList.get(0).getName());
        assertTrue(AppDataStore.getString(RuntimeEnvironment.getApplication(), "exit_json").contains("Flashlight"));
    }

    @Test
    public void tokenIsNotSentAgainOnceSet() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // service URL.
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body; the test records only which paths were
            // asked for.
            exchange.sendResponseHeaders(404, -1);
        });
        service.start();
        AppDataStore.serviceUrl = "http://127.0.0.1:" + service.getAddress().getPort();
        // With the flag already true, the only request expected is the exit-app link, not a token
        // post.
        AppDataStore.putBoolean(RuntimeEnvironment.getApplication(), "token", true);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup().get().onNetworkChanged();
            TestSupport.waitFor(() -> !requests.isEmpty());
        } finally {
            service.stop(0);
        }
        // singletonList demands exactly one recorded path, so any extra request, such as a token
        // post, fails the check.
        assertEquals(Collections.singletonList("/app_link/example_app_exit/"), requests);
    }

    @Test
    public void buttonsOpenSwitchAndSettings() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.btnStart).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees the
        // settings intent rather than the main one again.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesThroughExitScreenAndFinishesOnlyOnOk() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.onBackPressed();
        // Back does not finish the splash directly; it starts ExitActivity for a result.
        ShadowActivity.IntentForResult exit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());

        // receiveResult delivers the result to the activity: a cancel keeps it open, and OK makes
        // it finish.
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
