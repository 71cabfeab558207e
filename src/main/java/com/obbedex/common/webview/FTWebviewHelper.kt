/*
 * Stores onClose in a shared field, then starts FTWebviewActivity with the four values as intent
 * extras under the keys declared here. The activity reads the same keys, and calls and clears
 * onClose when it finishes. A second open before the first screen closes therefore replaces the
 * pending callback.
 */
package com.obbedex.common.webview

import android.app.Activity
import android.content.Intent

/** Opens a URL in the app's own web view screen and calls back once that screen closes. */
object FTWebviewHelper {
    internal const val URL = "url"
    internal const val ORIENTATION = "orientation"
    internal const val THEME_COLOR = "themeColor"
    internal const val CAN_BACK = "canBack"
    internal var onClose: (() -> Unit)? = null

    @JvmStatic
    fun openWebview(activity: Activity, url: String, orientation: Int, themeColor: String, canBack: Boolean, onClose: () -> Unit) {
        this.onClose = onClose
        activity.startActivity(Intent(activity, FTWebviewActivity::class.java)
            .putExtra(URL, url)
            .putExtra(ORIENTATION, orientation)
            .putExtra(THEME_COLOR, themeColor)
            .putExtra(CAN_BACK, canBack))
    }
}
