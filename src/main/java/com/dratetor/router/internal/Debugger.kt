/*
 * Writes to logcat, under the tag "SDK" unless one is given; a null message is logged as the text
 * "null".
 */
package com.dratetor.router.internal

import android.util.Log

/** The SDK's log. */
object Debugger {
    private const val TAG = "SDK"

    @JvmStatic
    fun debug(msg: String?) = debug(msg, TAG)

    @JvmStatic
    fun debug(msg: String?, tag: String) {
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun info(msg: String?) {
        Log.i(TAG, msg ?: "null")
    }
}
