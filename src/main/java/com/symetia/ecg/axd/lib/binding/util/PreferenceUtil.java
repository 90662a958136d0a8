/*
 * Reads and writes strings in one private preferences file kept apart from the app's default
 * preferences.
 */
package com.symetia.ecg.axd.lib.binding.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values of the ECG library kept in its own shared preferences file.
 */
public class PreferenceUtil {
    private static final String FILE_NAME = "symetia_ecg_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() makes the value visible to getString at once and writes the file in the
        // background, reporting no failure.
        prefs(context).edit().putString(key, value).apply();
    }
}
