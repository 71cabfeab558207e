/*
 * Builds Douyin open-SDK share requests from a map of string values and sends them through
 * `DouYinOpenApi`. `init` must run first, because it initializes `DouYinOpenApiFactory` with the
 * client key, and each share call then creates its own API object from that factory. Local files
 * become content URIs with read access granted to the Douyin package, but only when the installed
 * app supports a FileProvider and Android is API 24 or later; otherwise the raw paths are sent.
 * `emitEvent` carries share results back to JS as an event.
 */
package com.dratetor.react.component

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.bytedance.sdk.open.aweme.base.ImageAlbumObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReadableMap
import com.dratetor.reactnative.ReactMapUtils
import com.dratetor.reactnative.RnHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import java.io.File

class DouyinShareHelper {

    companion object {
        // imageAlbumMode  为2时使用抖音多图模式，否则以视频形式分享
        // landedPageType  是否使用抖音视频发布页，0不使用，默认。1使用
        private const val KEY_AUTHORITY_SUFFIX = ".douyin.share.provider"
        /**
         * Separates fields in the key passed to `init`; only the first field is used, so "k1`k2"
         * gives "k1".
         */
        private const val POSTFIX_CODE = "`"
        /**
         * The package that is granted read access to shared file URIs.
         */
        private const val APP_PACKAGE = "com.ss.android.ugc.aweme"
        /**
         * Separates several image paths in `imagePath` and several tags in `topic`.
         */
        private const val POSTFIX_IMAGE_PATH = "|"
        /**
         * A `landedPageType` of exactly "1" asks for the publish page.
         */
        private const val VALUE_TRUE = "1"

        /**
         * Created on first access; Kotlin's default `lazy` is synchronized, so all callers share
         * one instance.
         */
        val instance: DouyinShareHelper by lazy { DouyinShareHelper() }
    }

    /**
     * 初始化字节 sdk, 传入 clientKey
     * @param dyKey key值
     */
    fun init(dyKey: String) {
        // An empty key logs and returns, leaving the factory uninitialized. `split` on a key with
        // no backtick returns the whole key.
        if (dyKey.isNullOrEmpty()) {
            ShareTikTokLog.i("init fail|dyKey null!!!")
            return
        }

        val clientKey = dyKey.split(POSTFIX_CODE)[0]
        // 调用以下代码进行初始化
        val config = DouYinOpenConfig(clientKey)
        DouYinOpenApiFactory.init(config)
        ShareTikTokLog.i("init success|${clientKey}")
    }

    /**
     * imagePath 图片本地路径，多个路径以|分割
     * imageAlbumMode  为2时使用抖音多图模式，否则以视频形式分享
     * landedPageType  是否使用抖音视频发布页，0不使用，默认。1使用
     */
    fun shareImage(activity: Activity, map: ReadableMap) {
        val imagePath = ReactMapUtils.getMapStringValue(map, "imagePath")
        val title = ReactMapUtils.getMapStringValue(map, "title")
        val topic = ReactMapUtils.getMapStringValue(map, "topic")
        val landedPageType = ReactMapUtils.getMapStringValue(map, "landedPageType")
        val imageAlbumMode = ReactMapUtils.getMapStringValue(map, "imageAlbumMode")
        ShareTikTokLog.i("title:${title}")

        val request = Share.Request()
        request.newShare=true
        val shareParam = ShareParam()
        shareParam.titleObject = TitleObject().also { obj ->
            obj.title = title
        }

        request.shareParam=shareParam

        var content = MediaContent()
        // With no `imagePath`, the request carries no media, only the title and any tags.
        if (!TextUtils.isEmpty(imagePath)) {
            val listImg = ArrayList<String>()
            // "a.jpg|b.jpg" yields two entries. In the URI branch a missing file is dropped, while
            // the raw-path branch keeps every entry unchecked.
            imagePath!!.split(POSTFIX_IMAGE_PATH).forEach {
                if (checkVersionValid(activity) && checkAndroidNotBelowN()) {
                    val uri = getFileUri(activity, File(it))
                    uri?.let {
                        listImg.add(uri)
                    }
                } else {
                    listImg.add(it)
                }
            }
            // Only "2" sends an image album; any other value, including null, sends the images as
            // a video.
            if (imageAlbumMode == "2") {
                content.mMediaObject = ImageAlbumObject(listImg, true)
                request.mMediaContent = content
            } else {
                val video = VideoObject()
                video.mVideoPaths = listImg
                content.mMediaObject = video
                request.mMediaContent = content
            }
        }

        if (!TextUtils.isEmpty(topic)) {
            val tags = ArrayList<String>()
            // "a|b" gives the tags [a, b]; empty segments such as the middle of "a||b" become
            // empty tags.
            topic!!.split(POSTFIX_IMAGE_PATH).forEach {
                tags.add(it)
            }
            request.mHashTagList = tags
        }

        val douYinOpenApi: DouYinOpenApi = DouYinOpenApiFactory.create(activity)
        // `shareToPublish` is set only when the value is "1" and the installed Douyin reports that
        // it supports sharing.
        if (!TextUtils.isEmpty(landedPageType)&&landedPageType == VALUE_TRUE) {
            if (douYinOpenApi.isAppSupportShare()) {
                request.shareToPublish = true
            }
        }
        ShareTikTokLog.i("share image...")
        douYinOpenApi.share(request)
    }

