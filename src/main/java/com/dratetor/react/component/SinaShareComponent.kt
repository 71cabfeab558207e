/*
 * Routes Weibo share requests from the router protocol to SinaShareHelper. Init and share both
 * return at once while the RN SDK is running. Otherwise, init starts the helper with the current
 * activity and an app id taken from params. Share registers a callback that turns helper outcomes
 * into ShareListener calls tagged with the wb platform, then copies ShareInfo into a string map
 * and picks a helper method by share type. Activity results go to the helper through
 * doResultIntent.
 */
package com.dratetor.react.component

import android.content.Intent

import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.internal.Debugger
import com.dratetor.router.model.ShareInfo
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.protocol.function.share.ShareListener
import com.dratetor.router.protocol.function.share.SharePlatformType
import com.dratetor.router.protocol.function.share.ShareType
import com.dratetor.router.protocol.function.share.ShareWeiBoProtocol
import com.dratetor.router.utils.Params
import com.sina.weibo.sdk.common.UiError

class SinaShareComponent : ExtendServiceComponent(), ShareWeiBoProtocol, ReactBundleProtocol {
    /**
     * 定义微博回调
     */
    interface WbNativeCallback {
        fun success(successObj: Any?)

        fun fail(uiError: UiError?)

        fun cancel()
    }

    override fun init(params: Params) {
        if (BaseSdkTools.getInstance().isRNSdkRunning) {
            // rn引擎运行时直接返回
            return
        }

        Debugger.info("sina wb share native logic|init...")

        try {
            // If the p6 entry is missing or is not a String, the cast throws; the catch below only
            // prints it, and the helper is left uninitialized.
            val appId = params["p6"] as String

            Debugger.info("sina init appId: $appId")

            val activity = activity
            // With no current activity the helper is not initialized, and no error is reported.
            if (activity != null) {
                SinaShareHelper.instance.init(activity, appId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun shareFriends(shareInfo: ShareInfo, listener: ShareListener) {
    }

    override fun share(info: ShareInfo, listener: ShareListener) {
        if (BaseSdkTools.getInstance().isRNSdkRunning) {
            // rn引擎运行时直接返回
            return
        }

        Debugger.info("sina wb share native logic|do sina wb share ...")

        Debugger.info("sina wb share native logic|register share callback listener...")

        // 注册微博回调
        SinaShareHelper.instance.registerNativeCallback(object : WbNativeCallback {
            override fun success(successObj: Any?) {
                listener.onSuccess(SharePlatformType.wb, info)
            }

            override fun fail(uiError: UiError?) {
                listener.onFail(SharePlatformType.wb, info)
            }

            override fun cancel() {
                listener.onCancel(SharePlatformType.wb, info)
            }
        })

        val map: WritableMap = WritableNativeMap()
        map.putString("title", info.title)
        map.putString("content", info.content)
        map.putString("imagePath", info.imagePath)
        map.putString("name", info.name)
        map.putString("secret", info.secret)
        map.putString("url", info.url)
        map.putString("key", info.key)
        map.putString("wxFlag", info.wxFlag)

        map.putString("eventName", info.eventName)

        // Every map value is a string, so the non-string code and shareType values are stored as
        // their toString forms.
        map.putString("code", info.code.toString())
        map.putString("shareType", info.shareType.toString())
        // 分享失败返回的错误信息
        map.putString("errMsg", info.errMsg)
        map.putString("imageUrlType", info.imageUrlType)

        // Only four share types reach the helper. Any other type is only logged, so the listener
        // receives no success, fail or cancel for that request.
        if (info.shareType == ShareType.Image) {
            SinaShareHelper.instance.shareImage(map)
        } else if (info.shareType == ShareType.Image_Text) {
            SinaShareHelper.instance.shareImageText(map)
        } else if (info.shareType == ShareType.Http) {
            SinaShareHelper.instance.shareHtml(map)
        } else if (info.shareType == ShareType.Video) {
            SinaShareHelper.instance.shareVideo(map)
        } else {
            Debugger.info("sina wb share|type error!!!")
        }
    }

    /**
     * The intent is passed on whatever the request and result codes are, and the helper decides
     * how to handle it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        SinaShareHelper.instance.doResultIntent(data)
    }

    /**
     * react引擎实例名字
     */
    override fun moduleName(): String {
        return "SinaComponent"
    }

    /**
     * react bundle名称
     */
    override fun bundleName(): String? {
        return null
    }

    override fun getReactPackage(): Any? {
        // A new SinaPackage is created on each call.
        return SinaPackage()
    }
}
