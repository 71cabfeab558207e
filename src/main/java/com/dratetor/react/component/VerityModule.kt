/*
 * Exposes two promise-based methods to React Native. One resolves the SecurityDevice session
 * string, or an empty string if fetching it throws. The other resolves whether a named drawable
 * exists and is larger than 50 pixels on both sides, reading only its bounds.
 */
package com.dratetor.react.component

import android.graphics.BitmapFactory
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.jalvivel.foundation.utils.ReflectResourcer
import net.security.device.api.SecurityDevice

class VerityModule(reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "VerityModule"
    }

    @ReactMethod
    fun getSessionId(promise: Promise) {
        val sessionId: String = try {
            SecurityDevice.getInstance().getSession().session
        } catch (e: Exception) {
            ""
        }
        promise.resolve(sessionId)
    }

    @ReactMethod
    fun isImageResourceValid(resName: String, promise: Promise) {
        val resId = ReflectResourcer.getDrawableId(reactApplicationContext, resName)
        // A non-positive id is treated as "no such drawable", so nothing is decoded.
        if (resId <= 0) {
            promise.resolve(false)
            return
        }
        val options = BitmapFactory.Options()
        // 设置仅解码图片边界
        options.inJustDecodeBounds = true

        // 解码图片
        BitmapFactory.decodeResource(
            reactApplicationContext.resources, resId, options
        )
        // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight; a 60x40
        // image resolves false because both sides must exceed 50.
        promise.resolve(options.outHeight > 50 && options.outWidth > 50)
    }
}