    /**
     * videoPathStr 视频本地路径
     * landedPageType  是否使用抖音视频发布页，0不使用，默认。1使用
     */
    fun shareVideo(activity: Activity, map: ReadableMap) {
        val title = ReactMapUtils.getMapStringValue(map, "title")
        // The video path is read from the "imagePath" key, the same key `DouyinComponent` fills
        // for both share types.
        val videoPathStr = ReactMapUtils.getMapStringValue(map, "imagePath")
        val topic = ReactMapUtils.getMapStringValue(map, "topic")
        val landedPageType = ReactMapUtils.getMapStringValue(map, "landedPageType")

        val request = Share.Request()
        request.newShare = true
        val api: DouYinOpenApi = DouYinOpenApiFactory.create(activity)

        val tags: ArrayList<String> = ArrayList()
        if (!topic.isNullOrEmpty()) {
            val strs = topic.split(POSTFIX_IMAGE_PATH)
            for (s in strs) {
                tags.add(s)
            }
            ShareTikTokLog.i("tags:${tags}")
            request.mHashTagList = tags
        }

        val videoObject = VideoObject()

        ShareTikTokLog.i("title:${title}")
        val shareParam = ShareParam()
        shareParam.titleObject = TitleObject().also { obj ->
            obj.title = title
        }

        request.shareParam=shareParam
        //支持用户抖音视频发布
        if (!landedPageType.isNullOrEmpty() && landedPageType == VALUE_TRUE) {
            ShareTikTokLog.i("landedPageType:${landedPageType}")
            if (api.isAppSupportShare()) {
                request.shareToPublish = true
            }
        }

        if (checkVersionValid(activity) && checkAndroidNotBelowN()) {
            // A missing file yields no URI and is left out of the list, as in shareImage.
            videoObject.mVideoPaths = ArrayList(listOfNotNull(getFileUri(activity, File(videoPathStr))))
        } else {
            videoObject.mVideoPaths = arrayListOf(videoPathStr)
        }

        val mediaContent=MediaContent()
        mediaContent.mMediaObject=videoObject
        request.mMediaContent = mediaContent

        ShareTikTokLog.i("share video...")
        api.share(request)
    }

    /**
     * 分享回调
     */
    fun emitEvent(code: Int) {
        // Looks up the React helper in `ComponentPool` by its canonical class name and returns
        // silently if it is absent or of another type.
        val reactProtocol = ComponentPool.instance.getComponent(
            ReactHelperProtocol::class.java.canonicalName ?: "") as? ReactHelperProtocol ?: return

        // A hard cast, which throws if the helper returns anything other than a
        // `ReactInstanceManager`.
        val reactInstanceManager = reactProtocol.getReactInstanceManager() as ReactInstanceManager
        ShareTikTokLog.rnI("share callback...")
        // JS listens for this event name and receives the integer code unchanged.
        RnHelper.emitEvent(reactInstanceManager,"douyinShareCallbackListener",code)
    }

    /**
     * 分享路径 authority
     */
    fun getFileUri(activity: Activity, file: File?): String? {

        // A null or missing file gives null, which both share methods leave out of their path
        // lists.
        if (file == null || !file.exists()) {
            Debugger.info("file not exist")
            return null
        }

        val packageName = activity.packageName
        // For package "com.example.app" the authority is "com.example.app.douyin.share.provider".
        // It must match the authority under which `DouyinShareProvider` is registered for
        // `getUriForFile` to resolve.
        val authority = packageName + KEY_AUTHORITY_SUFFIX
        Debugger.debug("authority|$authority")
        val fileUri = DouyinShareProvider.getUriForFile(activity, authority, file)
        // Without this grant, the Douyin app could not open the content URI.
        activity.grantUriPermission(APP_PACKAGE, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return fileUri.toString()
    }


    private fun checkVersionValid(activity: Activity): Boolean {
        // Builds a new API object on each call, which `shareImage` does once per image path.
        return DouYinOpenApiFactory.create(activity).isShareSupportFileProvider()
    }

    /**
     * N is API level 24.
     */
    private fun checkAndroidNotBelowN() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
