/*
 * Connects the host app's share routing to Douyin sharing, on a native path used only when
 * `BaseSdkTools` reports that the React Native SDK is not running. In that case, `init` passes the
 * key to `DouyinShareHelper`. `share` then copies every `ShareInfo` field into a map and
 * dispatches on the share type to the helper's image or video method. When React Native is
 * running, `init` and `share` return at once. The JS side then works through `DouyinModule`,
 * supplied by `getReactPackage`, and `tikTokShareResult` forwards result codes to JS.
 */
package com.dratetor.react.component

import com.facebook.react.bridge.WritableNativeMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.model.ShareInfo
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.protocol.function.share.ShareListener
import com.dratetor.router.protocol.function.share.SharePlatformType
import com.dratetor.router.protocol.function.share.ShareTikTokProtocol
import com.dratetor.router.protocol.function.share.ShareType
import com.dratetor.router.utils.Params

class DouyinComponent : ExtendServiceComponent(), ReactBundleProtocol, ShareTikTokProtocol {

    override fun moduleName(): String {
        return "DouyinComponent"
    }

    /**
     * Hands React Native the package that registers `DouyinModule`, which is how JS reaches the
     * same helper.
     */
    override fun getReactPackage(): Any? {
        return DouyinPackage()
    }

    override fun bundleName(): String? {
        return null
    }

    /**
     * Forwards a share result to JS only while React Native is running. `code` must be a decimal
     * integer string, since `toInt()` throws otherwise.
     */
    fun tikTokShareResult(code: String) {
        with(BaseSdkTools.getInstance()) {
            if (this.isRNSdkRunning()) {
                ShareTikTokLog.rnI("code|$code")
                DouyinShareHelper.instance.emitEvent(code.toInt())
            }
        }
    }

    override fun init(params: Params) {
        with(BaseSdkTools.getInstance()) {
            if (this.isRNSdkRunning()) {
                return
            }
            ShareTikTokLog.nativeI("douyin share native logic|do init...")
            DouyinShareHelper.instance.init(params.getString("p8"))
        }
    }

    override fun share(info: ShareInfo, listener: ShareListener) {
        with(BaseSdkTools.getInstance()) {
            if (this.isRNSdkRunning()) {
                return
            }
            ShareTikTokLog.nativeI("douyin share native logic|do share...")
            // The listener and info go into process-wide companion fields, so each native share
            // overwrites the previous one's.
            shareListener = listener
            shareInfo =info
            var map = WritableNativeMap().apply {
                // `code` and `shareType` are stored as strings because the helper reads every
                // value with the same string getter.
                putString("code", info.code.toString())
                putString("content", info.content)
                putString("errMsg", info.errMsg)
                putString("eventName", info.eventName)
                putString("imagePath", info.imagePath)
                putString("imageUrlType", info.imageUrlType)
                putString("key", info.key)
                putString("name", info.name)
                putString("secret", info.secret)
                putString("shareType", info.shareType.toString())
                putString("title", info.title)
                putString("url", info.url)
                putString("wxFlag", info.wxFlag)
                if (info.ext.isNullOrEmpty()) {
                } else {
                    // ext holds up to three backtick-separated fields in order: topic, image album
                    // mode, landed page type; a missing field is left null.
                    val extList=info.ext.split("`")
                    //ext 话题|图集模式|落地页
                    putString("topic",extList[0] )
                    putString("imageAlbumMode",extList.getOrNull(1))
                    putString("landedPageType", extList.getOrNull(2))
                }
            }
            ShareTikTokLog.i("share|info|${info},${info.ext}")
            // Only Image and Video reach the helper, and any other type fails at once. If
            // `getActivity()` returns null, neither the helper nor the listener is called.
            if (ShareType.Image == info.shareType) {
                getActivity()?.let {
                    DouyinShareHelper.instance.shareImage(it, map)
                }
            } else if (ShareType.Video == info.shareType) {
                getActivity()?.let {
                    DouyinShareHelper.instance.shareVideo(it, map)
                }
            } else {
                listener.onFail(SharePlatformType.tiktok, info)
            }
        }
    }

    /**
     * Holds the listener and info of the most recent native `share` call, shared by every
     * instance.
     */
    companion object {
        var shareListener: ShareListener? = null


        var shareInfo: ShareInfo? = null

    }
}
