/*
 * Keeps all values in one private preferences file, NAME. Writes use apply(), so they return
 * before reaching disk.
 */
package com.quatalio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    public static final String NAME = "quatalio";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveboolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key yields "" rather than null.
        return preferences(context).getString(key, "");
    }
}
