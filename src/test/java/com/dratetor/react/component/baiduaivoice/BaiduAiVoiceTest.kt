/*
 * Runs the speech plug-in's recognition, wake-up and synthesis events through ComponentEventHelper
 * against a scripted Microphone and a recording SpeechSynthesizer. It then checks the reports that
 * reach the game through UnityPlayer.messages. Each test starts from cleared message and speech
 * logs and a set-up PublishMainActivity. The main looper is advanced by hand with idle(), so the
 * plug-in's delays show up as exact millisecond steps. received() both reads and clears the game
 * messages, so each assertion sees only what happened since the previous one.
 */
package com.dratetor.react.component.baiduaivoice

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.baidu.speech.Microphone
import com.baidu.tts.client.SpeechSynthesizer
import com.dratetor.router.helper.ComponentEventHelper
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.zaltador.publish.PublishMainActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaiduAiVoiceTest {
    private lateinit var activity: PublishMainActivity

    @Before
    fun start() {
        // Both logs are static and would otherwise keep entries from the previous test.
        UnityPlayer.messages.clear()
        SpeechSynthesizer.spoken.clear()
        activity = Robolectric.buildActivity(PublishMainActivity::class.java).setup().get()
    }

    @After
    fun stopAll() {
        // Every stop and cancel is sent, and 2 s of looper time lets queued steps run out, so
        // nothing spills into the next test.
        event("doBDASRWakeStop")
        event("doBDASRCancle")
        event("doBDTTSStop")
        idle(2000)
    }

    private fun grant() = shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

    /** The system's answer to the activity's permission request, as Android delivers it. */
    private fun answer(result: Int) {
        // Builds the result intent with the two extras Android uses for permission answers, for
        // the request code the activity last asked with.
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.RECORD_AUDIO))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
        val request = shadowOf(activity).lastRequestedPermission.requestCode
        // Results of requestPermissions come back through dispatchActivityResult under this who
        // string. This reaches the activity's onRequestPermissionsResult as a real answer would.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request, Activity.RESULT_OK, data)
    }

    private fun event(name: String, params: String? = null) = ComponentEventHelper.eventHandler(name, params)

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** What the game got since the last call: "event flag statusCode text". */
    private fun received(): List<String> {
        // Keeps only OnSDKEvent messages whose event starts with doBD and turns each into one
        // line. The text is Content or else errorMsg, and trim drops the space left when it is
        // empty, so a code alone reads like "doBDASRStart 100 13".
        val lines = UnityPlayer.messages.filter { it.contains("|OnSDKEvent|") }
            .map { JSON.parseObject(it.substringAfter("OnSDKEvent|")) }
            .filter { it.getString("event").startsWith("doBD") }
            .map {
                val data = it.getJSONObject("data")
                "${it["event"]} ${it["flag"]} ${data["statusCode"]} ${data["Content"] ?: data["errorMsg"]}".trim()
            }
        UnityPlayer.messages.clear()
        return lines
    }

    @Test
    fun recognitionFromTheStart() {
        grant()
        event("doBDASRStart", """{"isOpenVAD":"1"}""")
        idle(200)
        assertEquals(listOf("doBDASRStart 100 0"), received())
        Microphone.speak("open the door")
        idle(0)
        // Each word adds a code-4 line with the growing text. The full text then repeats under 4
        // and comes again under 5, and a lone 13 closes the recognition.
        assertEquals(listOf("4 open", "4 open the", "4 open the door", "4 open the door", "5 open the door", "13")
            .map { "doBDASRStart 100 $it".trim() }, received())
    }

    @Test
    fun wakeUpFromTheStart() {
        grant()
        event("doBDASRWakeStart")
        idle(200)
        Microphone.speak("hello robot")
        idle(0)
        event("doBDASRWakeStop")
        idle(200)
        // Wake-up reports 0 when it starts, the phrase under 4, and 1 once stopped.
        assertEquals(listOf("0", "4 hello robot", "1").map { "doBDASRWakeStart 100 $it".trim() }, received())
    }

    @Test
    fun wakeUpKeepsReportingAfterARecognitionEnds() {
        grant()
        event("doBDASRWakeStart")
        event("doBDASRStart", """{"isOpenVAD":"1"}""")
        idle(400)
        Microphone.speak("open")
        idle(0)
        // Drops the recognition's own lines; only the wake-up report that comes afterwards is
        // checked.
        received()
        Microphone.speak("hello robot")
        idle(0)
        assertEquals(listOf("doBDASRWakeStart 100 4 hello robot"), received())
    }

    @Test
    fun synthesisFromTheStartInBatches() {
        // 120 characters split into batches of at most 50: 50 a's, 50 b's and 20 c's. Each batch
        // reports 1, 2 and 3 and is spoken as one call.
        val text = "a".repeat(50) + "b".repeat(50) + "c".repeat(20)
        event("doBDTTSStart", JSON.toJSONString(mapOf("content" to text)))
        // 20 s of looper time covers the playback of every batch.
        idle(20_000)
        assertEquals(List(3) { listOf("1", "2", "3") }.flatten().map { "doBDTTSStart 100 $it" }, received())
        assertEquals(listOf("a".repeat(50), "b".repeat(50), "c".repeat(20)), SpeechSynthesizer.spoken.map { it.substringAfter('|') })

        // Exactly 100 characters make two batches, with no empty third one.
        SpeechSynthesizer.spoken.clear()
        event("doBDTTSStart", JSON.toJSONString(mapOf("content" to text.substring(0, 100))))
        idle(20_000)
        assertEquals(2, SpeechSynthesizer.spoken.size)
        // Two batches of three reports each give six lines.
        assertEquals(6, received().size)
    }

    @Test
    fun pauseResumeAndStopOnlyAfterAStart() {
        // A stop before any start reports nothing.
        event("doBDTTSStop")
        idle(200)
        assertEquals(emptyList<String>(), received())

        event("doBDTTSStart", """{"content":"good morning"}""")
        event("doBDTTSPause")
        idle(400)
        idle(5000)
        event("doBDTTSResume")
        event("doBDTTSStop")
        event("doBDTTSStop")
        idle(5000)
        // Paused while speaking, nothing finishes until the resume; the stop drops the rest, and
        // the second stop, with no start between, sends nothing.
        assertEquals(listOf("1", "2", "6", "7", "8").map { "doBDTTSStart 100 $it" }, received())
    }

    @Test
    fun configDefaults() {
        // Empty strings leave each setting at its default, shown as per=0, pit=5, spd=5, vol=10
        // before "hi". The second config shows the mapping: speecher goes to per, volume to vol,
        // speed to spd and pitch to pit, so pitch "2" becomes pit=2.
        event("doBDTTSConfig", """{"speecher":"","volume":"","speed":"","pitch":""}""")
        event("doBDTTSStart", """{"content":"hi"}""")
        idle(200)
        event("doBDTTSConfig", """{"speecher":"3","volume":"7","speed":"9","pitch":"2"}""")
        event("doBDTTSStart", """{"content":"ho"}""")
        idle(2000)
        assertEquals(listOf("{per=0, pit=5, spd=5, vol=10}|hi", "{per=3, pit=2, spd=9, vol=7}|ho"), SpeechSynthesizer.spoken)
    }

    @Test
    fun queueSpacingAndTheWakeUpGapAfterAStop() {
        grant()
        // Start, stop and wake start are queued together. Nothing is reported for 199 ms, and the
        // start report comes at 200 ms. The stop's error follows 200 ms later, and the wake start
        // reports only after a further 1000 ms.
        event("doBDASRStart", """{"isOpenVAD":"1"}""")
        event("doBDASRStop")
        event("doBDASRWakeStart")
        idle(199)
        assertEquals(emptyList<String>(), received())
        idle(1)
        assertEquals(listOf("doBDASRStart 100 0"), received())
        idle(200)
        // A stop with nothing heard ends in the engine's error.
        assertEquals(listOf("doBDASRStart 101 8 No recognition result match"), received())
        idle(999)
        assertEquals(emptyList<String>(), received())
        idle(1)
        assertEquals(listOf("doBDASRWakeStart 100 0"), received())
    }

    @Test
    fun touchWaitsForTheStopAndCancelDropsTheWords() {
        grant()
        // With isOpenVAD "0", recognition keeps listening across both phrases and finishes only on
        // the explicit stop.
        event("doBDASRStart", """{"isOpenVAD":"0"}""")
        idle(200)
        Microphone.speak("one two")
        Microphone.speak("three")
        idle(0)
        event("doBDASRStop")
        idle(200)
        assertEquals(listOf("0", "4 one", "4 one two", "4 one two three", "4 one two three", "5 one two three", "13")
            .map { "doBDASRStart 100 $it".trim() }, received())

        event("doBDASRStart", """{"isOpenVAD":"0"}""")
        idle(200)
        Microphone.speak("four")
        // Cancel reports 7 and ends without the 5 and 13 lines that a stop gives.
        event("doBDASRCancle")
        idle(200)
        assertEquals(listOf("0", "4 four", "7").map { "doBDASRStart 100 $it" }, received())
    }

    @Test
    fun refusedMicrophoneReachesTheGameAndTheCollection() {
        // No permission was granted, so the start asks for RECORD_AUDIO with request code 98.
        event("doBDASRStart", """{"isOpenVAD":"1"}""")
        idle(200)
        assertEquals(98, shadowOf(activity).lastRequestedPermission.requestCode)
        answer(PackageManager.PERMISSION_DENIED)
        assertEquals(listOf("doBDASRStart 101 14 权限被拒绝"), received())
        // The refusal is also logged under tag SDK as an FtCollection error. Its JSON carries
        // askType "132", errorCode "v_101" and errorInfo "no has permission".
        assertTrue(ShadowLog.getLogsForTag("SDK").any {
            it.msg.startsWith("FtCollection error") && JSON.parseObject(it.msg.substringAfter(": "))
                .let { r -> r["askType"] == "132" && r["errorCode"] == "v_101" && r["errorInfo"] == "no has permission" }
        })

        // With the rationale flag set, the same refusal reports 15 instead of 14.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        event("doBDASRWakeStart")
        idle(200)
        answer(PackageManager.PERMISSION_DENIED)
        assertEquals(listOf("doBDASRWakeStart 101 15 权限被拒绝"), received())

        // Granted on asking, the waiting start goes on.
        event("doBDASRWakeStart")
        idle(200)
        // Granting before the answer makes the permission state agree with the result passed in.
        grant()
        answer(PackageManager.PERMISSION_GRANTED)
        idle(0)
        assertEquals(listOf("doBDASRWakeStart 100 0"), received())
    }
}
