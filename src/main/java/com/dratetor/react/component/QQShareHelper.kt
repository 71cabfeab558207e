/*
 * Builds Tencent QQ share requests from React Native maps and routes their outcomes back. A
 * process-wide singleton holds the client set by `init` and one shared `IUiListener`. Each share
 * method fills a `Bundle` and passes it, with that listener, to `shareToQQ` or `publishToQzone`.
 * The host activity must forward results through `onActivityResult` for the SDK to reach the
 * listener. While the RN SDK runs, outcomes go to JavaScript as "qqShareCallbackListener" events
 * with code 0 for success, 1 for error and 2 for cancel; otherwise they go to the registered
 * native callback.
 */
package com.dratetor.react.component

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReadableMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.dratetor.reactnative.ReactMapUtils
import com.dratetor.reactnative.RnHelper
import com.dratetor.router.helper.ToolHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.io.File

class QQShareHelper {
    /**
     * This stays null until `init`. `shareText`, `shareImageText` and `shareHtml` skip their call
     * while it is null, but `shareImage` dereferences it unconditionally.
     */
    private var api: Tencent? = null

    companion object {
        /**
         * Kotlin's default lazy creates the single instance once, synchronized, on first access.
         */
        val instance: QQShareHelper by lazy { QQShareHelper() }
    }

    /**
     * This is used only when the RN SDK is not running. A later registration replaces an earlier
     * one, and while it is null outcomes are only logged.
     */
    private var nativeCallback: QQComponent.QQNativeCallback? = null

    /**
     * One listener serves every share call and every `onActivityResult` delivery, so an outcome
     * cannot tell which share it belongs to.
     */
    private val uiListener by lazy {
        object : IUiListener {
            override fun onWarning(warning: Int) {
                Debugger.info("qq share callback|warning|" + warning)
            }

            override fun onComplete(any: Any?) {
                Debugger.info("qq share callback|success|" + any)

                // The same check in all three handlers picks either the JS event or the native
                // callback, never both.
                if (BaseSdkTools.getInstance().isRNSdkRunning) {
                    emitEvent(0)
                } else {
                    nativeCallback?.success(any)
                }
            }

            override fun onCancel() {
                Debugger.info("qq share callback|cancel")

                if (BaseSdkTools.getInstance().isRNSdkRunning) {
                    emitEvent(2)
                } else {
                    nativeCallback?.cancel()
                }
            }

            override fun onError(error: UiError?) {
                Debugger.info("qq share callback|error|\n" +
                        "code|${error?.errorCode}\n" +
                        "detail|${error?.errorDetail}\n" +
                        "msg|${error?.errorMessage}"
                )

                if (BaseSdkTools.getInstance().isRNSdkRunning) {
                    emitEvent(1)
                } else {
                    nativeCallback?.fail(error)
                }
            }
        }
    }

    fun init(api: Tencent) {
        this.api = api
    }

    fun registerNativeCallback(qqNativeCallback: QQComponent.QQNativeCallback) {
        nativeCallback = qqNativeCallback
    }

    fun shareText(activity: Activity, map: ReadableMap) {
        val params = Bundle()
        params.putInt("req_type", 1)
        // When no reflection tool is available the id falls back to 0. The fallback app name below
        // applies only when the resolved string is empty.
        var appNameId = ToolHelper.reflectTool()?.getStringId("app_name") ?: 0
        var appName = activity.resources.getString(appNameId)
        params.putString("appName", if (appName.isNullOrEmpty()) "示例应用" else appName)
        params.putString("title", ReactMapUtils.getMapStringValue(map, "title"))
        params.putString("summary", ReactMapUtils.getMapStringValue(map, "content"))
        var imagePath = ReactMapUtils.getMapStringValue(map, "imagePath")
        // A missing or empty "imagePath" is replaced by a fixed logo URL.
        params.putString("imageUrl", if (imagePath.isNullOrEmpty()) "http://static.example/style/img/logo.png" else imagePath)
        params.putInt("cflag", cflagOf(ReactMapUtils.getMapBoolValue(map, "share2Zone")))
        api?.shareToQQ(activity, params, uiListener)
    }

