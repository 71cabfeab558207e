/*
 * Shows the page that FTWebviewHelper.openWebview asks for. It reads the URL, orientation, colour
 * and back flag from the starting intent's extras under the helper's keys, and builds one vertical
 * column in code. On destroy it destroys the WebView, and a finishing screen takes the helper's
 * shared onClose, clears it and calls it.
 */
package com.obbedex.common.webview

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * The web view screen: a bar in the theme colour with a close button above the page. The back key
 * goes back in the page's history, and closes the screen at its start, only when allowed.
 */
class FTWebviewActivity : Activity() {
    private lateinit var webView: WebView
    private var canBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing orientation extra gives 0, which is applied as is.
        requestedOrientation = intent.getIntExtra(FTWebviewHelper.ORIENTATION, 0)
        canBack = intent.getBooleanExtra(FTWebviewHelper.CAN_BACK, false)
        // Any exception from parseColor, such as for a malformed colour string, leaves the bar and
        // the status bar white.
        val color = try {
            Color.parseColor(intent.getStringExtra(FTWebviewHelper.THEME_COLOR))
        } catch (e: Exception) {
            Color.WHITE
        }
        window.statusBarColor = color
        val close = ImageView(this)
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        close.setOnClickListener { finish() }
        val bar = LinearLayout(this)
        bar.setBackgroundColor(color)
        bar.addView(close, WRAP_CONTENT, WRAP_CONTENT)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(FTWebviewHelper.URL) ?: "")
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(bar, MATCH_PARENT, WRAP_CONTENT)
        // Height 0 with weight 1 makes the WebView take all the height the bar leaves.
        root.addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        setContentView(root)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!canBack) return
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        // A destroy for a configuration change is not finishing, so the callback waits for the
        // real close. Reading and clearing the field before invoking it gives at most one call per
        // open.
        if (isFinishing) {
            val onClose = FTWebviewHelper.onClose
            FTWebviewHelper.onClose = null
            onClose?.invoke()
        }
        super.onDestroy()
    }
}
