/*
 * Tests Weibo sharing through both entry points: the native "share" event and SinaModule under
 * React Native, each checked by the intent the activity starts for a result and the answer sent
 * back. The lazy activity clears FileProvider's cache, builds the game activity, runs the helper's
 * init and waits for the SDK to finish on its own thread. Images are real 2x2 PNGs, so their bytes
 * can be compared after the SDK's copy, and a local HTTP server feeds the download path. Answers
 * travel as an _weibo_resp_errcode extra; in React Native mode they reach JS events and not
 * UnityPlayer.
 */
package com.dratetor.react.component

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Looper
import androidx.core.content.FileProvider
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.dratetor.router.utils.Params
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.WritableNativeMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.MultiImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sun.net.httpserver.HttpServer
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.zaltador.publish.PublishMainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SinaShareTest {
    /**
     * A real encoded PNG, 2x2 ARGB at quality 100, so decoding and byte checks work.
     */
    private val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    private val helper = SinaShareHelper.instance
    private val activity: Activity by lazy {
        // Cleared before the activity is built, so provider roots from an earlier test are not
        // reused.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        Robolectric.buildActivity(PublishMainActivity::class.java).setup().get().also {
            // The game's init at its start, which the Weibo SDK finishes on another thread
            helper.init(it, "2000000001")
            // Waits while the static boolean read by reflection is false: at most 500 polls of 20
            // ms, about 10 s, then goes on either way.
            for (i in 0 until 500) if (!ReflectionHelpers.getStaticField<Boolean>(Class.forName("com.sina.weibo.sdk.a"), "a")) Thread.sleep(20)
        }
    }

    /**
     * Writes the PNG under shots/ in the given dir, creating the folder first.
     */
    private fun image(dir: File?) = File(dir, "shots/pic.png").apply { parentFile!!.mkdirs(); writeBytes(png) }
    private fun sent() = shadowOf(activity).nextStartedActivityForResult
    /**
     * The single image of the multi-image extra; a share with more or fewer images fails here.
     */
    private fun Intent.image() = getParcelableExtra<MultiImageObject>("_weibo_message_multi_image")!!.imageList.single()
    private fun result(code: Int) = Intent().putExtra("_weibo_resp_errcode", code)

    @After
    fun nativeMode() = BaseSdkTools.getInstance().setRNSdkRunning(false)

    @Test
    fun nativeShareCopiesAnInnerImageAndReportsTheResult() {
        val image = image(activity.filesDir)
        ComponentEventHelper.eventHandler("share", Params(mapOf("platform" to "wb", "shareType" to "Image_Text", "title" to "T", "imagePath" to image.path)))
        val sent = sent()
        // An image in the private filesDir is copied to share.png behind the Weibo provider path,
        // so the share carries a content URI.
        assertEquals("content://org.zaltador.publish.weibo.share.provider/weibo_external_files/share.png", sent.intent.image().toString())
        // The URI opens through the resolver and gives the PNG's bytes back.
        assertTrue(png.contentEquals(activity.contentResolver.openInputStream(sent.intent.image())!!.readBytes()))
        // errcode 0 reaches the game as flag 100, tagged with wb.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, result(0))
        assertTrue(UnityPlayer.messages.last().contains("{\"platform\":\"wb\"}") && UnityPlayer.messages.last().contains("\"100\""))
    }

    @Test
    fun rnShareDownloadsThePictureAndCodesTheResults() {
        // Port 0 takes a free port; /p answers with the PNG's bytes.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/p") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
        server.start()
        BaseSdkTools.getInstance().setRNSdkRunning(true)
        activity
        val manager = (ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName!!) as ReactHelperProtocol)
            .getReactInstanceManager() as ReactInstanceManager
        val module = manager.currentReactContext.getNativeModule(SinaModule::class.java)!!.apply { init("2000000001") }
        // The remote imagePath is downloaded before the share can go, so the launch does not exist
        // right after this call.
        module.shareHtml(WritableNativeMap().apply { putString("title", "T"); putString("url", "u"); putString("imagePath", "http://127.0.0.1:${server.address.port}/p") })
        var sent = sent()
        // Polls up to 500 times, 20 ms apart, idling the main looper so the posted share can start
        // its activity.
        repeat(500) { if (sent == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); sent = sent() } }
        // Title and url are joined with two spaces into the text object.
        assertEquals("T  u", sent.intent.getParcelableExtra<TextObject>("_weibo_message_text")!!.text)
        assertTrue(sent.intent.getParcelableExtra<ImageObject>("_weibo_message_image")!!.imageData.isNotEmpty())
        val count = UnityPlayer.messages.size
        // Codes 0, 2 and 1 go in this order and must come out as 0, 1 and 2, so the module maps
        // them rather than passing them through.
        for (code in listOf(0, 2, 1)) shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, result(code))
        assertEquals(listOf("sinaShareCallbackListener", 0, "sinaShareCallbackListener", 1, "sinaShareCallbackListener", 2),
            manager.currentReactContext.emitted.takeLast(3).flatMap { it.toList() })
        // In React Native mode none of the answers reach the game.
        assertEquals(count, UnityPlayer.messages.size)

        // Drops the share launches so the next started activity is the link's.
        shadowOf(activity).clearNextStartedActivities()
        // Type 1 gives the userinfo URI and type 2 the detail URI, both with the id; type 3 starts
        // an activity without data.
        for ((type, data) in listOf("1" to "sinaweibo://userinfo?uid=7", "2" to "sinaweibo://detail?mblogid=7", "3" to null)) {
            module.doLinkToWeiboShare(WritableNativeMap().apply { putString("linkType", type); putString("linkId", "7") })
            assertEquals(data, shadowOf(activity).nextStartedActivity.dataString)
        }
        server.stop(0)
    }

    @Test
    fun externalImagesGoAsTheyAreAndOldAndroidGetsFileUris() {
        for (dir in listOf(activity.externalCacheDir, activity.getExternalFilesDir(null))) {
            helper.init(activity, "2000000001") // one share per SDK instance in five seconds
            // Both dirs lie outside filesDir, so the path goes as it is and the URI ends with its
            // own shots/pic.png.
            helper.shareImageText(WritableNativeMap().apply { putString("imagePath", image(dir).path) })
            assertTrue(sent().intent.image().toString().endsWith("/shots/pic.png"))
        }
        val inner = image(activity.filesDir)
        helper.init(activity, "2000000001")
        // SDK_INT is 23 for this one share and set to 35 again in finally, even if the share
        // throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        try { helper.shareImageText(WritableNativeMap().apply { putString("imagePath", inner.path) }) }
        finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35) }
        // On SDK 23 the inner image goes as a plain file URI instead of a provider copy.
        assertEquals(Uri.fromFile(inner), sent().intent.image())
    }
}
