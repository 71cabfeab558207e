package com.dratetor.react.component

import android.content.*
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.brivadex.share.newactivity.WxCallbackActivity
import com.dratetor.reactnative.ReactHelperComponent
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
import com.unity3d.player.UnityPlayer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.zaltador.publish.PublishMainActivity
import sdk.proxy.component.biscuit.*
import sdk.proxy.protocol.BiscuitProtocol

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WechatShareTest {
    class WxProvider : ContentProvider() {
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? { args = a; return null }
        override fun onCreate() = true
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        companion object { var args: Array<String>? = null }
    }

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun native() = BaseSdkTools.getInstance().setRNSdkRunning(false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun next(): Intent? {
        repeat(150) { idle(); shadowOf(app).nextStartedActivity?.let { return it }; Thread.sleep(20) }
        return null
    }

    private fun sent() = SendMessageToWX.Req(next()!!.extras)

    private fun share(platform: String, type: String, vararg fields: Pair<String, String>) =
        ComponentEventHelper.eventHandler("share", mapOf("platform" to platform, "shareType" to type, *fields))

    private fun answer(resp: BaseResp) {
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; bundle = Bundle().also(resp::toBundle)
        })
        Robolectric.buildActivity(WxCallbackActivity::class.java, next()!!.putExtra("wx_token_key", "com.tencent.mm.openapi.token")).setup()
    }

    private fun image(name: String, size: Int) = File(app.filesDir, name).also { f ->
        val bmp = Bitmap.createBitmap(IntArray(size * size) { (Math.random() * 0xFFFFFF).toInt() or (0xFF shl 24) }, size, size, Bitmap.Config.ARGB_8888)
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    @Test
    fun nativeSharesAndWeChatAnswersReachTheGame() {
        Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        share("wx", "Text", "title" to "T")
        val text = sent()
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene)
        assertEquals("T", (text.message.mediaObject as WXTextObject).text)
        for ((code, out) in listOf(0 to "\"100\"", -2 to "cancel", -1 to "\"fail")) {
            answer(SendMessageToWX.Resp().apply { errCode = code })
            assertTrue(UnityPlayer.messages.last(), UnityPlayer.messages.last().contains(out))
        }

        share("wx_f", "Image_Text", "imagePath" to "")
        assertNull(next())
        share("wx_f", "Image_Text", "imagePath" to image("a.png", 400))
        val img = sent()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, img.scene)
        assertTrue(img.message.mediaObject is WXImageObject && img.message.thumbData.size <= 25 * 1024)

        share("wx_f", "MicroApp", "ext" to """{"webpageUrl":"http://w","miniprogramType":"2","userName":"gh_1","path":"p",
            "withShareTicket":"1","title":"M","hdImagePath":"${image("m.png", 100)}"}""")
        val extras = next()!!.extras
        val mini = SendMessageToWX.Req(extras)
        val obj = WXMiniProgramObject().apply { unserialize(extras) }
        assertEquals(listOf(2, true, "gh_1", SendMessageToWX.Req.WXSceneSession), listOf(obj.miniprogramType, obj.withShareTicket, obj.userName, mini.scene))

        Robolectric.setupContentProvider(WxProvider::class.java, "com.tencent.mm.sdk.comm.provider")
        for ((given, type) in listOf("2" to "2", "5" to "0")) {
            share("wx", "LaunchMicroApp", "ext" to """{"miniProgramId":"gh_2","miniProgramType":"$given"}""")
            assertEquals(listOf("gh_2", type), WxProvider.args!!.run { listOf(get(1), get(3)) })
        }
    }

    @Test
    fun reactNativeSharesReportToJsAndLoginsBroadcast() {
        BaseSdkTools.getInstance().setRNSdkRunning(true)
        Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        val manager = (ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName!!) as ReactHelperComponent)
            .getReactInstanceManager() as ReactInstanceManager
        val module = manager.currentReactContext.getNativeModule(WechatModule::class.java)!!
        module.init("wx01", "s")
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val png = File(image("h.png", 64)).readBytes()
        server.createContext("/h.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { o -> o.write(png) } }
        server.start()
        try {
            module.shareHtml(WritableNativeMap().apply {
                putString("imagePath", "http://127.0.0.1:${server.address.port}/h.png"); putString("url", "http://u"); putBoolean("share2Moments", true)
            })
            val html = sent()
            assertEquals("http://u", (html.message.mediaObject as WXWebpageObject).webpageUrl)
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, html.scene)
        } finally {
            server.stop(0)
        }
        answer(SendMessageToWX.Resp().apply { errCode = 0 })
        assertEquals(listOf("wechatShareCallbackListener", 0), manager.currentReactContext.emitted.last().toList())

        module.shareImage(WritableNativeMap().apply { putString("imagePath", File(app.filesDir, "none.png").path) })
        repeat(100) { idle(); Thread.sleep(20) }
        assertEquals(listOf("wechatShareCallbackListener", 1), manager.currentReactContext.emitted.last().toList())

        answer(SendAuth.Resp().apply { errCode = 0; code = "c1" })
        val login = shadowOf(app).broadcastIntents.last()
        assertEquals(listOf("com.hwy.wx.broadcast.loginsuccess", "c1"), listOf(login.action, login.getStringExtra("code")))
        answer(SendAuth.Resp().apply { errCode = -2 })
        assertEquals("com.hwy.wx.broadcast.logincancel", shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun biscuitCompressesIntoTheCacheAndThumbnailsStayUnder24Kb() {
        val results = ArrayList<Any>()
        val listener = object : CompressListener {
            override fun onSuccess(compressedPath: String) { results.add(compressedPath) }
            override fun onError(e: CompressException) { results.add(e) }
        }
        val source = image("b.png", 300)
        for (path in listOf(source, File(app.filesDir, "none.png").path)) Biscuit.with(app).path(path).quality(30).listener(listener).build().asyncCompress()
        while (results.size < 2) { idle(); Thread.sleep(20) }
        val out = File(results.first { it is String } as String)
        assertEquals(File(app.cacheDir, "biscuit"), out.parentFile)
        assertTrue(out.length() < File(source).length() && BitmapFactory.decodeFile(out.path).width == 300)
        assertEquals(File(app.filesDir, "none.png").path, (results.first { it is CompressException } as CompressException).originalPath)

        val protocol = ComponentPool.instance.getComponent(BiscuitProtocol::class.java.canonicalName!!) as BiscuitProtocol
        fun jpeg(bmp: Bitmap, q: Int) = java.io.ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, q, it) }.toByteArray()
        val plain = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        assertArrayEquals(jpeg(plain, 100), protocol.bmpToByteArray(plain, false))
        val noisy = BitmapFactory.decodeFile(source)
        assertTrue(protocol.bmpToByteArray(noisy, false).size / 1024 <= 24)
        val huge = BitmapFactory.decodeFile(image("c.png", 900))
        assertArrayEquals(jpeg(huge, 1), protocol.bmpToByteArray(huge, true))
        assertTrue(huge.isRecycled)
    }
}
