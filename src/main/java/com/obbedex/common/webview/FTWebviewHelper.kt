package com.obbedex.common.webview

import android.app.Activity

object FTWebviewHelper {
    @JvmStatic
    fun openWebview(activity: Activity, url: String, orientation: Int, themeColor: String, canBack: Boolean, onClose: () -> Unit) {
        throw UnsupportedOperationException("web view: issue 9")
    }
}
