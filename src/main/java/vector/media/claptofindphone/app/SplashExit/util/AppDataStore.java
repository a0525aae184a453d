package vector.media.claptofindphone.app.SplashExit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import vector.media.claptofindphone.app.SplashExit.model.AppItem;

/**
 * What the splash and exit screens share: the promoted apps and links last loaded from the
 * service, the service's address, and small values kept in one preferences file.
 */
public class AppDataStore {
    /**
     * Static, so it is shared by the screens and lost when the process ends. The "exit_json"
     * preference is the copy that survives.
     */
    public static ArrayList<AppItem> appList = new ArrayList<>();
    /**
     * Empty until a service reply supplies a non-empty value.
     */
    public static String acLink = "";
    public static String privacyLink = "";
    /** The id the service knows this app by. */
    public static String appId = "vector.media.claptofindphone.app";
    /** The service's base address. */
    public static String serviceUrl = "http://api.example";

    private static SharedPreferences preferences(Context context) {
        // Every key here lives in the one "app_data" file.
        return context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string.
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk later, but the new value is readable at once.
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads false.
        return preferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network. isConnected also rules out one still connecting.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
