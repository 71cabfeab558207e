/*
 * Writes messages to Android's Log under the tag "Push", at debug or info level.
 */
package com.bravivia.push.util;

import android.util.Log;

public class PushLog {
    private static final String TAG = "Push";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
