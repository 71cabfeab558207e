/*
 * Exposes QQ sharing to React Native JavaScript. `init` builds a Tencent client and stores it in
 * the `QQShareHelper` singleton. Each share method forwards its JS map to the matching helper
 * method on the current activity's UI thread. `init` must be called before any share method,
 * because those methods use the client it stores.
 */
package com.dratetor.react.component

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.dratetor.router.internal.Debugger
import com.tencent.tauth.Tencent

class QQModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript finds this module under the name returned here.
     */
    override fun getName(): String {
        return "QQModule"
    }

    @ReactMethod
    fun init(appId: String) {
        Debugger.info("qq init appId: $appId")

        var api: Tencent? = null

        val packageName = reactApplicationContext.packageName
        // Packages whose name contains "tencent.tmgp" get a client without a provider authority.
        // All others pass packageName + ".qq.share.provider", the same authority
        // `QQShareHelper.shareImage` uses to build its content URI on Android 7+.
        if (packageName.contains("tencent.tmgp")) {
            Debugger.info("qq tencent channel 特殊处理")

            api = Tencent.createInstance(appId, reactApplicationContext)
        } else {
            try {
                api = Tencent.createInstance(appId, reactApplicationContext, reactApplicationContext.packageName + ".qq.share.provider")
                Debugger.info("qq 非tencent channel 走新版api")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // If creation failed, the cause is printed above and the helper stays uninitialised.
        api?.let { QQShareHelper.instance.init(it) }
    }

    @ReactMethod
    fun shareText(map: ReadableMap) {
        // With no attached activity the request is dropped silently. The helper call is posted to
        // the UI thread because bridge methods are not invoked on it.
        currentActivity?.let {
            it.runOnUiThread{ QQShareHelper.instance.shareText(it, map) }
        }
    }

    @ReactMethod
    fun shareImage(map: ReadableMap) {
        currentActivity?.let {
            it.runOnUiThread { QQShareHelper.instance.shareImage(it, map) }
        }
    }

    @ReactMethod
    fun shareImageText(map: ReadableMap) {
        currentActivity?.let {
            it.runOnUiThread { QQShareHelper.instance.shareImageText(it, map) }
        }
    }

    @ReactMethod
    fun shareHtml(map: ReadableMap) {
        currentActivity?.let {
            it.runOnUiThread { QQShareHelper.instance.shareHtml(it, map) }
        }
    }
}
