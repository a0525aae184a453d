package vector.media.claptofindphone.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import example.api.AppService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

/**
 * What the tests share: the service stand-in on 127.0.0.1 with the app pointed at it, and a wait
 * for the app's background loads.
 */
public final class TestSupport {

    public static HttpServer startService(File dataFolder) throws IOException {
        HttpServer service = AppService.start(0, dataFolder);
        AppDataStore.serviceUrl = "http://127.0.0.1:" + service.getAddress().getPort();
        return service;
    }

    /** Runs the main looper's due tasks until done holds, for five seconds at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
