package com.dratetor.react.component

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.brivadex.share.callbackact.TikTokCallbackActivity
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share.Request.*
import com.dratetor.reactnative.ReactHelperComponent
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.WritableNativeMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.unity3d.player.UnityPlayer
import java.io.File
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.zaltador.publish.PublishMainActivity

@RunWith(RobolectricTestRunner::class)
class DouyinShareTest {
    private val app = RuntimeEnvironment.getApplication()
    private val douyin = "com.ss.android.ugc.aweme"

    /** FileProvider keeps each authority's roots statically; every test has its own data folder. */
    @Before
    fun freshRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    @After
    fun native() = BaseSdkTools.getInstance().setRNSdkRunning(false)

    private fun start(): Activity {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = douyin })
        return Robolectric.buildActivity(PublishMainActivity::class.java).setup().get()
    }

    private fun file(name: String) = File(app.filesDir, name).apply { writeText(name) }.path

    private fun share(type: String, ext: String, path: String = file("a.png") + "|" + File(app.filesDir, "none.png").path) {
        ComponentEventHelper.eventHandler("share", mapOf("platform" to "tiktok", "shareType" to type, "title" to "T", "imagePath" to path, "ext" to ext))
    }

    private fun sent() = shadowOf(Looper.getMainLooper()).idle().let { shadowOf(app).nextStartedActivity }

    /** The Douyin app's answer, as it sends it to the caller's entry. */
    private fun answer(type: Int, code: Int?): Activity {
        val intent = Intent().setClassName(app, app.packageName + ".douyinapi.DouYinEntryActivity")
        if (code != null) intent.putExtra(BaseResp.KEY_TYPE, type).putExtra(BaseResp.KEY_ERROR_CODE, code)
        return Robolectric.buildActivity(TikTokCallbackActivity::class.java, intent).setup().get()
    }

    @Test
    fun nativeShareReachesDouyinAndItsAnswerTheGame() {
        start()
        share("Image", "t1|t2`2`1")
        val req = sent()
        assertEquals(douyin, req.`package`)
        val extras = req.extras!!
        assertEquals("douyinclientkey", extras.getString(KEY_CLIENT_KEY))
        assertEquals(listOf("t1", "t2"), extras.getStringArrayList(KEY_HASHTAGS))
        assertTrue(extras.getBoolean(KEY_SHARE_TO_PUBLISH))
        val images = extras.getStringArrayList(KEY_IMAGE_PATHS)!!
        assertEquals(1, images.size)
        assertTrue(images[0].startsWith("content://${app.packageName}.douyin.share.provider/"))
        assertEquals(TikTokCallbackActivity::class.java.name,
            app.packageManager.resolveActivity(Intent().setClassName(app, extras.getString(KEY_CALLER_ENTRY)!!), 0)!!.activityInfo.targetActivity)

        for ((code, out) in listOf(0 to "\"100\"", -2 to "cancel", -1 to "\"fail")) {
            assertTrue(answer(4, code).isFinishing)
            assertTrue(UnityPlayer.messages.last(), UnityPlayer.messages.last().contains(out))
        }
        val count = UnityPlayer.messages.size
        assertTrue(answer(2, 0).isFinishing)
        assertEquals(count, UnityPlayer.messages.size)
        answer(4, null)
        assertTrue(UnityPlayer.messages.size == count + 1 && UnityPlayer.messages.last().contains("\"fail"))
    }

    @Test
    fun albumModeVideoAndPublishPageRules() {
        start()
        share("Image", "t`1`0")
        val asVideo = sent().extras!!
        assertEquals(1, asVideo.getStringArrayList(KEY_VIDEO_PATHS)!!.size)
        assertNull(asVideo.getStringArrayList(KEY_IMAGE_PATHS))
        assertFalse(asVideo.getBoolean(KEY_SHARE_TO_PUBLISH))

        share("Video", "t`0`1", file("v.mp4"))
        val video = sent().extras!!
        assertEquals(1, video.getStringArrayList(KEY_VIDEO_PATHS)!!.size)
        assertTrue(video.getBoolean(KEY_SHARE_TO_PUBLISH))

        val count = UnityPlayer.messages.size
        share("Text", "")
        assertTrue(UnityPlayer.messages.size == count + 1 && UnityPlayer.messages.last().contains("\"fail"))
    }

    @Test
    fun reactNativeShareReportsToJs() {
        BaseSdkTools.getInstance().setRNSdkRunning(true)
        start()
        val manager = (ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName!!) as ReactHelperComponent)
            .getReactInstanceManager() as ReactInstanceManager
        val module = manager.currentReactContext.getNativeModule(DouyinModule::class.java)!!
        module.init("rnkey`x")
        module.shareVideo(WritableNativeMap().apply { putString("imagePath", file("v.mp4")); putString("topic", "a|b") })
        val extras = sent().extras!!
        assertEquals("rnkey", extras.getString(KEY_CLIENT_KEY))
        assertEquals(listOf("a", "b"), extras.getStringArrayList(KEY_HASHTAGS))
        answer(4, -2)
        assertEquals(listOf("douyinShareCallbackListener", 2), manager.currentReactContext.emitted.last().toList())
    }
}
