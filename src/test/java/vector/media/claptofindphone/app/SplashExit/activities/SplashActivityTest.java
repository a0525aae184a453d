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
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import vector.media.claptofindphone.app.TestSupport;
import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void clearApps() {
        AppDataStore.appList = new ArrayList<>();
    }

    @Test
    public void startRegistersTokenAndLoadsExitApps() throws Exception {
        HttpServer service = TestSupport.startService(new File("stubs/service-data"));
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestSupport.waitFor(() -> AppDataStore.getBoolean(RuntimeEnvironment.getApplication(), "token") && AppDataStore.appList.size() == 3);
        } finally {
            service.stop(0);
        }
        assertTrue(AppDataStore.getBoolean(RuntimeEnvironment.getApplication(), "token"));
        assertEquals("Flashlight", AppDataStore.appList.get(0).getName());
    }
}
