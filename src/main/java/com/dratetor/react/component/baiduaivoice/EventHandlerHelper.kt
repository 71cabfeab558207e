/*
 * Runs voice commands one at a time on the main looper and sends results to Unity. handEvent
 * appends a message, and only the call that makes the list non-empty schedules run. Each run
 * removes one message, calls AiVoiceHelper for it, and reschedules itself while messages remain.
 * createEvent builds the JSON reply and sends it through the game proxy tool.
 */
package com.dratetor.react.component.baiduaivoice

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.dratetor.router.helper.ToolHelper
import com.dratetor.router.internal.Debugger

class EventHandlerHelper private constructor(): Runnable {

    companion object {
        /**
         * Gap in milliseconds before each queued command runs.
         */
        private const val delayTime = 200L
        /**
         * Lazy singleton, so every caller shares one queue and one handler.
         */
        val instance by lazy { EventHandlerHelper() }

        const val DOBDASRSTART = "doBDASRStart"
        const val DOBDASRCANCEL = "doBDASRCancel"
        const val DOBDASRSTOP = "doBDASRStop"
        const val DOBDASRWAKESTART = "doBDASRWakeStart"
        const val DOBDASRWAKESTOP = "doBDASRWakeStop"

        const val DOBDTTSSTART = "doBDTTSStart"
        const val DOBDTTSPAUSE = "doBDTTSPause"
        const val DOBDTTSRESUME = "doBDTTSResume"
        const val DOBDTTSSTOP = "doBDTTSStop"
    }

    private val handler = Handler(Looper.getMainLooper())
    private val list = arrayListOf<AiHandlerMessage>()

    fun handEvent(message: AiHandlerMessage) {
        list.add(message)
        // Later additions rely on run to reschedule, e.g. three quick calls make one post and then
        // run about 200 ms apart.
        if(list.size == 1) {
            handler.postDelayed(this, delayTime)
        }
    }

    override fun run() {
        if(list.isEmpty()) { return }
        val message = list.removeAt(0)
        val name = message.name
        val params = message.params
        when(name) {
            // 语音识别
            DOBDASRCANCEL -> AiVoiceHelper.instance.cancelRecognition()
            DOBDASRWAKESTART -> AiVoiceHelper.instance.startWakeUp()
            DOBDASRSTOP -> AiVoiceHelper.instance.stopRecognition()
            DOBDASRSTART -> {
                // isOpenVAD defaults to "1" only when no params were attached.
                AiVoiceHelper.instance.startRecognition(params?.getString("isOpenVAD") ?: "1")
            }
            DOBDASRWAKESTOP -> AiVoiceHelper.instance.stopWakeUp()

            // 语音合成
            DOBDTTSSTART -> {
                val content = params?.getString("content") ?: ""
                AiVoiceHelper.instance.speak(content)
            }
            DOBDTTSSTOP -> {
                // Stop, pause and resume report the helper's return code at once: 0 gives statuses
                // "8", "6" and "7", and a non-zero code replaces the statusCode.
                val code = AiVoiceHelper.instance.speakStop()
                createEvent(DOBDTTSSTART, code, "8", "")
            }
            DOBDTTSPAUSE -> {
                val code = AiVoiceHelper.instance.speakPause()
                createEvent(DOBDTTSSTART, code, "6", "")
            }
            DOBDTTSRESUME -> {
                val code = AiVoiceHelper.instance.speakResume()
                createEvent(DOBDTTSSTART, code, "7", "")
            }
        }
        if (list.isNotEmpty()) {
            // A stop followed directly by a wake start waits 1000 ms instead of 200 before the
            // wake start runs.
            if (DOBDASRSTOP == name && DOBDASRWAKESTART == list.first().name) {
                Debugger.debug("识别结束后，立刻调用唤醒，此时延迟1秒", VOICE_TAG)
                handler.postDelayed(this, 1000)
            } else {
                handler.postDelayed(this, delayTime)
            }
        }
    }

    /**
     * @param eventName 回调的事件名
     * @param code 错误码，0 表示成功
     * @param statusCode code 为 0 时使用的 statusCode
     * @param errMsg 回调的消息
     */
    fun createEvent(eventName: String, code: Int, statusCode: String, errMsg: String) {
        Debugger.debug("eventName:$eventName, code:$code, statusCode:$statusCode, err:$errMsg")
        val jsonObject = JSONObject()
        // The message goes in Content on success and in errorMsg otherwise, e.g. code 0, status
        // "4", "hi" gives {Content:"hi", statusCode:"4"} with "100"; code 8 gives {errorMsg,
        // statusCode:"8"} with "101".
        if(code == 0) {
            jsonObject["Content"] = errMsg
        } else {
            jsonObject["errorMsg"] = errMsg
        }
        jsonObject["statusCode"] = if(code == 0) statusCode else code.toString()
        // The !! throws if no game proxy tool is available.
        ToolHelper.gameProxyTool()!!.callUnity(eventName, if(code == 0) "100" else "101", jsonObject, errMsg)
    }
}
