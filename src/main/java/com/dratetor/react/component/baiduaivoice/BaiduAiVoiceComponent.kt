/*
 * Connects the speech recognition, wake-word and synthesis engine to the Unity side in both
 * directions. Caller commands go into the shared EventHandlerHelper queue and do not call
 * AiVoiceHelper directly. Engine callbacks are turned into createEvent calls under the
 * DOBDASRSTART, DOBDASRWAKESTART or DOBDTTSSTART names, each with a status code. onCreate must run
 * first: it builds the AiVoiceConfig, passing this component for the two listener arguments, and
 * initializes AiVoiceHelper. Three fields carry state between callbacks: recognitionValue,
 * isRecognitionFinish and isSpeak. Errors are also sent to a CollectionProtocol component through
 * updateError.
 */
package com.dratetor.react.component.baiduaivoice

import android.app.Activity
import android.content.pm.PackageManager
import com.alibaba.fastjson.JSON
import com.baidu.speech.EventListener
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizerListener
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.helper.ComponentHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.model.CollectInfo
import com.dratetor.router.protocol.function.CollectionProtocol
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.utils.Params

class BaiduAiVoiceComponent : ExtendServiceComponent(), ReactBundleProtocol, EventListener, SpeechSynthesizerListener {

    /**
     * Set true only by a successful asr.finish and reset by asr.ready, so asr.exit reports "13"
     * only after a recognition that ended without error.
     */
    private var isRecognitionFinish = false
    /**
     * Set by doBDTTSStart and cleared only by doBDTTSStop; the synthesis finish callbacks leave it
     * unchanged.
     */
    private var isSpeak = false
    /**
     * Holds the latest best_result from asr.partial; asr.finish reports this value instead of
     * reading text from its own param.
     */
    private var recognitionValue = ""

    @Throws(PackageManager.NameNotFoundException::class)
    override fun onCreate(activity: Activity, params: Params) {
        super.onCreate(activity, params)
        // The component itself is passed as the last two arguments, matching the two listener
        // interfaces it implements.
        val config = AiVoiceConfig(params.getString("p1", "appId"), params.getString("p2", "appKey"), params.getString("p3", "secretKey"), this, this)
        AiVoiceHelper.instance.init(activity, config)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only results for the voice request code are forwarded; all other permission results are
        // ignored.
        if(requestCode == AiVoiceHelper.VOICE_REQUEST_CODE) {
            AiVoiceHelper.instance.onRequestPermissionResult(requestCode, permissions, grantResults)
        }
    }

    // 语音识别

    fun doBDASRStart(params: Params) {
        // Commands are queued rather than run here, so each one executes later on the main looper,
        // in the order it arrived.
        EventHandlerHelper.instance.handEvent(AiHandlerMessage(EventHandlerHelper.DOBDASRSTART, params))
    }

    fun doBDASRCancel() {
        EventHandlerHelper.instance.handEvent(AiHandlerMessage(EventHandlerHelper.DOBDASRCANCEL))
    }

    fun doBDASRStop() {
        EventHandlerHelper.instance.handEvent(AiHandlerMessage(EventHandlerHelper.DOBDASRSTOP))
    }

    fun doBDASRWakeStart() {
        EventHandlerHelper.instance.handEvent(AiHandlerMessage(EventHandlerHelper.DOBDASRWAKESTART))
    }

    fun doBDASRWakeStop() {
        EventHandlerHelper.instance.handEvent(AiHandlerMessage(EventHandlerHelper.DOBDASRWAKESTOP))
    }

    // 语音合成

    fun doBDTTSConfig(params: Params) {
        // An empty value falls back to a default, e.g. an empty volume becomes "10"; values stay
        // strings and are passed on unchecked.
        val speaker = params.getString("speecher").run { if(isEmpty()) "0" else this }
        val volume = params.getString("volume").run { if(isEmpty()) "10" else this }
        val speed = params.getString("speed").run { if(isEmpty()) "5" else this }
        val pitch = params.getString("pitch").run { if(isEmpty()) "5" else this }

        // Unlike the other commands, configuration skips the queue, so it can take effect before
        // commands that are still queued.
        AiVoiceHelper.instance.setSynthesizerConfig(speaker, volume, speed, pitch)
    }

    fun doBDTTSStart(params: Params) {
        // The flag is set before queuing, so a doBDTTSStop that arrives before speak has run is
        // still queued.
        isSpeak = true
        EventHandlerHelper.instance.handEvent(AiHandlerMessage(EventHandlerHelper.DOBDTTSSTART, params))
    }

    fun doBDTTSPause() {
        EventHandlerHelper.instance.handEvent(AiHandlerMessage(EventHandlerHelper.DOBDTTSPAUSE))
    }

    fun doBDTTSResume() {
        EventHandlerHelper.instance.handEvent(AiHandlerMessage(EventHandlerHelper.DOBDTTSRESUME))
    }

    fun doBDTTSStop() {
        // A stop with no prior start returns without queuing, so no stop event with status "8" is
        // sent.
        if (!isSpeak) {
            return
        }
        EventHandlerHelper.instance.handEvent(AiHandlerMessage(EventHandlerHelper.DOBDTTSSTOP))
        isSpeak = false
    }

    // 语音识别回调

