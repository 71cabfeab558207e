/*
 * Provides native QQ sharing for the component router, active only when the RN SDK is not running:
 * init and each share entry point return at once while isRNSdkRunning is true. init builds a
 * Tencent instance and hands it to QQShareHelper. shareFriends and shareZone then register a
 * result callback with that helper, copy the ShareInfo into a map and call the helper method for
 * the share type. Results come back through QQShareHelper.onActivityResult, which this component
 * forwards, and reach the caller's ShareListener tagged qq or qq_f.
 */
package com.dratetor.react.component

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.WritableNativeMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.internal.Debugger
import com.dratetor.router.model.ShareInfo
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.protocol.function.share.ShareListener
import com.dratetor.router.protocol.function.share.SharePlatformType
import com.dratetor.router.protocol.function.share.ShareQQProtocol
import com.dratetor.router.protocol.function.share.ShareType
import com.dratetor.router.utils.Params
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

class QQComponent : ExtendServiceComponent(), ReactBundleProtocol, ShareQQProtocol {
    override fun getReactPackage(): Any {
        return QQPackage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        Debugger.debug("QQComponent onActivityResult");
        // Forwarded in every case, including while the RN SDK is running.
        QQShareHelper.instance.onActivityResult(requestCode, resultCode, data)

    }

    override fun init(params: Params) {
        if (BaseSdkTools.getInstance().isRNSdkRunning) return
        Debugger.info("qq share native logic|init ...")
        try {
            // The app id is read from the p1 param.
            val appId = params.getString("p1")
            Debugger.info("qq init appId: $appId")

            var tencent: Tencent? = null

            var packageName = context.packageName
            // Package names containing "tencent.tmgp" use the two-argument factory. Others also
            // pass a provider authority of package name plus ".qq.share.provider", e.g.
            // com.example.game.qq.share.provider.
            if (packageName.contains("tencent.tmgp")) {
                Debugger.info("qq tencent channel 特殊处理");
                tencent = Tencent.createInstance(appId, context)
            } else {
                //参数3：sharelib 中provider 的Authorities
                try {
                    tencent = Tencent.createInstance(appId, context, context.packageName + ".qq.share.provider")
                    Debugger.info("qq 非tencent channel 走新版api");
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // If creation threw, tencent is still null; the !! then throws into the outer catch,
            // and QQShareHelper.init is never called.
            QQShareHelper.instance.init(tencent!!)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun shareFriends(shareInfo: ShareInfo, listener: ShareListener) {
        if (BaseSdkTools.getInstance().isRNSdkRunning) return
        Debugger.info("qq share native logic|do share friends ...")
        // With no activity, no share starts and the listener gets no call.
        activity?.let { share(it, shareInfo, listener, false) }
    }

    override fun shareZone(shareInfo: ShareInfo, listener: ShareListener) {
        if (BaseSdkTools.getInstance().isRNSdkRunning) return
        Debugger.info("qq share native logic|do share zone ...")
        activity?.let { share(it, shareInfo, listener, true) }
    }

    private fun share(activity: Activity, info: ShareInfo, listener: ShareListener?, share2Zone: Boolean) {
        // The RN check is also made here.
        if (BaseSdkTools.getInstance().isRNSdkRunning) return
        Debugger.info("qq share native logic|do " + (if (share2Zone) "qq zone" else "qq") + " share ...")

        // qq_f tags zone shares and qq tags friend shares; every listener call for this share
        // carries that type.
        val platformType = if (share2Zone) SharePlatformType.qq_f else SharePlatformType.qq
        Debugger.info("qq share native logic|register share callback listener...")
        // The callback is registered before the share starts. Each outcome is passed to the
        // listener with this share's platform type and info.
        QQShareHelper.instance.registerNativeCallback(object : QQNativeCallback {
            override fun success(successObj: Any?) {
                listener?.onSuccess(platformType, info)
            }

            override fun fail(uiError: UiError?) {
                listener?.onFail(platformType, info)
            }

            override fun cancel() {
                listener?.onCancel(platformType, info)
            }
        })

        //分享参数
        val map = WritableNativeMap()
        map.putString("title", info.title)
        map.putString("content", info.content)
        map.putString("imagePath", info.imagePath)
        map.putString("name", info.name)
        map.putString("secret", info.secret)
        map.putString("url", info.url)
        map.putString("key", info.key)
        map.putString("wxFlag", info.wxFlag)
        map.putString("eventName", info.eventName)
        // code and shareType are stored as their toString text; share2Zone is the only boolean
        // entry.
        map.putString("code", info.code.toString())
        map.putString("shareType", info.shareType.toString())
        map.putString("errMsg", info.errMsg)
        map.putString("imageUrlType", info.imageUrlType)
        map.putBoolean("share2Zone", share2Zone)

        Debugger.info("qq share native logic share info|$info")
        //进行分享
        when (info.shareType) {
            ShareType.Text -> QQShareHelper.instance.shareText(activity, map)
            ShareType.Image -> QQShareHelper.instance.shareImage(activity, map)
            ShareType.Image_Text -> QQShareHelper.instance.shareImageText(activity, map)
            ShareType.Http -> QQShareHelper.instance.shareHtml(activity, map)
            else -> Debugger.info("share type err!!!")
        }
    }

    override fun moduleName(): String {
        return "QQComponent"
    }

    override fun bundleName(): String? {
        return null
    }

    /**
     * Links QQShareHelper to this component: success, fail and cancel are turned into the
     * listener's onSuccess, onFail and onCancel.
     */
    interface QQNativeCallback {
        fun success(successObj: Any?)

        fun fail(uiError: UiError?)

        fun cancel()
    }
}
