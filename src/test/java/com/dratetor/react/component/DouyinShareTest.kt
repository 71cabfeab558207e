/*
 * Checks the share event for the short-video app end to end. share() posts the event, sent() reads
 * the request intent the SDK started, and answer() plays the app's reply through
 * TikTokCallbackActivity. The results return to the game as UnityPlayer messages or, while React
 * Native runs, as emitted JS events. The ext string carries hashtags separated by "|", then
 * backtick-separated flags for media mode and the publish page.
 */
package com.dratetor.react.component

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.core.content.FileProvider
import com.brivadex.share.callbackact.TikTokCallbackActivity
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share.Request.*
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.WritableNativeMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.unity3d.player.UnityPlayer.messages
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.zaltador.publish.PublishMainActivity

@RunWith(RobolectricTestRunner::class)
class DouyinShareTest {
    private val app = RuntimeEnvironment.getApplication()

    /** FileProvider keeps each authority's roots statically, and every test has its own data folder. */
    @Before
    fun start() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Installs the target package that the share request is addressed to.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.ss.android.ugc.aweme" })
    }

    /**
     * BaseSdkTools is a singleton, so the React Native flag one test sets is cleared after each
     * test.
     */
    @After
    fun native() = BaseSdkTools.getInstance().setRNSdkRunning(false)

    /**
     * Creates a file holding its own name and returns its path.
     */
    private fun file(name: String) = File(app.filesDir, name).apply { writeText(name) }.path

    /**
     * The default path joins a real file and a missing one, and the request is expected to list
     * only the real one.
     */
    private fun share(type: String, ext: String, path: String = file("a.png") + "|" + app.filesDir + "/none.png") =
        ComponentEventHelper.eventHandler("share", mapOf("platform" to "tiktok", "shareType" to type, "imagePath" to path, "ext" to ext))

    /**
     * Runs the main looper so the SDK has started its activity, then returns that intent's extras.
     */
    private fun sent() = shadowOf(Looper.getMainLooper()).idle().let { shadowOf(app).nextStartedActivity.extras!! }

    /** The Douyin app's answer, sent where the request said. */
    private fun answer(type: Int, code: Int?) = Robolectric.buildActivity(TikTokCallbackActivity::class.java,
        Intent().also { if (code != null) it.putExtra(BaseResp.KEY_TYPE, type).putExtra(BaseResp.KEY_ERROR_CODE, code) }).setup().get()

    @Test
    fun nativeShareReachesDouyinAndItsAnswerTheGame() {
        Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        share("Image", "t1|t2`2`1")
        val req = sent()
        assertEquals(listOf("douyinclientkey", listOf("t1", "t2"), true), listOf(req.getString(KEY_CLIENT_KEY), req.getStringArrayList(KEY_HASHTAGS), req.getBoolean(KEY_SHARE_TO_PUBLISH)))
        val images = req.getStringArrayList(KEY_IMAGE_PATHS)!!
        // Files are passed as content URIs under the app's FileProvider authority, not as paths.
        assertTrue(images.size == 1 && images[0].startsWith("content://${app.packageName}.douyin.share.provider/"))
        // The caller entry names an alias that resolves to TikTokCallbackActivity.
        assertEquals(TikTokCallbackActivity::class.java.name,
            app.packageManager.resolveActivity(Intent().setClassName(app, req.getString(KEY_CALLER_ENTRY)!!), 0)!!.activityInfo.targetActivity)

        for ((code, out) in listOf(0 to "\"100\"", -2 to "cancel", -1 to "\"fail")) {
            // Code 0 reports 100, -2 reports cancel and -1 reports fail, and each reply activity
            // finishes itself.
            assertTrue(answer(4, code).isFinishing && messages.last().contains(out))
        }
        val count = messages.size
        // A type 2 reply finishes but adds no message.
        assertTrue(answer(2, 0).isFinishing && messages.size == count)
        // A null code builds the reply without type and error code extras, and it still reports
        // fail.
        answer(4, null)
        assertTrue(messages.size == count + 1 && messages.last().contains("\"fail"))
    }

    @Test
    fun albumModeVideoAndPublishPageRules() {
        Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        share("Image", "t`1`0")
        val asVideo = sent()
        // A middle flag of 1 sends the image as a video, and a last flag of 0 turns the publish
        // page off.
        assertEquals(listOf(1, false, false), listOf(asVideo.getStringArrayList(KEY_VIDEO_PATHS)!!.size, asVideo.containsKey(KEY_IMAGE_PATHS), asVideo.getBoolean(KEY_SHARE_TO_PUBLISH)))
        share("Video", "t`0`1", file("v.mp4"))
        val video = sent()
        assertTrue(video.getStringArrayList(KEY_VIDEO_PATHS)!!.size == 1 && video.getBoolean(KEY_SHARE_TO_PUBLISH))
        // An ext holding only a topic shares with that topic and the defaults.
        share("Image", "t")
        assertEquals(listOf("t"), sent().getStringArrayList(KEY_HASHTAGS))
    }

    @Test
    fun reactNativeShareReportsToJs() {
        BaseSdkTools.getInstance().setRNSdkRunning(true)
        Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        val rn = ((ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName!!) as ReactHelperProtocol)
            .getReactInstanceManager() as ReactInstanceManager).currentReactContext
        val module = rn.getNativeModule(DouyinModule::class.java)!!
        // The client key is the text before the backtick.
        module.init("rnkey`x")
        module.shareVideo(WritableNativeMap().apply { putString("imagePath", file("v.mp4")); putString("topic", "a|b") })
        assertEquals("rnkey", sent().getString(KEY_CLIENT_KEY))
        answer(4, -2)
        // A cancelled share reaches JS as 2 on douyinShareCallbackListener.
        assertEquals(listOf("douyinShareCallbackListener", 2), rn.emitted.last().toList())
    }
}
