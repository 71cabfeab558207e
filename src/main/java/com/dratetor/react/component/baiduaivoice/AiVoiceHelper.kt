/*
 * Drives Baidu speech wakeup, speech recognition and online text-to-speech through one lazily
 * created singleton. init must run before any other call, because it fills the lateinit context,
 * config and both event managers, and it sets up the shared SpeechSynthesizer. startWakeUp and
 * startRecognition first check RECORD_AUDIO. If it is missing, they ask for it through
 * EasyPermission and record which call asked, so the permission callbacks can retry that call or
 * report a PERMISSION event to config.eventListener. The host must forward permission results to
 * onRequestPermissionResult. Engine parameters are sent as JSON strings that include the app
 * credentials.
 */
package com.dratetor.react.component.baiduaivoice

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import com.alibaba.fastjson.JSONObject

import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.baidu.tts.client.SpeechSynthesizeBag
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.TtsMode
import com.dratetor.router.internal.Debugger
import com.dratetor.sdkpermission.EasyPermission
import com.dratetor.sdkpermission.PermissionResultCallBack

import java.util.ArrayList

class AiVoiceHelper private constructor() : PermissionResultCallBack{

    /**
     * Records which start call triggered the pending permission request. The callbacks read it to
     * choose which call to retry, and send it as the fourth argument of a PERMISSION event.
     */
    private var requestPermissionApiType:Int = TYPE_WAKEUP

    /**
     * "1" selects the "dnn" VAD and any other value selects "touch". It is kept so that a retry
     * after permission is granted reuses the caller's choice.
     */
    private var isOpenVAD: String = "1"

    private lateinit var config: AiVoiceConfig

    private lateinit var context: Context

    /**
     * Holds the pending permission request so that onRequestPermissionResult can hand it the
     * results. It stays null until the first request is made.
     */
    private var easyPermission: EasyPermission? = null

    private lateinit var wakeupManager: EventManager

    private lateinit var recognitionManager: EventManager

    companion object{

        private const val TYPE_WAKEUP = 0
        private const val TYPE_RECOGNITION = 1

        const val VOICE_REQUEST_CODE = 98

        private const val WAKE_UP = "wp"

        private const val ASR = "asr"

        /**
         * The private constructor makes this the only instance. It is created on first access.
         */
        val instance by lazy { AiVoiceHelper() }

    }

    fun init(context: Context, aiVoiceConfig: AiVoiceConfig){
        Debugger.debug("AiVoice Init appId=${aiVoiceConfig.appId}",VOICE_TAG)
        this.context = context
        this.config = aiVoiceConfig
        wakeupManager = EventManagerFactory.create(context, WAKE_UP)
        recognitionManager = EventManagerFactory.create(context, ASR)
        SpeechSynthesizer.getInstance().let {
            it.setContext(context)

            it.setAppId(aiVoiceConfig.appId)

            it.setApiKey(aiVoiceConfig.appKey,aiVoiceConfig.secretKey)

            it.setSpeechSynthesizerListener(aiVoiceConfig.speechSynthesizerListener)

            // Default voice settings are applied before initTts: speaker "0", volume "9", speed
            // "5", pitch "5".
            setSynthesizerConfig("0", "9", "5","5")

            it.initTts(TtsMode.ONLINE)
        }
    }

    /**
     * Each value is passed as a string to the shared synthesizer. It can be called again after
     * init to change the voice.
     */
    fun setSynthesizerConfig(speaker:String,volume:String,speed:String,pitch:String){
        SpeechSynthesizer.getInstance().setParam(SpeechSynthesizer.PARAM_SPEAKER,speaker)
        SpeechSynthesizer.getInstance().setParam(SpeechSynthesizer.PARAM_VOLUME,volume)
        SpeechSynthesizer.getInstance().setParam(SpeechSynthesizer.PARAM_SPEED,speed)
        SpeechSynthesizer.getInstance().setParam(SpeechSynthesizer.PARAM_PITCH,pitch)
    }

    fun startWakeUp(){
        Debugger.debug("startWakeUp",VOICE_TAG)
        // Without permission, it requests the permission and returns. Wakeup restarts later
        // through onBasicPermissionSuccess.
        if (!checkPermission()) {
            easyPermission = EasyPermission.with(context,this)
                    .permissions(Manifest.permission.RECORD_AUDIO)
                    .code(VOICE_REQUEST_CODE).also {
                        it?.request()
                    }
            requestPermissionApiType = TYPE_WAKEUP
            return
        }
        wakeupManager.registerListener(config.eventListener)

        wakeupManager.send("wp.start", getWakeupParams(), null, 0, 0)

    }

    fun stopWakeUp(){
        Debugger.debug("stopWakeUp",VOICE_TAG)
        wakeupManager.send("wp.stop", null, null, 0, 0)
    }

    /**
     * The VAD flag is stored before the permission check so that a retry after the grant uses the
     * same mode.
     */
    fun startRecognition(isOpenVAD:String){
        Debugger.debug("startRecognition",VOICE_TAG)
        this.isOpenVAD = isOpenVAD
        if (!checkPermission()) {
            easyPermission = EasyPermission.with(context,this)
                    .permissions(Manifest.permission.RECORD_AUDIO)
                    .code(VOICE_REQUEST_CODE).also {
                        it?.request()
                    }
            requestPermissionApiType = TYPE_RECOGNITION
            return
        }

        recognitionManager.registerListener(config.eventListener)

        recognitionManager.send("asr.start", getRecognitionParams(), null, 0, 0)
    }

