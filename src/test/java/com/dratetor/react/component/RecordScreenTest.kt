/*
 * Holds the helpers the recording tests share to drive the game and read its answers, and tests
 * the screen recorder from consent to stop, its failures and its cleanup. Events go in through
 * ComponentEventHelper; answers come back as SDKCallback|OnSDKEvent| messages on UnityPlayer,
 * which gameEvent polls while idling the main looper. consent supplies the capture screen's answer
 * and then creates and starts RecordScreenService itself, because Robolectric only records a
 * service start. Shadow subclasses of MediaRecorder make prepare, start or stop throw, so the
 * failure paths can be checked for what they release.
 */
package com.dratetor.react.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.media.MediaRecorder
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dratetor.react.component.impl.FileUtils
import com.dratetor.react.component.impl.RecordConfig
import com.dratetor.react.component.impl.RecordScreenService
import com.dratetor.react.component.impl.RecordScreenTool
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.facebook.react.ReactInstanceManager
import com.unity3d.player.UnityPlayer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaRecorder
import org.zaltador.publish.PublishMainActivity
import org.zaltador.publish.R
import java.io.File
import java.io.RandomAccessFile

/**
 * Takes the same lock as the copy in gameEvent, so clearing never runs in the middle of that copy.
 */
fun clearGame() = synchronized(UnityPlayer::class.java) { UnityPlayer.messages.clear() }

/** The game's latest answer to the event, waited for while the main looper runs. */
fun gameEvent(event: String): JSONObject {
    // Polls for up to 60 s, idling the main looper and checking every 20 ms, so work posted from
    // other threads lands between polls.
    val end = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // Copies the list under the lock, keeps SDK event messages, parses the JSON after the
        // prefix and returns the newest answer for this event; older answers stay unless the
        // caller cleared them first.
        synchronized(UnityPlayer::class.java) { UnityPlayer.messages.toList() }.filter { it.startsWith("SDKCallback|OnSDKEvent|") }
            .map { JSON.parseObject(it.substringAfter("OnSDKEvent|")) }.lastOrNull { it.getString("event") == event }?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("the game got no $event")
}

fun send(event: String, params: Any? = null): JSONObject {
    // Clearing first means the answer found is the one this event produced.
    clearGame()
    ComponentEventHelper.eventHandler(event, params)
    return gameEvent(event)
}

/** The game's activity, after React Native's RecordScreenModule.init. */
fun startGame(): Activity {
    val activity = Robolectric.buildActivity(PublishMainActivity::class.java).setup().get()
    // Adds an external dir when none exists, so recordings and the config file have a place.
    if (activity.externalMediaDirs.isEmpty()) ShadowEnvironment.addExternalDir("sdcard")
    val helper = ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName!!) as ReactHelperProtocol
    (helper.getReactInstanceManager() as ReactInstanceManager).currentReactContext.getNativeModule(RnRecordScreenModule::class.java).init()
    return activity
}

/** The user's answer on the screen-capture consent screen, as the device hands it back: a grant carries a media projection. */
fun answerCapture(activity: Activity, ask: Intent, granted: Boolean) {
    // A binder answering for IMediaProjection with its default implementation, put under the extra
    // key the projection manager reads.
    val projection = Binder().apply { attachInterface(IMediaProjection.Default(), IMediaProjection::class.java.name) }
    val data = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection) })
    // The same data goes back on grant and on refusal; only the result code differs.
    shadowOf(activity).receiveResult(ask, if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
}

@RunWith(RobolectricTestRunner::class)
class RecordScreenTest {
    @Implements(MediaRecorder::class)
    class FailingStop : ShadowMediaRecorder() {
        @Implementation
        override fun stop() = throw IllegalStateException("stop failed")
    }

    @Implements(MediaRecorder::class)
    class FailingPrepare : ShadowMediaRecorder() {
        @Implementation
        override fun prepare() = throw java.io.IOException("unsupported size")
    }

    @Implements(MediaRecorder::class)
    class FailingStart : ShadowMediaRecorder() {
        @Implementation
        override fun start() = throw IllegalStateException("another recording runs")
    }

