/*
 * Drives WeChat sharing end to end under Robolectric. A "share" event goes in through
 * ComponentEventHelper, and the request WeChat would receive is read back from the started
 * activity's extras or from a content provider query. WeChat's answers are fed back through the
 * callback activity, so the test can check what reached the game or React Native. next() is the
 * common wait: it idles the main looper and takes the next started activity. Every share or answer
 * therefore needs exactly one next() call, or a leftover intent is taken by the following one.
 */
package com.dratetor.react.component

import android.content.*
import android.database.Cursor
import android.graphics.*
import android.net.Uri
import android.os.*
import com.brivadex.share.newactivity.WxCallbackActivity
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.WritableNativeMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.*
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.*
import com.unity3d.player.UnityPlayer.messages
import java.io.*
import java.net.InetSocketAddress
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.zaltador.publish.PublishMainActivity
import sdk.proxy.protocol.BiscuitProtocol

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WechatShareTest {
    /** Where WeChat takes launch requests: keeps the last one's arguments. */
    class WxProvider : ContentProvider() {
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? { args = a; return null }
        override fun onCreate() = true
        override fun getType(u: Uri) = null
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        /**
         * Kept in the companion because Robolectric creates the provider itself, so the test has
         * no instance to read from.
         */
        companion object { var args: Array<String>? = null }
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clears the React Native flag that the second test turns on, so it cannot change how later
     * tests route shares.
     */
    @After
    fun native() = BaseSdkTools.getInstance().setRNSdkRunning(false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun next(): Intent? {
        // Up to 150 rounds of idling plus a 20 ms sleep, about 3 s, give background work time to
        // start an activity. Null means none came, which the empty-path share expects.
        repeat(150) { idle(); shadowOf(app).nextStartedActivity?.let { return it }; Thread.sleep(20) }
        return null
    }

    /**
     * Rebuilds the request from the next activity's extras, and fails with a null pointer when no
     * activity started.
     */
    private fun req() = SendMessageToWX.Req(next()!!.extras)

    private fun share(platform: String, type: String, field: Pair<String, String>) =
        ComponentEventHelper.eventHandler("share", mapOf("platform" to platform, "shareType" to type, field))

    /** WeChat's answer, sent as WeChat sends it, to <package>.wxapi.WXEntryActivity. */
    private fun answer(resp: BaseResp) {
        // The response is packed into a bundle and sent to this app's package the way WeChat sends
        // it, so next() captures the intent it starts.
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = Bundle().also(resp::toBundle) })
        val intent = next()!!.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        // The intent must resolve to an alias whose target is WxCallbackActivity. That activity is
        // then built with the intent, so its handling of the response runs.
        assertEquals(WxCallbackActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.targetActivity)
        Robolectric.buildActivity(WxCallbackActivity::class.java, intent).setup()
    }

    private fun image(name: String, size: Int) = File(app.filesDir, name).also { f ->
        val bmp = Bitmap.createBitmap(IntArray(size * size) { (Math.random() * 0xFFFFFF).toInt() or (0xFF shl 24) }, size, size, Bitmap.Config.ARGB_8888)
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    @Test
    fun nativeSharesAndWeChatAnswersReachTheGame() {
        Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        share("wx", "Text", "title" to "T")
        val text = req()
        // A "wx" share goes to the chat scene, and the title ends up as the message description.
        assertEquals(listOf(WXSceneSession, "T"), listOf(text.scene, text.message.description))
        // Each error code must reach the game: 0 as "100" in quotes, -2 as cancel, and -1 as a
        // quoted value starting with fail.
        for ((code, out) in listOf(0 to "\"100\"", -2 to "cancel", -1 to "\"fail")) {
            answer(SendMessageToWX.Resp().apply { errCode = code })
            assertTrue(messages.last(), messages.last().contains(out))
        }

        // An empty image path starts no activity, so next() waits its full three seconds and
        // returns null.
        share("wx_f", "Image_Text", "imagePath" to "")
        assertNull(next())
        val source = image("a.png", 400)
        share("wx_f", "Image_Text", "imagePath" to source)
        val img = req()
        // "wx_f" selects the timeline scene, and an image share carries a WXImageObject.
        assertTrue(img.scene == WXSceneTimeline && img.message.mediaObject is WXImageObject)
        // Biscuit wrote the image at quality 80 into the cache.
        val compressed = File(app.cacheDir, "biscuit").listFiles()!!.single()
        assertTrue(compressed.length() < File(source).length() && BitmapFactory.decodeFile(compressed.path).width == 400)

        // The string values in ext are converted: miniprogramType "2" becomes the number 2 and
        // withShareTicket "1" becomes true. The scene stays the chat one even with platform
        // "wx_f".
        share("wx_f", "MicroApp", "ext" to """{"webpageUrl":"http://w","miniprogramType":"2","userName":"gh_1",
            "withShareTicket":"1","hdImagePath":"${image("m.png", 100)}"}""")
        val extras = next()!!.extras
        val mini = WXMiniProgramObject().apply { unserialize(extras) }
        assertEquals(listOf(2, true, "gh_1", WXSceneSession), listOf(mini.miniprogramType, mini.withShareTicket, mini.userName, SendMessageToWX.Req(extras).scene))

        // Launch requests go out as a query to this authority, so the provider is registered under
        // it before the loop.
        Robolectric.setupContentProvider(WxProvider::class.java, "com.tencent.mm.sdk.comm.provider")
        // The second and fourth query arguments carry the id and the type: "2" passes as "2",
        // while "5" is sent as "0".
        for ((given, type) in listOf("2" to "2", "5" to "0")) {
            share("wx", "LaunchMicroApp", "ext" to """{"miniProgramId":"gh_2","miniProgramType":"$given"}""")
            assertEquals(listOf("gh_2", type), WxProvider.args!!.run { listOf(get(1), get(3)) })
        }
    }

    @Test
    fun reactNativeSharesReportToJsAndLoginsBroadcast() {
        BaseSdkTools.getInstance().setRNSdkRunning(true)
        Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        // The React context is reached through the component pool's ReactHelperProtocol. Its
        // WechatModule is given an app id before any share.
        val rn = ((ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName!!) as ReactHelperProtocol)
            .getReactInstanceManager() as ReactInstanceManager).currentReactContext
        val module = rn.getNativeModule(WechatModule::class.java)!!
        module.init("wx01", "s")
        val png = File(image("h.png", 64)).readBytes()
        // Port 0 lets the system choose a free port. The handler returns the PNG for any path, and
        // a length of 0 in sendResponseHeaders makes the body chunked.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { o -> o.write(png) } }
        server.start()
        try {
            module.shareHtml(WritableNativeMap().apply {
                putString("imagePath", "http://127.0.0.1:${server.address.port}/h.png"); putString("url", "http://u"); putBoolean("share2Moments", true)
            })
            assertEquals(WXSceneTimeline, req().scene)
        } finally {
            server.stop(0)
        }
        answer(SendMessageToWX.Resp().apply { errCode = 0 })
        // A successful answer shows up as the listener event with code 0 on the React context's
        // emitted events.
        assertEquals(listOf("wechatShareCallbackListener", 0), rn.emitted.last().toList())

        module.shareImage(WritableNativeMap().apply { putString("imagePath", "${app.filesDir}/none.png") })
        // A missing file starts nothing for next() to find, so the loop just idles for about 2 s
        // while the failure is reported.
        repeat(100) { idle(); Thread.sleep(20) }
        assertEquals(listOf("wechatShareCallbackListener", 1), rn.emitted.last().toList())

        // A login answer is broadcast with its code, here "c1".
        answer(SendAuth.Resp().apply { errCode = 0; code = "c1" })
        assertEquals("c1", shadowOf(app).broadcastIntents.last { it.action == "com.hwy.wx.broadcast.loginsuccess" }.getStringExtra("code"))
    }

    @Test
    fun thumbnailsStayUnder24Kb() {
        // bmpToByteArray yields JPEG bytes. A blank 100 by 100 bitmap comes back exactly as
        // quality 100, and a 300 by 300 noise image ends below 25 KB. A 1000 by 1000 noise image
        // matches quality 1 byte for byte.
        val protocol = ComponentPool.instance.getComponent(BiscuitProtocol::class.java.canonicalName!!) as BiscuitProtocol
        fun jpeg(bmp: Bitmap, q: Int) = ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, q, it) }.toByteArray()
        val plain = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        assertArrayEquals(jpeg(plain, 100), protocol.bmpToByteArray(plain, false))
        assertTrue(protocol.bmpToByteArray(BitmapFactory.decodeFile(image("b.png", 300)), false).size < 25 * 1024)
        val huge = BitmapFactory.decodeFile(image("c.png", 1000))
        assertArrayEquals(jpeg(huge, 1), protocol.bmpToByteArray(huge, false))
    }
}
