/*
 * Fetches the reply for the service address plus a path on a background thread, then parses it on
 * the main thread. There it copies any non-empty ac_link and privacy_link into the shared store,
 * saves the raw reply when asked, and turns the data array into app items. Each loadApps call ends
 * in exactly one listener callback, carrying the list or null.
 */
package vector.media.claptofindphone.app.SplashExit.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import vector.media.claptofindphone.app.SplashExit.model.AppItem;
import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

/**
 * Fetches a list of promoted apps from the service off the main thread and hands it to the
 * listener on the main thread, or null when the reply fails or its status is not true.
 */
public class LinkLoader {

    public interface LinkListener {
        void onAppsLoaded(ArrayList<AppItem> list, boolean forExit);
    }

    /**
     * The listener is the calling activity; with forExit the whole reply is stored under
     * "exit_json" for offline use.
     */
    public void loadApps(final LinkListener listener, final String path, final boolean forExit) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Any network or read failure is logged and becomes a null reply.
                    return EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(AppDataStore.serviceUrl + path)).getEntity());
                } catch (Exception e) {
                    Log.e("LinkLoader", e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String reply) {
                ArrayList<AppItem> apps = null;
                try {
                    // A null or non-JSON reply throws here and is caught below, so the listener
                    // gets null.
                    JSONObject json = new JSONObject(reply);
                    if (json.getBoolean("status")) {
                        String acLink = json.optString("ac_link");
                        if (!TextUtils.isEmpty(acLink)) AppDataStore.acLink = acLink;
                        String privacyLink = json.optString("privacy_link");
                        if (!TextUtils.isEmpty(privacyLink)) AppDataStore.privacyLink = privacyLink;
                        // With forExit the listener is cast to Context, so it must be an Activity
                        // or other Context; otherwise the cast fails, is caught, and the listener
                        // gets null.
                        if (forExit) AppDataStore.putString((Context) listener, "exit_json", reply);
                        // The links and the stored reply are updated before this parse, so a reply
                        // with status true but no valid data array still changes them while the
                        // listener gets null.
                        apps = parseApps(json.getJSONArray("data"));
                    }
                } catch (Exception e) {
                    Log.e("LinkLoader", e.toString());
                }
                listener.onAppsLoaded(apps, forExit);
            }
        }.execute();
    }

    public ArrayList<AppItem> parseApps(JSONArray array) throws JSONException {
        ArrayList<AppItem> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.getJSONObject(i);
            // Each entry needs both app_name and app_link; one missing key throws and drops the
            // whole list.
            apps.add(new AppItem(app.getString("app_name"), app.getString("app_link")));
        }
        return apps;
    }
}
