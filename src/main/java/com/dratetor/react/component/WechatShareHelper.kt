/*
 * Turns share requests from React Native maps into WeChat OpenSDK requests and reports failures
 * back to JavaScript. init must run before any share or launch call, because it sets the lateinit
 * wxApi and appId that every send and version check reads; it also publishes the API object in
 * ProxyPool under "WechatApi". Image shares go through the BiscuitProtocol component for
 * compression first, then build a WXMediaMessage with a thumbnail and send a SendMessageToWX.Req
 * whose scene comes from the "share2Moments" flag. Compression failures and missing images reach
 * JavaScript through emitEvent with code 1, notifyShareResultToRN forwards result codes as
 * "weChatShareResult" events, and wxhandleIntent passes incoming intents to the same API object.
 */
package com.dratetor.react.component

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import com.alibaba.fastjson.JSON
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReadableMap
import com.dratetor.reactnative.ReactMapUtils
import com.dratetor.reactnative.RnHelper
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.pool.ProxyPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.DataInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sdk.proxy.component.biscuit.CompressException
import sdk.proxy.component.biscuit.CompressListener
import sdk.proxy.protocol.BiscuitProtocol

class WechatShareHelper {
    companion object {
        /**
         * One shared instance for the process, built on first access; Kotlin's lazy is
         * synchronized by default, so concurrent first reads still get a single object.
         */
        val instance by lazy {
            WechatShareHelper()
        }

        /** JPEG quality of the images compressed before sharing. */
        private const val COMPRESS_RATE = 80
    }

    /**
     * Reading this before init has assigned it throws UninitializedPropertyAccessException, so
     * every send method depends on init having run.
     */
    private lateinit var wxApi: IWXAPI
    private lateinit var appId: String
    /**
     * Holds at most one callback; registerNativeCallback overwrites any earlier one.
     */
    var nativeCallback: WechatComponent.WechatNativeCallback? = null
    /**
     * Calling init again creates and registers a new API object and replaces the one published in
     * ProxyPool.
     */
    fun init(context: Context, appId: String, appSecret: String) {
        this.appId = appId
        wxApi = WXAPIFactory.createWXAPI(context, appId, false)
        wxApi.registerApp(appId)
        ProxyPool.instance.putField("WechatApi", wxApi)
    }

    fun registerNativeCallback(wechatNativeCallback: WechatComponent.WechatNativeCallback) {
        this.nativeCallback = wechatNativeCallback
    }

    fun getNativeListener(): WechatComponent.WechatNativeCallback? {
        return this.nativeCallback
    }

    /**
     * The integer code is sent as its string form, so 0 arrives as "0".
     */
    fun notifyShareResultToRN(code: Int) {
        Debugger.info("notify wechat share result to RN module, code = $code")
        ComponentEventHelper.eventHandler("weChatShareResult", code.toString())
    }

    /**
     * An empty "content" falls back to the title for both the text and the description, so content
     * "" with title "Hi" sends "Hi" twice.
     */
    fun shareText(map: ReadableMap) {
        val textObj = WXTextObject()
        val text = ReactMapUtils.getMapStringValue(map, "content")
        val title = ReactMapUtils.getMapStringValue(map, "title")
        textObj.text = if (text.isNotEmpty()) text else title

        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.title = title
        msg.description = if (text.isNotEmpty()) text else title

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text")
        req.message = msg
        req.scene = getScene(ReactMapUtils.getMapBoolValue(map, "share2Moments"))
        wxApi.sendReq(req)
    }

    /**
     * Compression is asynchronous, so everything after it happens inside the listener on whatever
     * thread the compressor calls back on.
     */
    fun shareImage(context: Context, map: ReadableMap) {
        val imgPath = ReactMapUtils.getMapStringValue(map, "imagePath")
        compressImage(imgPath, object : CompressListener {
            override fun onSuccess(compressedPath: String) {
                // A null bitmap here means the compressed file is missing or cannot be decoded; in
                // that case no request is built and no event is emitted.
                val sendBitmap = readBitmap(compressedPath)
                if (sendBitmap != null) {
                    // The thumbnail uses integer halves of each side, so an 801x600 image gives a
                    // 400x300 thumbnail.
                    val thumb = Bitmap.createScaledBitmap(
                        sendBitmap,
                        sendBitmap.width / 2,
                        sendBitmap.height / 2,
                        true
                    )
                    val req = SendMessageToWX.Req()
                    val wxMediaMessage = WXMediaMessage()
                    val wxImageObject: WXImageObject

                    // The file path is used only when both checks pass; then WeChat receives a
                    // content URI string instead of the bitmap embedded in the message.
                    if (checkVersionValid(context) && checkAndroidNotBelowN()) {
                        Debugger.info("适配 Android-11 使用FileProvider方式以文件形式分享")
                        wxImageObject = WXImageObject()
                        wxImageObject.imagePath =
                            getFileUri(context, File(compressedPath))
                        Debugger.info("imageObject.imagePath|${wxImageObject.imagePath}")
                    } else {
                        Debugger.info("使用原有方式分享")
                        wxImageObject = WXImageObject(sendBitmap)
                    }
                    wxMediaMessage.mediaObject = wxImageObject
                    wxMediaMessage.thumbData = bmpToByteArray(thumb, true)
                    req.message = wxMediaMessage
                    req.transaction = buildTransaction("img")
                    req.scene = getScene(ReactMapUtils.getMapBoolValue(map, "share2Moments"))
                    wxApi.sendReq(req)
                }
            }

            // Compression failure reports code 1 to JavaScript and sends nothing to WeChat.
            override fun onError(e: CompressException) {
                emitEvent(1)
            }
        })
    }

