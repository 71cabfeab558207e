/*
 * Looks up resources by name at run time through getIdentifier in the app's own package.
 */
package com.jalvivel.foundation.utils;

import android.content.Context;

/** Finds the app's resources by name. */
public class ReflectResourcer {
    /** The drawable's id, or 0 when the app has none of that name. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
