/*
 * Sends share requests from a React ReadableMap to the Weibo SDK and reports the results back.
 * init stores the activity and creates and registers the IWBAPI client. Each share method then
 * reads string fields from the map, builds a WeiboMultiMessage and passes it to that client with
 * the stored activity. Local files become content URIs through WeiboShareProvider on Android N and
 * later, and file URIs below that. The host must pass the returning Intent to doResultIntent,
 * which routes the outcome to the callback methods here; these either emit a code to React or call
 * the registered native callback.
 */
package com.dratetor.react.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReadableMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.dratetor.reactnative.ReactMapUtils
import com.dratetor.reactnative.RnHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.pool.ProxyPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.MultiImageObject
import com.sina.weibo.sdk.api.SuperGroupObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SinaShareHelper : WbShareCallback {

  companion object {
    private const val REDIRECT_URL = "https://api.weibo.com/oauth2/default.html"
    private const val SCOPE =
      "email,direct_messages_read,direct_messages_write," +
        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
        "follow_app_official_microblog," + "invitation_write"

    /**
     * Created on first access and shared by every caller, so each later init replaces both the
     * stored activity and the client.
     */
    val instance: SinaShareHelper by lazy { SinaShareHelper() }
  }

  /**
   * Null until init runs; sharing goes through a safe call on it, so without a client no message
   * is sent.
   */
  internal var mWBAPI: IWBAPI? = null
  internal var mActivity: Activity? = null
  /**
   * Used only when the RN SDK is not running; each registerNativeCallback call replaces it.
   */
  private var nativeCallback: SinaShareComponent.WbNativeCallback? = null

  fun init(activity: Activity, appId: String) {
    mActivity = activity

    // 初始化 WB 客户端
    mWBAPI = WBAPIFactory.createWBAPI(activity)
    // Binds the client to this activity with the given app id, the fixed redirect URL and the
    // scope list.
    mWBAPI?.registerApp(
      activity, AuthInfo(
        activity,
        appId,
        REDIRECT_URL,
        SCOPE
      )
    )
    Debugger.info("wb sdk init...")
  }

  // 仅分享图片
  fun shareImage(map: ReadableMap) {
    val textObj = TextObject()
    val title = ReactMapUtils.getMapStringValue(map, "title")
    textObj.text = title


    val image = ImageObject()

    val imgpath = ReactMapUtils.getMapStringValue(map, "imagePath")

    // decodeFile returns null when the path cannot be decoded, and that result is set on the
    // ImageObject unchanged.
    val bmp = BitmapFactory.decodeFile(imgpath)
    image.setImageData(bmp)

    val weiboMessage = WeiboMultiMessage()
    weiboMessage.imageObject = image
    weiboMessage.textObject = textObj

    mWBAPI?.shareMessage(mActivity, weiboMessage, false)

  }

  //如果path是传进来的文件路径
  fun isExternalStorageFile(context: Context, file: File): Boolean {
    // A plain prefix test on absolute paths: a file under the app's external cache dir or external
    // files dir counts as external, and anything else, such as internal storage, does not.
    return (file.absolutePath.startsWith(context.externalCacheDir?.absolutePath ?: "") ||
      file.absolutePath.startsWith(context.getExternalFilesDir(null)?.absolutePath ?: ""))
  }

  // 分享图片+文字
  fun shareImageText(map: ReadableMap) {
    val multiImageObject = MultiImageObject()
    val uris = ArrayList<Uri>()

    val initialFile = File(ReactMapUtils.getMapStringValue(map, "imagePath"))
    Debugger.info("imgpath$initialFile")
    // Files outside those directories are first copied to share.png in the external files dir, so
    // the URI built below refers to a file there; each such share overwrites that same file.
    val file = if (!isExternalStorageFile(mActivity!!, initialFile)) {
      Debugger.info("内部存储")
      val dirPath = mActivity!!.getExternalFilesDir("")!!.path
      val targetFile = File("$dirPath/share.png")
      Debugger.info("targetFile file$targetFile")
      // java.nio.file.Files exists only from API 26, so older devices copy through FileChannel
      // instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        moveNio(initialFile, targetFile)
      }else {
        moveOio(initialFile, targetFile)
      }

      targetFile
    } else {
      initialFile
    }

    Debugger.info("final file$file")
    // getFileUri returns null for a missing file, and the !! then throws. Below N the URI is built
    // from the imagePath value, not from the copied file.
    if (checkAndroidNotBelowN()) {
      val uri = getFileUri(mActivity!!, file)
      Debugger.info("uri$uri")
      uris.add(uri!!)
    } else {
      val imgpath = ReactMapUtils.getMapStringValue(map, "imagePath")
      uris.add(Uri.fromFile(File(imgpath)))
    }
    multiImageObject.imageList = uris

    val textObj = TextObject()
    val title = ReactMapUtils.getMapStringValue(map, "title")
    textObj.text = title

    val weiboMessage = WeiboMultiMessage()
    weiboMessage.multiImageObject = multiImageObject
    weiboMessage.textObject = textObj

    mWBAPI?.shareMessage(mActivity, weiboMessage, false)
  }

  private fun moveNio(initialFile: File, targetFile: File) {
    Files.copy(initialFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile()
  }

  private fun moveOio(initialFile: File, targetFile: File) {
    // Copies the whole source, from offset 0 to its current size, in a single transferFrom; use
    // closes both channels even if the copy throws.
    FileInputStream(initialFile).channel.use { source ->
      FileOutputStream(targetFile).channel.use { destination ->
        destination.transferFrom(source, 0, source.size())
      }
    }
  }

  /**
   * Function to delete the contents of a folder, keeping the folder itself
   *
   * @param folder Folder whose contents are deleted
   * @return always true
   */
  private fun deleteFolderContents(folder: File): Boolean {
    // Go over all the files and directories within
    if (folder.isDirectory) {
      // listFiles returns null if the path cannot be read. In that case nothing is deleted, and
      // subdirectories are emptied but kept.
      val files = folder.listFiles()
      if (files != null) {
        for (file in files) {
          if (file.isDirectory) {
            deleteFolderContents(file) // recursively delete the sub folder content
          } else {
            // delete the file within.
            file.delete()
          }
        }
      }
    }

    return true
  }

  fun shareHtml(map: ReadableMap) {
    // The download blocks on network I/O, so it runs on the IO dispatcher, and the message is then
    // built and sent on Main.
    GlobalScope.launch(Dispatchers.IO) {
      val imgpath = ReactMapUtils.getMapStringValue(map, "imagePath")
      val localPath = downloadPicture(imgpath)

      withContext(Dispatchers.Main) {

        val image = ImageObject()
        // localPath is whatever downloadPicture returned, including its value on failure.
        image.setImageData(BitmapFactory.decodeFile(localPath))

        val textObj = TextObject()
        // Joins title and url with two spaces; for example, title "Hi" and url "u" give "Hi  u".
        val title = ReactMapUtils.getMapStringValue(map, "title") + "  " + ReactMapUtils.getMapStringValue(map, "url")
        textObj.text = title

        val weiboMessage = WeiboMultiMessage()
        weiboMessage.imageObject = image
        weiboMessage.textObject = textObj
        mWBAPI?.shareMessage(mActivity, weiboMessage, false)
      }
    }
  }

  // 分享视频
  fun shareVideo(map: ReadableMap) {
    val textObj = TextObject()
    val title = ReactMapUtils.getMapStringValue(map, "title") + "  " + ReactMapUtils.getMapStringValue(map, "url")
    textObj.text = title

    // The imagePath entry supplies the file that becomes the message's videoPath.
    val imgpath = ReactMapUtils.getMapStringValue(map, "imagePath")
    val videosourceObject = VideoSourceObject()
    if (checkAndroidNotBelowN()) {
      val uri = getFileUri(mActivity!!, File(imgpath))
      videosourceObject.videoPath = uri
    } else {
      videosourceObject.videoPath = Uri.fromFile(File(imgpath))
    }
    val weiboMessage = WeiboMultiMessage()
    weiboMessage.videoSourceObject = videosourceObject
    weiboMessage.textObject = textObj

    mWBAPI?.shareMessage(mActivity, weiboMessage, false)
  }

  // 分享超话
  fun shareSuperGroup(map: ReadableMap) {
    val weiboMessage = WeiboMultiMessage()

    val textObj = TextObject()
    val text = ReactMapUtils.getMapStringValue(map, "text")
    textObj.text = text

    weiboMessage.textObject = textObj

    // The three strings are copied unchanged; this message carries text and the super group but no
    // image.
    val superGroupObject = SuperGroupObject()
    val sgNameText = ReactMapUtils.getMapStringValue(map, "sgName")
    val secNameText = ReactMapUtils.getMapStringValue(map, "secName")
    val sgExtParam = ReactMapUtils.getMapStringValue(map, "sgExtParam")
    superGroupObject.sgName = sgNameText
    superGroupObject.secName = secNameText
    superGroupObject.sgExtParam = sgExtParam

    weiboMessage.superGroupObject = superGroupObject

    mWBAPI?.shareMessage(mActivity, weiboMessage, false)
  }

  // 分享链接
  fun doLinkToWeiboShare(map: ReadableMap) {
    val linkType = ReactMapUtils.getMapStringValue(map, "linkType")
    val linkId = ReactMapUtils.getMapStringValue(map, "linkId")
    val intent = Intent()
    intent.action = Intent.ACTION_VIEW
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    // Only linkType "1" (user page by uid) and "2" (post by mblogid) set data. Any other value
    // starts a bare ACTION_VIEW intent. If no installed app handles the intent, startActivity
    // throws ActivityNotFoundException.
    when (linkType) {
      // 个人主页
      "1" -> intent.data =
        Uri.parse("sinaweibo://userinfo?uid=$linkId")// 启动微博官方用户信息页uid

      //微博详情
      "2" -> intent.data =
        Uri.parse("sinaweibo://detail?mblogid=$linkId")// 启动微博客户端具体微博页
    }
    Debugger.debug("doLinkToWeiboShare|$intent")
    mActivity?.startActivity(intent)
  }

  /**
   * Streams the URL into a file under the external Pictures dir, named by the current time in
   * milliseconds plus .jpg, and returns its absolute path. On any exception it prints the stack
   * trace and returns an empty string. URL.openStream does network I/O, so this must not run on
   * the main thread.
   */
  internal fun downloadPicture(imageUrl: String): String {
    val url: URL

    try {
      url = URL(imageUrl)
      val dataInputStream = DataInputStream(url.openStream())
      val picturesDir = ProxyPool.instance.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
      picturesDir?.mkdirs()
      val imageFile = File(picturesDir, System.currentTimeMillis().toString() + ".jpg")
      // use closes both the network stream and the file; 1024 is the copy buffer size in bytes.
      dataInputStream.use { input ->
        FileOutputStream(imageFile).use { output ->
          input.copyTo(output, 1024)
        }
      }

      return imageFile.absolutePath

    } catch (e: Exception) {
      e.printStackTrace()
    }

    return ""
  }

  /**
   * Passes this helper as the WbShareCallback, so the result of a share reaches onComplete,
   * onError or onCancel below.
   */
  fun doResultIntent(intent: Intent) {
    // 分享回调
    mWBAPI?.doResultIntent(intent, this)
  }

  // 处理分享响应
  private fun emitEvent(code: Int) {
    // Looks up the React helper by its protocol's canonical name. If none is found or it is not a
    // ReactHelperProtocol, the event is dropped.
    val component =
      ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName ?: "")
    val reactHelper = component as? ReactHelperProtocol
    reactHelper?.let {
      // Listeners on "sinaShareCallbackListener" receive 0 for success, 1 for error and 2 for
      // cancel. The cast throws if the instance manager is of another type.
      RnHelper.emitEvent(
        it.getReactInstanceManager() as ReactInstanceManager, "sinaShareCallbackListener", code
      )
    }
  }

  fun registerNativeCallback(wbNativeCallback: SinaShareComponent.WbNativeCallback) {
    nativeCallback = wbNativeCallback
  }

  //WB原生回调实现
  override fun onComplete() {
    // When the RN SDK runs, only React is told; otherwise only the native callback is called, and
    // only if one is registered.
    if (BaseSdkTools.getInstance().isRNSdkRunning) {
      emitEvent(0)
    } else {
      nativeCallback?.success("share success")
    }
  }

  override fun onError(uiError: UiError) {
    if (BaseSdkTools.getInstance().isRNSdkRunning) {
      emitEvent(1)
    } else {
      // The native path receives the SDK's UiError itself, while React gets only code 1.
      nativeCallback?.fail(uiError)
    }
  }

  override fun onCancel() {
    if (BaseSdkTools.getInstance().isRNSdkRunning) {
      emitEvent(2)
    } else {
      nativeCallback?.cancel()
    }
  }

  /**
   * 添加版本检测，7.0以下不需要FileProvider
   * @return Boolean
   */
  private fun checkAndroidNotBelowN(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
  }

  /**
   * 生成一个唯一的 Uri 给 Intent。通过 FileProvider 机制获取 Uri，本质也是 content://authority/路径
   *
   * @param activity
   * @param file  要生成 uri 的目标文件
   */
  fun getFileUri(activity: Activity, file: File?): Uri? {
    // A null or missing file yields null instead of a URI, and callers must handle that.
    if (file == null || !file.exists()) {
      Debugger.info("file not exist")
      return null
    }

    // For example, package com.example.app gives the authority
    // com.example.app.weibo.share.provider.
    val authority = activity.packageName + ".weibo.share.provider"
    Debugger.debug("authority|$authority")
    return WeiboShareProvider.getUriForFile(activity, authority, file)
  }
}