    override fun onEvent(name: String, param: String?, data: ByteArray?, offset: Int, length: Int) {
        Debugger.debug("baidu aivoice onEvent, name:$name, param = $param", VOICE_TAG)
        // Names that match no branch are ignored after the debug log.
        when(name) {
            "asr.cancel" -> {
                // A cancel reports status "7" with empty content.
                EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDASRSTART, 0, "7", "")
            }
            "asr.finish" -> {
                // If param parses to null the event is dropped; a missing error field reads as 0
                // and counts as success.
                val recognitionResults = JSON.parseObject(param) ?: return
                if(recognitionResults.getIntValue("error") == 0) {
                    isRecognitionFinish = true
                    // Reports status "5" with the text kept from the last asr.partial.
                    EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDASRSTART, 0, "5", recognitionValue)
                } else {
                    val error = recognitionResults.getString("desc")
                    // The non-zero code 8 makes createEvent put desc into errorMsg and use "8" as
                    // statusCode.
                    EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDASRSTART, 8, "8", error)
                }
            }
            "asr.partial" -> try {
                val recognitionResults = JSON.parseObject(param) ?: return
                // 只取 best_result
                recognitionValue = recognitionResults.getString("best_result") ?: ""
                EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDASRSTART, 0, "4", recognitionValue)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            "asr.error" -> {
                // The raw param is used both as the collected error info and as the message sent
                // to Unity.
                updateError("v_103", param ?: "")
                EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDASRSTART, 8, "8", param ?: "")
            }
            "asr.ready" -> {
                isRecognitionFinish = false
                EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDASRSTART, 0, "0", "")
            }
            "wp.ready" -> {
                EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDASRWAKESTART, 0, "0", "")
            }
            "asr.exit" -> {
                if(isRecognitionFinish) {
                    EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDASRSTART, 0, "13", "")
                }
                // Every asr.exit releases AiVoiceHelper, whether or not recognition finished.
                AiVoiceHelper.instance.release()
            }
            "PERMISSION" -> {
                updateError("v_101", "no has permission")
                // offset 区分识别与唤醒，length 作为返回码
                val eventName = if(offset != 0) EventHandlerHelper.DOBDASRSTART else EventHandlerHelper.DOBDASRWAKESTART
                EventHandlerHelper.instance.createEvent(eventName, length, length.toString(), "权限被拒绝")
            }
            "wp.data" -> {
                val wakeUpResults = JSON.parseObject(param) ?: return
                // A missing word is sent as an empty string with status "4".
                EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDASRWAKESTART, 0, "4", wakeUpResults.getString("word") ?: "")
            }
            "wp.exit" -> {
                EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDASRWAKESTART, 0, "1", "")
            }
            else -> {
            }
        }
    }

    // 语音合成回调

    override fun onSynthesizeStart(utteranceId: String?) {
        Debugger.debug("onSynthesizeStart", VOICE_TAG)
    }

    override fun onSynthesizeDataArrived(utteranceId: String?, audioData: ByteArray?, progress: Int, engineType: Int) {
        Debugger.debug("onSynthesizeDataArrived", VOICE_TAG)
    }

    override fun onSynthesizeFinish(utteranceId: String?) {
        Debugger.debug("onSynthesizeFinish", VOICE_TAG)
        // Synthesis finish reports "1"; speech start and speech finish below report "2" and "3",
        // all under DOBDTTSSTART.
        EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDTTSSTART, 0, "1", "")
    }

    override fun onSpeechStart(utteranceId: String?) {
        Debugger.debug("onSpeechStart", VOICE_TAG)
        EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDTTSSTART, 0, "2", "")
    }

    override fun onSpeechProgressChanged(utteranceId: String?, progress: Int) {
        // Progress callbacks only log and send nothing to Unity.
        Debugger.debug("onSpeechProgressChanged", VOICE_TAG)
    }

    override fun onSpeechFinish(utteranceId: String?) {
        Debugger.debug("onSpeechFinish", VOICE_TAG)
        EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDTTSSTART, 0, "3", "")
    }

    override fun onError(utteranceId: String, speechError: SpeechError) {
        Debugger.debug("onError",VOICE_TAG)
        // The SDK error code is used as both code and statusCode; a code of 0 would send the
        // description as Content.
        EventHandlerHelper.instance.createEvent(EventHandlerHelper.DOBDTTSSTART, speechError.code, speechError.code.toString(), speechError.description)
        // The utteranceId, not the error description, goes to the collection component.
        updateError("v_104", utteranceId)
    }

    private fun updateError(code: String, msg: String) {
        // askType and url are fixed for every voice error; nothing is sent when no
        // CollectionProtocol component is registered.
        val collectInfo = CollectInfo()
        collectInfo.askType = "132"
        collectInfo.errorCode = code
        collectInfo.errorInfo = msg
        collectInfo.url = "1"
        ComponentHelper.getComponent<CollectionProtocol>()?.networkError(collectInfo)
    }

    /**
     * No bundle or React package is provided; moduleName alone identifies this component.
     */
    override fun bundleName(): String? {
        return null
    }

    override fun getReactPackage(): Any? {
        return null
    }

    override fun moduleName(): String {
        return "BaiduAiVoiceComponent"
    }
}
