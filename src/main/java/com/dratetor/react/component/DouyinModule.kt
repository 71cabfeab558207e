/*
 * Exposes `init`, `shareImage` and `shareVideo` to JS under the module name "DouyinModule", each
 * forwarding to the `DouyinShareHelper` singleton. The share calls receive the same map keys that
 * `DouyinComponent.share` builds on the native path.
 */
package com.dratetor.react.component

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class DouyinModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "DouyinModule"
    }

    @ReactMethod
    fun init(p8: String) {
        // The key is passed on only when an activity is attached, even though `init` itself does
        // not use the activity.
        currentActivity?.let {
            DouyinShareHelper.instance.init(p8)
        }
    }

    /**
     * 图片分享
     */
    @ReactMethod
    fun shareImage(map: ReadableMap) {
        // `@ReactMethod` calls arrive on React Native's native-modules thread, so sharing is
        // posted to the activity's UI thread. A null activity drops the call.
        currentActivity?.let { activity ->
            activity.runOnUiThread {
                DouyinShareHelper.instance.shareImage(activity, map)
            }
        }
    }

    /**
     * 视频分享
     */
    @ReactMethod
    fun shareVideo(map: ReadableMap) {
        currentActivity?.let { activity ->
            activity.runOnUiThread {
                DouyinShareHelper.instance.shareVideo(activity, map)
            }
        }
    }
}
