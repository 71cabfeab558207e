/*
 * Logs through Debugger.info with a fixed share prefix, optionally followed by a native or RN
 * segment; @JvmStatic lets Java call these as static methods.
 */
package com.dratetor.react.component

import com.dratetor.router.internal.Debugger
import kotlin.jvm.JvmStatic

object ShareTikTokLog {
    private const val TAG = "douyin share|"

    @JvmStatic
    fun nativeI(msg: String) {
        Debugger.info(TAG + "native logic|" + msg)
    }

    @JvmStatic
    fun rnI(msg: String) {
        Debugger.info(TAG + "rn logic|" + msg)
    }

    @JvmStatic
    fun i(msg: String) {
        Debugger.info(TAG + msg)
    }
}
