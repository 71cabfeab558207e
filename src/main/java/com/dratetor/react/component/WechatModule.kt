/*
 * Makes WechatShareHelper callable from JavaScript as "WechatModule". init forwards an app id and
 * secret together with the application context. Each share method runs its helper call on the
 * current activity's UI thread. When no activity is current, the call is dropped without any error
 * reaching JavaScript.
 */
package com.dratetor.react.component

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.dratetor.router.utils.Params

class WechatModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "WechatModule"

    private val params = Params()

    @ReactMethod
    fun init(appId: String, appSecret: String) {
        // Unlike the share methods, this runs on the calling thread. The second argument here is
        // appSecret, whereas WechatComponent passes a URL scheme in the same position.
        WechatShareHelper.instance.init(reactApplicationContext, appId, appSecret)
    }

    @ReactMethod
    fun shareText(map: ReadableMap) {
        currentActivity?.runOnUiThread {
            WechatShareHelper.instance.shareText(map)
        }
    }

    @ReactMethod
    fun shareImage(map: ReadableMap) {
        // Inside run, this is the Activity, so the helper receives the activity rather than the
        // application context.
        currentActivity?.run {
            runOnUiThread {
                WechatShareHelper.instance.shareImage(this, map)
            }
        }
    }

    @ReactMethod
    fun shareHtml(map: ReadableMap) {
        currentActivity?.runOnUiThread {
            WechatShareHelper.instance.shareHtml(map)
        }
    }

    @ReactMethod
    fun shareMiniProgram(map: ReadableMap) {
        currentActivity?.run {
            runOnUiThread {
                WechatShareHelper.instance.shareMiniProgram(this, map)
            }
        }
    }

    @ReactMethod
    fun lunchMiniProgram(map: ReadableMap) {
        // Calls the helper's launchMiniProgram with the activity, just as shareMiniProgram does.
        currentActivity?.run {
            runOnUiThread {
                WechatShareHelper.instance.launchMiniProgram(this, map)
            }
        }
    }
}
