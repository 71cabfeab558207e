/*
 * Drives QQ sharing end to end under Robolectric: the native path goes through the "share" event,
 * the React Native path through QQModule, and each test checks the intent started for a result and
 * what its answer produces. The activity is built lazily, so the first touch fixes the order:
 * native tests build it at once, while the React Native test sets the running flag before building
 * it. State shared across calls lives in statics (UnityPlayer.messages, FileProvider's cache,
 * BaseSdkTools' flag), and the @After method resets the flag so React Native mode never leaks into
 * the next test.
 */
package com.dratetor.react.component

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.dratetor.router.utils.Params
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.jalvivel.foundation.tools.BaseSdkTools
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QQShareTest {
    private val activity by lazy {
        // Runs inside lazy, so the cache is cleared right before this test builds its activity;
        // JUnit makes a new test instance for every test, so this happens once per test.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear() // roots of an earlier test
        Robolectric.buildActivity(PublishMainActivity::class.java).setup().get()
    }
    private val image by lazy { File(activity.filesDir, "pic.png").apply { writeText("png") } }

    /**
     * Wraps the pairs into Params and fires the "share" event as the game does; sent() then reads
     * the launch it caused.
     */
    private fun share(vararg fields: Pair<String, Any>) = ComponentEventHelper.eventHandler("share", Params(mapOf(*fields)))
    /**
     * Pops the next activity started for a result, so every call consumes one launch.
     */
    private fun sent() = shadowOf(activity).nextStartedActivityForResult
    /**
     * Opens the URI string through the content resolver and reads it back, so the test checks the
     * bytes QQ could read rather than the path; the test image holds "png".
     */
    private fun read(uri: String) = String(activity.contentResolver.openInputStream(Uri.parse(uri))!!.readBytes())

    @After
    fun nativeMode() = BaseSdkTools.getInstance().setRNSdkRunning(false)

    @Test
    fun nativeShareGoesToQQAndItsResultToTheGame() {
        // Touching the lazy property builds the activity before the event fires.
        activity
        share("platform" to "qq", "shareType" to "Text", "title" to "T", "content" to "C")
        val sent = sent()
        val extras = sent.intent.extras!!
        // Request code and package come first, then the extras in this order; summary carries the
        // content "C", and cflag is 2 for the plain qq platform.
        assertEquals(listOf(10103, "com.tencent.mobileqq", "1100000001", "T", "C", "Publish", "http://static.example/style/img/logo.png", 2),
            listOf(sent.requestCode, sent.intent.`package`) + listOf("appid", "title", "summary", "appName", "imageUrl", "cflag").map { extras.get(it) })
        // A response with ret 0 must reach the game as flag 100, tagged with the qq platform.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, Intent().putExtra("key_response", "{\"ret\":0}"))
        assertTrue(UnityPlayer.messages.last().contains("{\"platform\":\"qq\"}") && UnityPlayer.messages.last().contains("\"100\""))
    }

    @Test
    fun rnShareToQzoneSendsTheCopiedImageAndCodesTheResults() {
        // Set before the activity is first touched on the next line, so it is built in React
        // Native mode.
        BaseSdkTools.getInstance().setRNSdkRunning(true)
        activity
        val manager = (ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName!!) as ReactHelperProtocol)
            .getReactInstanceManager() as ReactInstanceManager
        val module = manager.currentReactContext.getNativeModule(QQModule::class.java)!!.apply { init("1100000001") }
        val map = WritableNativeMap().apply { putString("imagePath", image.path); putBoolean("share2Zone", true) }
        // Three answers in turn: OK without an error code, OK with error code -5, and a cancel
        // with no data; each share is answered before the next one goes out.
        for ((code, data) in listOf(Activity.RESULT_OK to Intent(), Activity.RESULT_OK to Intent().putExtra("key_error_code", -5),
                Activity.RESULT_CANCELED to null)) {
            module.shareImage(map)
            val sent = sent()
            // Every Qzone share uses request code 10104 and req_type 3, and its single image URI
            // reads back "png", so the file's bytes are reachable through it.
            assertEquals(listOf(10104, 3, "png"), listOf(sent.requestCode, sent.intent.getIntExtra("req_type", 0), read(sent.intent.getStringArrayListExtra("imageUrl")!!.single())))
            shadowOf(activity).receiveResult(sent.intent, code, data)
        }
        // The last three events emitted to JS, flattened into name and code pairs: the three
        // answers above map to 0, 1 and 2 in the order they were sent.
        assertEquals(listOf("qqShareCallbackListener", 0, "qqShareCallbackListener", 1, "qqShareCallbackListener", 2),
            manager.currentReactContext.emitted.takeLast(3).flatMap { it.toList() })
    }

    @Test
    fun zoneAndFriendRulesAndIgnoredResults() {
        activity
        // qq_f with Image_Text puts the app name in title and the given title in summary, keeps
        // the remote imagePath as imageUrl and sets cflag 1.
        share("platform" to "qq_f", "shareType" to "Image_Text", "title" to "T", "imagePath" to "http://127.0.0.1/p.png")
        var extras = sent().intent.extras!!
        assertEquals(listOf("Publish", "T", "http://127.0.0.1/p.png", 1), listOf("title", "summary", "imageUrl", "cflag").map { extras.get(it) })

        share("platform" to "qq", "shareType" to "Image", "imagePath" to image.path)
        val sent = sent()
        extras = sent.intent.extras!!
        // A plain qq Image share uses req_type 5 and cflag 2, and its local file goes as
        // imageLocalUrl.
        assertEquals(listOf(5, 2), listOf(extras.getInt("req_type"), extras.getInt("cflag")))
        assertEquals("png", read(extras.getString("imageLocalUrl")!!))

        // Results of other requests do not reach the QQ listener.
        val count = UnityPlayer.messages.size
        // A result for an unrelated request code is delivered and must add no message for the
        // game.
        activity.startActivityForResult(Intent("other"), 12345)
        shadowOf(activity).receiveResult(Intent("other"), Activity.RESULT_OK, Intent())
        assertEquals(count, UnityPlayer.messages.size)
        // A cancel for the QQ request itself is reported with msg cancel.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null)
        assertTrue(UnityPlayer.messages.last().contains("\"msg\":\"cancel\""))

        // A tencent.tmgp package gives the SDK no provider authority, so QQ gets the plain path.
        val tmgp = ReactApplicationContext(object : ContextWrapper(activity) { override fun getPackageName() = "com.tencent.tmgp.a" })
        // The wrapper changes only the package name, so the module sees that package while using
        // the activity's directories.
        tmgp.setCurrentActivity(activity)
        QQModule(tmgp).apply { init("1100000001") }.shareImage(WritableNativeMap().apply { putString("imagePath", image.path) })
        // The path lies under the external Images directory rather than filesDir, so the image is
        // written there before it goes to QQ.
        assertTrue(sent().intent.getStringExtra("imageLocalUrl")!!.startsWith(activity.getExternalFilesDir("Images")!!.path))
    }
}
