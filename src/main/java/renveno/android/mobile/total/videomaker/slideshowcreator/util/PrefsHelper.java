/*
 * Reads and writes single boolean or string values in one private SharedPreferences file named by
 * prefsName; each call reopens the file, uses it, then clears the shared field.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * Public and mutable: changing it makes every later call use a different file.
     */
    public static String  prefsName = "MY_PREFS";
    private static SharedPreferences prefs;


    public static boolean getBoolean(Context context, String key, boolean defValue) {
        openPrefs(context);
        boolean temp = prefs.getBoolean(key, defValue);
        prefs=null;
        return temp;
    }

    public static String getString(Context context, String key, String defValue) {
        openPrefs(context);
        String temp = prefs.getString(key, defValue);
        prefs=null;
        return temp;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        openPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes to disk synchronously before returning; its boolean result is dropped.
        editor.commit();
        prefs=null;
    }

    public static void openPrefs(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        openPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
        prefs=null;
    }

}
