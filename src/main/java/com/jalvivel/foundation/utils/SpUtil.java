/*
 * Both methods open the private foundation_sp file on each call; apply saves in the background,
 * and a read in the same process sees the new value at once.
 */
package com.jalvivel.foundation.utils;

import android.content.Context;

/** The app's shared preferences. */
public class SpUtil {
    private static final String NAME = "foundation_sp";

    public static String getStringValue(Context context, String key, String def) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void setStringValue(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
