/*
 * Holds the preference key names for the sound, flash, volume, ringtone and screen settings, and
 * default values for the sound, flash and screen switches.
 */
package vector.media.claptofindphone.app.AppContent.Activity;

public class PreferenceKeys {
    public static String soundKey = "sound";
    public static String flashKey = "flash";
    public static String volumeKey = "volume";
    public static boolean soundDefault = true;
    public static boolean flashDefault = true;
    public static String ringtoneKey = "ringtone";
    public static String screenKey = "screen";
    public static boolean screenDefault = false;
}
