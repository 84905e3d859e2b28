/*
 * Reads and writes the app's private "SecretBox" preferences, where missing keys read as an empty
 * string or false. Writes use apply, so reads see them at once while they reach disk in the
 * background.
 */
package com.lanlelix.SecretBox.objects;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceData {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("SecretBox", Context.MODE_PRIVATE);
    }

    public static void setStringPref(String key, Context context, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringPref(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static boolean getBooleanPref(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }
}