    fun cancelRecognition(){
        Debugger.debug("cancelRecognition",VOICE_TAG)
        recognitionManager.send("asr.cancel", null, null, 0, 0)
    }

    fun stopRecognition(){
        Debugger.debug("stopRecognition",VOICE_TAG)
        recognitionManager.send("asr.stop", null, null, 0, 0)
    }

    /**
     * Wakeup is stopped before speaking. The method returns -300 for null content, otherwise the
     * synthesizer's result code.
     */
    fun speak(content:String?):Int{
        stopWakeUp()
        Debugger.debug("speak",VOICE_TAG)
        if (content == null)
            return -300

        val max = 50

        // Long text is split into chunks of at most 50 characters for batch synthesis
        if(content.length > max){
            val list = ArrayList<SpeechSynthesizeBag>()
            // Ceiling division gives the chunk count. For 120 characters, (120+49)/50 = 3 chunks:
            // 0–50, 50–100 and 100–120, with ids speak0, speak1 and speak2. Text of exactly 50
            // characters skips splitting and goes to speak.
            for(i in 0 until (content.length + max - 1) / max){
                val bag = SpeechSynthesizeBag()
                val substring: String
                if (((i + 1) * max) <= content.length) {
                    substring = content.substring(i * max, (i + 1) * max)
                    bag.text = substring
                    bag.utteranceId = "speak$i"
                    list.add(bag)
                }else{
                    substring = content.substring(i * max)
                    bag.text = substring
                    bag.utteranceId = "speak$i"
                    list.add(bag)
                    break
                }
            }

            Debugger.debug(list.toString(),VOICE_TAG)

            return SpeechSynthesizer.getInstance().batchSpeak(list)
        }

        return SpeechSynthesizer.getInstance().speak(content)
    }

    /**
     * Pause, resume and stop return the synthesizer's result code unchanged.
     */
    fun speakPause():Int{
        Debugger.debug("speakPause",VOICE_TAG)
        return SpeechSynthesizer.getInstance().pause()
    }

    fun speakResume():Int{
        Debugger.debug("speakResume",VOICE_TAG)
        return SpeechSynthesizer.getInstance().resume()
    }

    fun speakStop():Int{
        Debugger.debug("speakStop",VOICE_TAG)
        return SpeechSynthesizer.getInstance().stop()
    }

    /**
     * Only detaches the recognition listener, so a running wakeup keeps reporting; running
     * wakeup, recognition or speech is not stopped.
     */
    fun release(){
        recognitionManager.unregisterListener(config.eventListener)
    }

    /**
     * The context given to init must be an Activity here, otherwise this cast throws
     * ClassCastException.
     */
    fun onRequestPermissionResult(code: Int, permissions: Array<out String>, results: IntArray) {
        easyPermission?.handleResult(context as Activity,code, permissions, results)
    }

    /**
     * Builds the parameters for asr.start: pid "1537", long speech off and the VAD mode, then
     * merges in the credentials. Only the "secret" key is left out of the log, so appid and key
     * are still logged.
     */
    private fun getRecognitionParams():String{
        val json = JSONObject()
        json["pid"] = "1537"
        json["enable.long.speech"] = false
        json["vad"] = if("1" == isOpenVAD) "dnn" else "touch"

        json.putAll(getAiVoiceParams())

        val params = json.toString()
        Debugger.debug("recognition param:${json.filterKeys { it != "secret" }}",VOICE_TAG)
        return params
    }

    private fun getWakeupParams(): String {
        val json = JSONObject()
        // The wakeup keyword model is loaded from the app's assets.
        json["kws-file"] = "assets://WakeUp.bin"

        json.putAll(getAiVoiceParams())

        val params = json.toString()
        Debugger.debug("wakeUp param:${json.filterKeys { it != "secret" }}",VOICE_TAG)
        return params
    }

    /**
     * The shared credential block is merged into both the wakeup and the recognition parameters.
     */
    private fun getAiVoiceParams():JSONObject{
        val json = JSONObject()
        json["appid"] = config.appId
        json["key"] = config.appKey
        json["secret"] = config.secretKey

        return json
    }


    private fun checkPermission():Boolean{
        val pmVoiceRecord = ActivityCompat.checkSelfPermission(context,Manifest.permission.RECORD_AUDIO)
        return pmVoiceRecord == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Reruns the start call that asked for permission. Because the permission is now granted, its
     * checkPermission passes.
     */
    override fun onBasicPermissionSuccess() {
        if (requestPermissionApiType == TYPE_WAKEUP){
            startWakeUp()
        }else{
            startRecognition(isOpenVAD)
        }
    }

    /**
     * Reports a refusal as a PERMISSION event with the requesting type (0 wakeup, 1 recognition)
     * and 14. The rationale case below sends 15 instead.
     */
    override fun onBasicPermissionFailed() {
        config.eventListener.onEvent("PERMISSION", "", null, requestPermissionApiType, 14)
    }

    override fun onBasicPermissionFailedNeedRational() {
        config.eventListener.onEvent("PERMISSION", "", null, requestPermissionApiType, 15)
    }

}