    /** The user answers the capture consent; a grant starts the service, which records. */
    private fun consent(activity: Activity, granted: Boolean): JSONObject {
        // The system's capture intent; its component is registered so the activity can start it.
        val ask = (activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent()
        shadowOf(activity.packageManager).addActivityIfNotPresent(ask.component!!)
        clearGame()
        ComponentEventHelper.eventHandler("doStartScreenRec", null)
        // doStartScreenRec starts the consent screen for a result, and that launch is answered
        // here.
        answerCapture(activity, shadowOf(activity).nextStartedActivityForResult.intent, granted)
        if (granted) {
            // Robolectric records the service start without running it, so the test builds the
            // service from that intent and runs onCreate and onStartCommand.
            val service = Robolectric.buildService(RecordScreenService::class.java, shadowOf(activity.application).nextStartedService)
                .create().startCommand(0, 1).get()
            // The started service must be in the foreground with the app's notify icon.
            assertEquals(R.drawable.notify_icon, shadowOf(service).lastForegroundNotification.smallIcon.resId)
        }
        return gameEvent("doStartScreenRec")
    }

    private fun recorded(activity: Activity) = Point().also {
        // Finds the display named MainScreen and reads its real size, the recording's width and
        // height.
        activity.getSystemService(DisplayManager::class.java)!!.displays.first { d -> d.name == "MainScreen" }.getRealSize(it)
    }

    /**
     * The size stored under SIZE_KEY in the sdk_tool preferences, or empty when none is stored.
     */
    private fun stored(activity: Activity) =
        activity.getSharedPreferences("sdk_tool", Context.MODE_PRIVATE).getString(RecordScreenTool.SIZE_KEY, "")

    private fun flag(event: String) = send(event).getString("flag")

    private fun onRecording() = send("doIsOnScreenRec").getJSONObject("data").getString("onRecording")

    @Test
    fun recordsFromConsentToStop() {
        val activity = startGame()
        assertEquals("1", send("doIsSupportScreenRec").getJSONObject("data").getString("state"))
        // Refusal answers with this message; a grant afterwards answers flag 100 and recording is
        // on.
        assertEquals("请授权来启动录屏", consent(activity, false).getString("msg"))
        assertEquals("100", consent(activity, true).getString("flag"))
        assertEquals("1", onRecording())
        // 540 wide, the screen's (320x470) aspect rounded down to tens.
        assertEquals(Point(540, 790), recorded(activity))
        // Worked: 540 × 470 / 320 = 793.125, which gives 790; the same size is stored as
        // "540x790".
        assertEquals("540x790", stored(activity))

        val stopped = send("doStopScreenRec")
        assertEquals("100", stopped.getString("flag"))
        val path = stopped.getJSONObject("data").getString("videoPath")
        // Recordings go directly into the first external media dir as .mp4 files.
        assertTrue(path, path.startsWith(activity.externalMediaDirs[0].path + "/") && path.endsWith(".mp4"))
        assertTrue(stopped.getJSONObject("data").getString("videoDurition").toLong() >= 0)
        // Stopping the recording also stops the service.
        assertEquals(RecordScreenService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        assertEquals("0", onRecording())
        // Restarted by the system after its process died, with no intent: it stops.
        val restarted = Robolectric.buildService(RecordScreenService::class.java).create().get()
        (restarted as android.app.Service).onStartCommand(null, 0, 1)
        // A null intent makes the service stop itself.
        assertTrue(shadowOf(restarted).isStoppedBySelf)
    }

    /** A start that fails keeps no recorder, display or projection, and stops the service. */
    private fun failedStartFreesAll(msg: String) {
        val activity = startGame()
        assertEquals(msg, consent(activity, true).getString("msg"))
        // The private fields are read by reflection; each must be null after the failed start.
        for (name in listOf("mMediaRecorder", "mVirtualDisplay", "mMediaProjection"))
            assertNull(name, RecordScreenTool::class.java.getDeclaredField(name).apply { isAccessible = true }.get(RecordScreenTool.instance))
        assertEquals(RecordScreenService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
    }

    @Test
    @Config(shadows = [FailingPrepare::class])
    fun aStartThatCannotPrepareFreesTheProjectionAndStopsTheService() = failedStartFreesAll("参数配置失败")

    @Test
    @Config(shadows = [FailingStart::class])
    fun aStartThatFailsFreesTheRecorderDisplayAndProjection() = failedStartFreesAll("录屏启动失败，请不要同时开启手机录屏")

    @Test
    @Config(qualifiers = "land", shadows = [FailingStop::class])
    fun landscapeSwapsTheStoredSizeAndAFailedStopFallsBackTo540x960() {
        val activity = startGame()
        assertEquals("100", consent(activity, true).getString("flag"))
        assertEquals(Point(790, 540), recorded(activity))
        assertEquals("540x790", stored(activity))
        // The throwing stop answers 101, resets the stored size to 540x960 and leaves the tool not
        // recording.
        assertEquals("101", flag("doStopScreenRec"))
        assertEquals("540x960", stored(activity))
        assertFalse(RecordScreenTool.instance.isRecording)
    }

    @Test
    fun cleanupAbove500MbOnlyAndTheConfigsBitRateOnlyWhenCustom() {
        val activity = startGame()
        val dir = activity.externalMediaDirs[0]
        val video = File(dir, "1.mp4").apply { writeText("") }
        // Grows the video until the directory totals exactly MAX_DIR_SIZE; cleanup must keep it at
        // that size and delete it once it is one byte over.
        RandomAccessFile(video, "rw").use { it.setLength(RecordScreenTool.MAX_DIR_SIZE - dir.listFiles()!!.sumOf { f -> f.length() }) }
        assertEquals("100", flag("doCleanScreenRec"))
        assertTrue(video.exists())
        RandomAccessFile(video, "rw").use { it.setLength(it.length() + 1) }
        assertEquals("100", flag("doCleanScreenRec"))
        assertFalse(video.exists())

        // recordConfig is private; init rereads the con file in the media dir, so each call shows
        // how the written JSON is taken.
        val field = RecordScreenTool::class.java.getDeclaredField("recordConfig").apply { isAccessible = true }
        fun bitRate(json: String): Int {
            File(dir, "con").writeText(json)
            RecordScreenTool.instance.init(activity)
            return (field.get(RecordScreenTool.instance) as RecordConfig).getBitRate()
        }
        assertEquals(1234, bitRate("{\"bitRate\":1234,\"isCustom\":true}"))
        // Without isCustom the given bitRate is ignored and 6500000 is used.
        assertEquals(6500000, bitRate("{\"bitRate\":1234}"))
        // 1200 bytes: a character straddles the 1024-byte chunks it is read in.
        val text = "录".repeat(400)
        // 400 characters of three UTF-8 bytes each make the 1200 bytes, and the round trip must
        // return the same text.
        FileUtils.writeFile(File(dir, "text"), text)
        assertEquals(text, FileUtils.readFileContent(File(dir, "text")))
    }
}