    /**
     * 判断Android版本是否大于等于7.0
     *
     * @return 判断结果
     */
    private fun checkAndroidNotBelowN(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    fun shareImage(activity: Activity, map: ReadableMap) {
        val params = Bundle()
        var imagePath: String?
        if (checkAndroidNotBelowN()) {
            Debugger.info("checkAndroidNotBelowN|true")
            Debugger.info("data.getImagePath()|${ReactMapUtils.getMapStringValue(map, "imagePath")}")

            //如果大于等于7.0使用QQShareProvider
            val contentUri: Uri = QQShareProvider.getUriForFile(activity, activity.getPackageName() + ".qq.share.provider", File(ReactMapUtils.getMapStringValue(map, "imagePath")))
            Debugger.info("uri-->${contentUri}")
            imagePath = QQShareUtil.getPath(activity, contentUri)
        } else {
            imagePath = ReactMapUtils.getMapStringValue(map, "imagePath")
        }

        // A true "share2Zone" publishes the image to Qzone as a one-element URL list with an empty
        // extMap. Otherwise it goes to a QQ friend as a local image.
        if (ReactMapUtils.getMapBoolValue(map, "share2Zone")) {
            Debugger.info("QQ空间分享图片")

            params.putInt("req_type", 3)
            params.putString("summary", "")
            var imageUrlList = ArrayList<String>()
            // `imagePath` must be non-null here, because the list holds non-null strings.
            imageUrlList.add(imagePath!!)
            params.putStringArrayList("imageUrl", imageUrlList)
            params.putBundle("extMap", Bundle())
            api!!.publishToQzone(activity, params, uiListener)
        } else {
            Debugger.info("QQ好友分享")

            params.putString("imageLocalUrl", imagePath)
            params.putString("appName", "")
            params.putInt("req_type", 5)
            // This is the value `cflagOf(false)`, which matches this branch, where share2Zone is
            // false.
            params.putInt("cflag", 2)
            api!!.shareToQQ(activity, params, uiListener)
        }
    }

    fun shareImageText(activity: Activity, map: ReadableMap) {
        val params = Bundle()
        params.putInt("req_type", 1)
        var appNameId = ToolHelper.reflectTool()?.getStringId("app_name") ?: 0
        var appName = activity.resources.getString(appNameId)
        // Unlike `shareText`, the app name becomes the title and the map's "title" becomes the
        // summary. "imageUrl" gets no fallback.
        params.putString("title", if (appName.isNullOrEmpty()) "示例应用" else appName)
        params.putString("summary", ReactMapUtils.getMapStringValue(map, "title"))
        params.putString("imageUrl", ReactMapUtils.getMapStringValue(map, "imagePath"))
        params.putString("appName", "")
        params.putInt("cflag", cflagOf(ReactMapUtils.getMapBoolValue(map, "share2Zone")))
        api?.shareToQQ(activity, params, uiListener)
    }

    /**
     * This is the only share that sets "targetUrl", taken from the map's "url". The app name is
     * sent empty.
     */
    fun shareHtml(activity: Activity, map: ReadableMap) {
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", ReactMapUtils.getMapStringValue(map, "title"))
        params.putString("summary", ReactMapUtils.getMapStringValue(map, "content"))
        params.putString("targetUrl", ReactMapUtils.getMapStringValue(map, "url"))
        params.putString("imageUrl", ReactMapUtils.getMapStringValue(map, "imagePath"))
        params.putString("appName", "")
        params.putInt("cflag", cflagOf(ReactMapUtils.getMapBoolValue(map, "share2Zone")))

        api?.shareToQQ(activity, params, uiListener)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Only request codes 10103 and 10104 are handed to the SDK. Others are ignored, as are all
        // results arriving before `init`.
        if (requestCode == 10103 || requestCode == 10104) {
            if (api != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, uiListener)
            }
        }
    }

    private fun cflagOf(share2Zone: Boolean): Int {
        // For example, share2Zone true yields 1 and false yields 2.
        return if (share2Zone) 1 else 2
    }

    internal fun emitEvent(code: Int) {
        // When no `ReactHelperProtocol` component is registered, the event is dropped without any
        // log.
        val component = ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName ?: "")
        val protocol = component as? ReactHelperProtocol
        if (protocol != null) {
            val manager = protocol.reactInstanceManager as ReactInstanceManager
            RnHelper.emitEvent(manager, "qqShareCallbackListener", code)
        }
    }
}