    fun shareMiniProgram(context: Context, map: ReadableMap) {
        val miniProgramObj = WXMiniProgramObject()
        val ext = ReactMapUtils.getMapStringValue(map, "ext")
        Debugger.info("doshare==>shareMiniProgram|$ext")
        // "ext" holds a JSON string, and all of the mini-program fields below are read from it by
        // key.
        val jsonObject = JSON.parseObject(ext)
        miniProgramObj.webpageUrl = jsonObject.getString("webpageUrl")
        val miniProgramType = jsonObject.getString("miniprogramType")
        // "miniprogramType" must be numeric text; anything else makes toInt throw
        // NumberFormatException.
        miniProgramObj.miniprogramType = miniProgramType.toInt()
        miniProgramObj.userName = jsonObject.getString("userName")
        miniProgramObj.path = jsonObject.getString("path")
        val withShareTicket = jsonObject.getString("withShareTicket")
        // Only the exact string "1" enables the share ticket.
        miniProgramObj.withShareTicket = withShareTicket == "1"
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = jsonObject.getString("title")
        msg.description = jsonObject.getString("description")
        val path = jsonObject.getString("hdImagePath")
        val sendBitmap = readBitmap(path)
        // The request is sent only when the image decodes, and it always goes to a chat session,
        // whatever share2Moments says.
        if (sendBitmap != null) {
            val thumb = Bitmap.createScaledBitmap(
                sendBitmap,
                sendBitmap.width / 2,
                sendBitmap.height / 2,
                true
            )
            msg.thumbData = bmpToByteArray(thumb, true)
            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("miniProgram")
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            wxApi.sendReq(req)
        }
    }

    fun launchMiniProgram(context: Context, map: ReadableMap) {
        val req = WXLaunchMiniProgram.Req()
        val ext = ReactMapUtils.getMapStringValue(map, "ext")
        Debugger.info("doshare==>Launch mini program|$ext")
        val jsonObject = JSON.parseObject(ext)
        req.userName = jsonObject.getString("miniProgramId") // 填小程序原始id
        req.path = jsonObject.getString("miniProgramPath")
        // The type arrives as a string and is matched exactly, not parsed as a number.
        val miniProgramType = jsonObject.getString("miniProgramType")
        // Any value other than "1" or "2", including a missing one, maps to the release version.
        req.miniprogramType = when (miniProgramType) {
            "1" -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
            "2" -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
            else -> WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        }
        wxApi.sendReq(req)
    }

    /**
     * The transaction id is the type followed by the current millisecond clock, for example "img"
     * plus those digits; a null type gives the digits alone.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis()
            .toString() else type + System.currentTimeMillis()
    }

    /**
     * Returns null when the file is absent and also when BitmapFactory cannot decode it.
     */
    private fun readBitmap(path: String): Bitmap? {
        val file = File(path)
        var bitmap: Bitmap? = null
        if (file.exists()) {
            Debugger.info("file path : ${file.path}")
            bitmap = BitmapFactory.decodeFile(file.path)
        } else {
            Debugger.info("图片不存在")
        }
        return bitmap
    }

