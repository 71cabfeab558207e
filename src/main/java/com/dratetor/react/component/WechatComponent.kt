/*
 * Connects the router's WeChat share protocol to WechatShareHelper on the native path; init and
 * share return at once when BaseSdkTools reports the RN SDK running. init reads the app id and
 * scheme from params and hands them to the helper with the current activity. Each share first
 * registers a callback that relays success, fail and cancel to the caller's ShareListener. It then
 * packs the ShareInfo into a WritableNativeMap and picks a helper call by share type.
 * weChatShareResult passes a result code from the RN side to the helper's event emitter, and
 * getReactPackage supplies WechatPackage.
 */
package com.dratetor.react.component

import android.content.Context
import android.text.TextUtils
import com.facebook.react.bridge.WritableNativeMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.internal.Debugger
import com.dratetor.router.model.ShareInfo
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.protocol.function.share.ShareListener
import com.dratetor.router.protocol.function.share.SharePlatformType
import com.dratetor.router.protocol.function.share.ShareType
import com.dratetor.router.protocol.function.share.ShareWeiXinProtocol
import com.dratetor.router.utils.Params

class WechatComponent : ExtendServiceComponent(), ReactBundleProtocol, ShareWeiXinProtocol {
    /**
     * share() registers this with WechatShareHelper to relay a share result back to a
     * ShareListener.
     */
    interface WechatNativeCallback {
        fun success(successInfo: Any)
        fun fail(errorInfo: Any)
        fun cancel()
    }

    override fun getReactPackage(): Any? = WechatPackage()

    override fun moduleName(): String? = "WechatComponent"

    override fun bundleName(): String? = null

    /**
     * rn调用微信分享的返回结果
     */
    fun weChatShareResult(code: String) {
        // toInt throws NumberFormatException for a non-numeric code: "0" emits 0, while "ok"
        // throws before anything is emitted.
        WechatShareHelper.instance.emitEvent(code.toInt())
    }

    override fun init(params: Params) {
        // The native setup runs only while the RN SDK is not running.
        if (BaseSdkTools.getInstance().isRNSdkRunning) {
            return
        }
        Debugger.info("wechat share native logic|do init...|$params")
        // Any exception while reading params or initialising is caught and printed, so a failed
        // init never propagates to the caller.
        try {
            val appId = params["p2"].toString()
            val wxScheme = params["p4"].toString()
            Debugger.info("wechat init appId: $appId")
            // If there is no current activity, the helper is left uninitialised.
            getActivity()?.let {
                WechatShareHelper.instance.init(it, appId, wxScheme)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun shareFriends(shareInfo: ShareInfo, listener: ShareListener) {
        share(context, shareInfo, listener, false)
    }

    override fun shareMoments(shareInfo: ShareInfo, listener: ShareListener) {
        share(context, shareInfo, listener, true)
    }

    private fun share(context: Context, info: ShareInfo, listener: ShareListener, share2Moments: Boolean) {
        if (BaseSdkTools.getInstance().isRNSdkRunning) {
            return
        }
        Debugger.info("qq share native logic|do ${if (share2Moments) "timeLine" else "friend session"} share ...")
        // Moments shares are reported as wx_f, friend shares as wx.
        var platformType = if (share2Moments) SharePlatformType.wx_f else SharePlatformType.wx
        Debugger.info("qq share native logic|register share callback listener...")
        // 将微信分享结果转发给外部监听
        WechatShareHelper.instance.registerNativeCallback(object : WechatNativeCallback {
            override fun success(successInfo: Any) {
                listener.onSuccess(platformType, info)
            }

            override fun fail(errorInfo: Any) {
                listener.onFail(platformType, info)
            }

            override fun cancel() {
                listener.onCancel(platformType, info)
            }
        })
        // Every ShareInfo field is copied in as a string, with code and shareType converted
        // through toString; share2Moments is the only boolean entry.
        val param = WritableNativeMap()
        param.putString("title", info.title)
        param.putString("content", info.content)
        param.putString("imagePath", info.imagePath)
        param.putString("name", info.name)
        param.putString("secret", info.secret)
        param.putString("url", info.url)
        param.putString("key", info.key)
        param.putString("wxFlag", info.wxFlag)
        param.putString("eventName", info.eventName)
        param.putString("code", info.code.toString())
        param.putString("shareType", info.shareType.toString())
        param.putString("errMsg", info.errMsg)
        param.putString("imageUrlType", info.imageUrlType)
        param.putBoolean("share2Moments", share2Moments)
        param.putString("ext", info.ext)
        Debugger.info("wechat share native logic share info|$info")
        // Text and Http go to the helper without a context, while Image, MicroApp and
        // LaunchMicroApp pass the context. Any other type is only logged, and the listener is
        // never called for it.
        when (info.shareType) {
            ShareType.Text -> WechatShareHelper.instance.shareText(param)
            ShareType.Image -> WechatShareHelper.instance.shareImage(context, param)
            // Image_Text is sent as an image share; with an empty imagePath nothing is shared and
            // the listener is told the share failed.
            ShareType.Image_Text -> {
                Debugger.info("wechat share|当前分享方式为图文分享,由于微信不支持图文分享,默认采用图片分享")
                if (!TextUtils.isEmpty(info.imagePath)) {
                    WechatShareHelper.instance.shareImage(context, param)
                } else {
                    listener.onFail(platformType, info)
                }
            }
            ShareType.Http -> WechatShareHelper.instance.shareHtml(param)
            ShareType.MicroApp -> WechatShareHelper.instance.shareMiniProgram(context, param)
            ShareType.LaunchMicroApp -> WechatShareHelper.instance.launchMiniProgram(context, param)
            else -> Debugger.info("wechat share type err!!!")
        }
    }
}
