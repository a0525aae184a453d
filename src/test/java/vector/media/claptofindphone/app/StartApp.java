/*
 * Acts as a smoke run more than a check: its only assertion is that the launcher activity reaches
 * RESUMED. Everything else is saved or printed for a person to inspect.
 */
package vector.media.claptofindphone.app;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

/**
 * Starts the app as a phone would: the service stand-in on 127.0.0.1, the launcher activity
 * from the manifest, a connectivity broadcast. Saves target/screen.png and prints what the
 * screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer service = TestSupport.startService(new File("stubs/service-data"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Resolves the manifest's launcher activity, so the run follows the manifest without
            // naming a class.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Class.forName with asSubclass turns the component name into an Activity class for
            // buildActivity, and passing the launch intent gives the activity the same intent a
            // launcher would.
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));

            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // No assertion follows this wait, so a timeout shows only in the values printed below.
            TestSupport.waitFor(() -> AppDataStore.getBoolean(context, "token") && !AppDataStore.appList.isEmpty());

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Real pixels come out only because the class sets the NATIVE graphics mode.
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory; opening fails if the target folder
            // does not exist.
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + activity.getClass().getSimpleName() + "; screen saved to target/screen.png");
            printTexts(screen);
            System.out.println("Token registered: " + AppDataStore.getBoolean(context, "token"));
            System.out.println("Apps loaded for the exit screen: " + AppDataStore.appList.size());
        } finally {
            service.stop(0);
        }
    }

    /**
     * Walks the tree depth-first and prints every visible TextView, buttons included, since Button
     * extends TextView; isShown also needs every ancestor to be visible.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) System.out.println("  text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