    /**
     * Returns null when the file is null or does not exist; otherwise it returns a content URI
     * string for the file.
     */
    fun getFileUri(context: Context, file: File?): String? {
        if (file != null && file.exists()) {
            val authority: String = context.packageName + ".wechat.share.provider"
            Debugger.debug("authority|$authority")
            // The authority is the app's package name plus ".wechat.share.provider".
            val contentUri = WechatShareProvider.getUriForFile(context, authority, file)
            //确保微信有读权限
            context.grantUriPermission(
                "com.tencent.mm",
                contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            // Read access is granted before the URI is returned, so WeChat can open the file.
            return contentUri.toString()
        }
        Debugger.info("file not exist")
        return null
    }

    /**
     * Creates a separate API object with the stored appId, so it also needs init to have run; the
     * result is true only when the supported API level is at least the constant shown.
     */
    private fun checkVersionValid(context: Context): Boolean {
        val wxApi = WXAPIFactory.createWXAPI(context, appId)
        val flag = wxApi.wxAppSupportAPI >= 0x27000D00
        Debugger.info("当前微信客户端版本" + (if (flag) "是" else "不是") + " 7.0.13及以上")
        return flag
    }

    /**
     * True on API level 24 and above.
     */
    private fun checkAndroidNotBelowN(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    /**
     * 分享 HTML
     * */
    fun shareHtml(map: ReadableMap) {
        // Runs on the IO dispatcher so that a download never blocks the caller; GlobalScope ties
        // the job to no lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            val imgPath = ReactMapUtils.getMapStringValue(map, "imagePath")
            val bitmapImgPath: String = if (imgPath.startsWith("http://") || imgPath.startsWith("https://")) {
                // 是网络图片,先下载后分享
                downloadPicture(imgPath)
            } else {
                // 是本地图片,直接分享
                imgPath
            }
            // An empty string means either the download threw or "imagePath" was empty.
            if(bitmapImgPath.isNotEmpty()) {
                compressImage(bitmapImgPath, object : CompressListener {
                    override fun onSuccess(compressedPath: String) {
                        // The whole compressed image is decoded and used as the thumbnail, without
                        // the half-size scaling used by the other shares.
                        val thumbBmp = BitmapFactory.decodeFile(compressedPath)
                        val webpageObject = WXWebpageObject()
                        webpageObject.webpageUrl = ReactMapUtils.getMapStringValue(map, "url")
                        val msg = WXMediaMessage()
                        msg.mediaObject = webpageObject
                        msg.title = ReactMapUtils.getMapStringValue(map, "title")
                        msg.description = ReactMapUtils.getMapStringValue(map, "content")
                        msg.thumbData = bmpToByteArray(thumbBmp, true)
                        val req = SendMessageToWX.Req()
                        req.message = msg
                        req.transaction = buildTransaction("webpage")
                        req.scene = getScene(ReactMapUtils.getMapBoolValue(map, "share2Moments"))
                        wxApi.sendReq(req)
                    }

                    override fun onError(e: CompressException) {
                        emitEvent(1)
                    }
                })
            } else {
                // 没有可用的图片
                withContext(Dispatchers.Main) {
                    // emitEvent is switched to the main thread here, while the onError path above
                    // calls it from the compressor's callback thread.
                    emitEvent(1)
                }
            }
        }
    }

    /**
     * When no ReactHelperProtocol component is registered, the event is dropped without any error.
     */
    fun emitEvent(code: Int) {
        val protocol = ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName ?: "")
                as? ReactHelperProtocol
        if (protocol != null) {
            // This cast throws ClassCastException if the protocol supplies some other object type.
            val manager = protocol.reactInstanceManager as ReactInstanceManager
            RnHelper.emitEvent(
                manager,
                "wechatShareCallbackListener",
                code
            )
        }
    }

    /**
     * Returns whatever the SDK's handleIntent reports about whether it handled the intent.
     */
    fun wxhandleIntent(intent: Intent, iwxapiEventHandler: IWXAPIEventHandler): Boolean {
        return wxApi.handleIntent(intent, iwxapiEventHandler)
    }

    /**
     * 下载网络图片保存到本地
     */
    internal fun downloadPicture(imageUrl: String): String {
        // Saves the image in the app's external Pictures directory under a millisecond-clock name
        // ending in .jpg; any exception is printed and turned into "".
        return try {
            val url = URL(imageUrl)
            val inputStream = DataInputStream(url.openStream())
            val dir = ProxyPool.instance.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            dir?.mkdirs()
            val imgFile = File(dir, "${System.currentTimeMillis()}.jpg")
            // use closes both streams even when copyTo throws, and the copy buffer is 1024 bytes.
            inputStream.use { input ->
                FileOutputStream(imgFile).use { outputStream ->
                    input.copyTo(outputStream, 1024)
                }
            }
            imgFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * true selects the Moments timeline, and false selects a one-to-one chat session.
     */
    fun getScene(share2Moments:Boolean):Int {
        return if (share2Moments) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
    }

    /**
     * The component is looked up on every call, and the cast throws if no BiscuitProtocol is
     * registered.
     */
    private fun biscuit() =
        ComponentPool.instance.getComponent(BiscuitProtocol::class.java.canonicalName ?: "") as BiscuitProtocol

    /** Compresses the image at COMPRESS_RATE through the registered BiscuitProtocol component. */
    private fun compressImage(path: String, listener: CompressListener) {
        biscuit().compressImage(COMPRESS_RATE, path, listener)
    }

    /**
     * Every caller in this class passes needRecycle as true.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        return biscuit().bmpToByteArray(bmp, needRecycle)
    }
}
