/*
 * Home screen whose buttons open the clap switch and settings screens, and which listens for
 * connectivity changes only while it is in front. On each change that finds a connection, it
 * requests a device token until one is recorded and refetches the exit screen's app list into the
 * shared store. Back opens the exit screen for a result, and only an OK result closes this screen
 * too.
 */
package vector.media.claptofindphone.app.SplashExit.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;

import vector.media.claptofindphone.app.AppContent.Activity.MainActivity;
import vector.media.claptofindphone.app.AppContent.Activity.SettingActivity;
import vector.media.claptofindphone.app.R;
import vector.media.claptofindphone.app.SplashExit.Receiver.NetworkChangeReceiver;
import vector.media.claptofindphone.app.SplashExit.loader.LinkLoader;
import vector.media.claptofindphone.app.SplashExit.model.AppItem;
import vector.media.claptofindphone.app.SplashExit.task.TokenTask;
import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

/**
 * Home screen: opens the clap detection switch and the settings. Once online it registers the
 * device token and loads the exit screen's apps; back goes through the exit screen.
 */
public class SplashActivity extends AppCompatActivity implements LinkLoader.LinkListener {

    /**
     * Request code that ties the exit screen's result back to onActivityResult.
     */
    private static final int EXIT_REQUEST = 1;
    private NetworkChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, SettingActivity.class));
            }
        });
    }

    /**
     * Called by the network receiver.
     */
    public void onNetworkChanged() {
        // A change that finds no connection is ignored, and the next change that finds one does
        // the work.
        if (!AppDataStore.isNetworkAvailable(this)) return;
        // The token request runs only while the stored "token" flag is false, which is also what
        // an unset flag reads as.
        if (!AppDataStore.getBoolean(this, "token"))
            new TokenTask(this).execute(AppDataStore.appId);
        // forExit is true, so LinkLoader also stores the whole reply under "exit_json" for the
        // exit screen to use offline.
        new LinkLoader().loadApps(this, "/app_link/example_app_exit/", true);
    }

    @Override
    public void onAppsLoaded(ArrayList<AppItem> list, boolean forExit) {
        // A failed load passes null, which keeps the list held from an earlier load.
        if (list != null) AppDataStore.appList = list;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen directly.
        startActivityForResult(new Intent(this, ExitActivity.class), EXIT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The exit screen's No button ends with RESULT_CANCELED, which leaves this screen open.
        if (requestCode == EXIT_REQUEST && resultCode == RESULT_OK) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so each resume registers a new receiver and each pause removes it.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
