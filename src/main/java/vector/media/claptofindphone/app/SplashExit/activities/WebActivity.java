/*
 * Screen holding a single web view that opens the privacy link kept in the shared store.
 */
package vector.media.claptofindphone.app.SplashExit.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import vector.media.claptofindphone.app.R;
import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

/**
 * Shows the privacy policy page that the service gave.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link is read once at creation, so it must be set before this screen starts.
        setContentView(R.layout.activity_web);
        ((WebView) findViewById(R.id.webView)).loadUrl(AppDataStore.privacyLink);
    }
}
