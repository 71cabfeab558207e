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
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dratetor.react.component.impl.RecordConfig
import com.dratetor.react.component.impl.RecordScreenService
import com.dratetor.react.component.impl.RecordScreenTool
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.facebook.react.ReactInstanceManager
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

/** What the game received for the event, the latest first; waits for it while the looper runs. */
fun gameEvent(event: String): JSONObject {
    val end = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        synchronized(UnityPlayer::class.java) { UnityPlayer.messages.toList() }
            .filter { it.startsWith("SDKCallback|OnSDKEvent|") }
            .map { JSON.parseObject(it.substringAfter("OnSDKEvent|")) }
            .lastOrNull { it.getString("event") == event }?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("the game got no $event")
}

/** The game's activity after React Native's RecordScreenModule.init, with no message sent yet. */
fun startGame(): Activity {
    val activity = Robolectric.buildActivity(PublishMainActivity::class.java).setup().get()
    // The device's shared storage, where the app's media folder is.
    if (activity.externalMediaDirs.isEmpty()) ShadowEnvironment.addExternalDir("sdcard")
    val helper = ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName!!) as ReactHelperProtocol
    (helper.getReactInstanceManager() as ReactInstanceManager).currentReactContext.getNativeModule(RnRecordScreenModule::class.java).init()
    synchronized(UnityPlayer::class.java) { UnityPlayer.messages.clear() }
    return activity
}

@RunWith(RobolectricTestRunner::class)
class RecordScreenTest {
    @Implements(MediaRecorder::class)
    class FailingStop : ShadowMediaRecorder() {
        @Implementation
        override fun stop() = throw IllegalStateException("stop failed")
    }

    private fun send(event: String): JSONObject {
        synchronized(UnityPlayer::class.java) { UnityPlayer.messages.clear() }
        ComponentEventHelper.eventHandler(event, null)
        return gameEvent(event)
    }

    /** The user answers the consent screen; a grant starts the service, which starts recording. */
    private fun answerConsent(activity: Activity, granted: Boolean): JSONObject {
        val consent = (activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent()
        shadowOf(activity.packageManager).addActivityIfNotPresent(consent.component!!)
        synchronized(UnityPlayer::class.java) { UnityPlayer.messages.clear() }
        ComponentEventHelper.eventHandler("doStartScreenRec", null)
        val projection = Binder().apply { attachInterface(IMediaProjection.Default(), "android.media.projection.IMediaProjection") }
        val data = Intent().apply { putExtras(android.os.Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection) }) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent,
            if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        if (granted) {
            val service = Robolectric.buildService(RecordScreenService::class.java, shadowOf(activity.application).nextStartedService)
                .create().startCommand(0, 1).get()
            assertEquals(R.drawable.notify_icon, shadowOf(service).lastForegroundNotification.smallIcon.resId)
        }
        return gameEvent("doStartScreenRec")
    }

    private fun recorded(activity: Activity): Point {
        val display = activity.getSystemService(DisplayManager::class.java)!!.displays.first { it.name == "MainScreen" }
        return Point().also { display.getRealSize(it) }
    }

    private fun storedSize(activity: Activity) =
        activity.getSharedPreferences("sdk_tool", Context.MODE_PRIVATE).getString(RecordScreenTool.SIZE_KEY, "")

    @Test
    fun recordsFromConsentToStop() {
        val activity = startGame()
        assertEquals("1", send("doIsSupportScreenRec").getJSONObject("data").getString("state"))
        assertEquals("请授权来启动录屏", answerConsent(activity, false).getString("msg"))
        assertEquals("100", answerConsent(activity, true).getString("flag"))
        assertEquals("1", send("doIsOnScreenRec").getJSONObject("data").getString("onRecording"))
        // The first recording stores 540 wide and the screen's aspect, rounded down to tens.
        assertEquals(Point(540, 790), recorded(activity))
        assertEquals("540x790", storedSize(activity))

        val stopped = send("doStopScreenRec")
        assertEquals("100", stopped.getString("flag"))
        val path = stopped.getJSONObject("data").getString("videoPath")
        assertTrue(path, path.startsWith(activity.externalMediaDirs[0].path + "/") && path.endsWith(".mp4"))
        assertTrue(stopped.getJSONObject("data").getString("videoDurition").toLong() >= 0)
        assertEquals(RecordScreenService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        assertEquals("0", send("doIsOnScreenRec").getJSONObject("data").getString("onRecording"))
    }

    @Test
    @Config(qualifiers = "land", shadows = [FailingStop::class])
    fun landscapeSwapsTheStoredSizeAndAFailedStopFallsBackTo540x960() {
        val activity = startGame()
        assertEquals("100", answerConsent(activity, true).getString("flag"))
        assertEquals(Point(790, 540), recorded(activity))
        assertEquals("540x790", storedSize(activity))
        assertEquals("101", send("doStopScreenRec").getString("flag"))
        assertEquals("540x960", storedSize(activity))
        assertFalse(RecordScreenTool.instance.isRecording)
    }

    @Test
    fun cleanupEmptiesTheFolderAbove500MbOnly() {
        val activity = startGame()
        val dir = activity.externalMediaDirs[0]
        val video = File(dir, "1.mp4").apply { writeText("") }
        RandomAccessFile(video, "rw").use { it.setLength(RecordScreenTool.MAX_DIR_SIZE - dir.listFiles()!!.sumOf { f -> f.length() }) }
        assertEquals("100", send("doCleanScreenRec").getString("flag"))
        assertTrue(video.exists())
        RandomAccessFile(video, "rw").use { it.setLength(it.length() + 1) }
        assertEquals("100", send("doCleanScreenRec").getString("flag"))
        assertFalse(video.exists())
    }

    @Test
    fun theConfigFileKeepsItsBitRateOnlyWhenCustom() {
        val activity = startGame()
        val con = File(activity.externalMediaDirs[0], "con")
        assertTrue(con.exists())
        val field = RecordScreenTool::class.java.getDeclaredField("recordConfig").apply { isAccessible = true }
        fun bitRate(json: String): Int {
            con.writeText(json)
            RecordScreenTool.instance.init(activity)
            return (field.get(RecordScreenTool.instance) as RecordConfig).getBitRate()
        }
        assertEquals(1234, bitRate("{\"bitRate\":1234,\"isCustom\":true}"))
        assertEquals(6500000, bitRate("{\"bitRate\":1234}"))
    }
}
