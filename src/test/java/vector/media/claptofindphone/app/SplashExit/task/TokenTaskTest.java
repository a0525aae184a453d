/*
 * Checks that TokenTask leaves the stored token flag false both when the service answers with
 * status false and when nothing is listening.
 */
package vector.media.claptofindphone.app.SplashExit.task;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vector.media.claptofindphone.app.TestSupport;
import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

@RunWith(RobolectricTestRunner.class)
public class TokenTaskTest {

    @Test
    public void falseStatusOrUnreachableServiceLeavesTokenUnset() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HttpServer service = TestSupport.startService(new File("stubs/service-data"));
        String appId = AppDataStore.appId;
        // The service reports registered only when app_id and device_token are both non-empty, so
        // an empty app id makes it reply with status false.
        AppDataStore.appId = "";
        try {
            // get() waits for the task's result before the flag is read.
            new TokenTask(app).execute("token").get();
        } finally {
            AppDataStore.appId = appId;
            service.stop(0);
        }
        assertFalse(AppDataStore.getBoolean(app, "token"));

        // The service was stopped in finally, so this run finds nothing listening at the stored
        // URL.
        new TokenTask(app).execute("token").get();
        assertFalse(AppDataStore.getBoolean(app, "token"));
    }
}
