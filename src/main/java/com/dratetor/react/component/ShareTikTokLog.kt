package com.dratetor.react.component

import com.dratetor.router.internal.Debugger
import kotlin.jvm.JvmStatic

object ShareTikTokLog {
    private const val TAG = "douyin share|"

    @JvmStatic
    fun nativeI(msg: String) {
        Debugger.info("douyin share|native logic|" + msg)
    }

    @JvmStatic
    fun rnI(msg: String) {
        Debugger.info("douyin share|rn logic|" + msg)
    }

    @JvmStatic
    fun i(msg: String) {
        Debugger.info("douyin share|" + msg)
    }
}
