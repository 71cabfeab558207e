/*
 * Exposes Weibo sharing to React Native as "SinaModule" by forwarding each call to the shared
 * SinaShareHelper instance. Each call acts only when a current activity exists and is otherwise
 * dropped with no callback. Share calls are posted to that activity's UI thread, while init runs
 * on the calling thread.
 */
package com.dratetor.react.component

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.dratetor.router.internal.Debugger

class SinaModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun init(appId: String) {
        // The appId is logged even when no activity is present and the helper is left
        // uninitialised.
        Debugger.info("sina init appId: $appId")
        currentActivity?.let {
            SinaShareHelper.instance.init(it, appId)
        }
    }

    @ReactMethod
    fun shareImage(map: ReadableMap) {
        currentActivity?.let {
            // The ReadableMap is passed on unchanged, and the helper reads its keys on the UI
            // thread, possibly after this method has returned.
            it.runOnUiThread { SinaShareHelper.instance.shareImage(map) }
        }
    }

    @ReactMethod
    fun shareImageText(map: ReadableMap) {
        currentActivity?.let {
            it.runOnUiThread { SinaShareHelper.instance.shareImageText(map) }
        }
    }

    @ReactMethod
    fun shareHtml(map: ReadableMap) {
        currentActivity?.let {
            it.runOnUiThread { SinaShareHelper.instance.shareHtml(map) }
        }
    }

    @ReactMethod
    fun shareVideo(map: ReadableMap) {
        currentActivity?.let {
            it.runOnUiThread { SinaShareHelper.instance.shareVideo(map) }
        }
    }

    @ReactMethod
    fun shareSuperGroup(map: ReadableMap) {
        currentActivity?.let {
            it.runOnUiThread { SinaShareHelper.instance.shareSuperGroup(map) }
        }
    }

    @ReactMethod
    fun doLinkToWeiboShare(map: ReadableMap) {
        currentActivity?.let {
            it.runOnUiThread { SinaShareHelper.instance.doLinkToWeiboShare(map) }
        }
    }

    override fun getName(): String {
        return "SinaModule"
    }
}
