/*
 * Sends the tag and message unchanged to the platform's debug-level log.
 */
package com.obbedex.ft_logger;

import android.util.Log;

public class LogProxy {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
