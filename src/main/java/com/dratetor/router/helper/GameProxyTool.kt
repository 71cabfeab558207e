/*
 * Builds the JSON events the game receives and delivers them through UnitySendMessage. createEvent
 * shapes every event the same way, and callUnity sends it to SDKCallback.OnSDKEvent. The two proxy
 * methods reach the game's other methods or the engine's static Java methods.
 */
package com.dratetor.router.helper

import com.alibaba.fastjson.JSONObject
import com.dratetor.router.internal.Debugger
import com.unity3d.player.UnityPlayer
import kotlin.reflect.KClass

/**
 * Sends results to the game (Unity): an event's JSON {event, flag ("100" success, "101" fail),
 * data, msg} to the SDK's callback object, and other calls to the engine's classes.
 */
class GameProxyTool {
    fun createEventWithSuccess(event: String, msg: String): JSONObject = createEvent(event, SUCCESS, null, msg)

    fun createEventWithSuccess(event: String, data: Any?, msg: String): JSONObject = createEvent(event, SUCCESS, data, msg)

    fun createEventWithFail(event: String, msg: String): JSONObject = createEvent(event, FAIL, null, msg)

    private fun createEvent(event: String, flag: String, data: Any?, msg: String): JSONObject {
        val json = JSONObject()
        json["event"] = event
        json["flag"] = flag
        // A missing data becomes an empty object, so the game always reads an object; e.g.
        // createEventWithFail("login", "no net") gives
        // {"event":"login","flag":"101","data":{},"msg":"no net"}.
        json["data"] = data ?: JSONObject()
        json["msg"] = msg
        return json
    }

    fun callUnity(json: String) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, json)
    }

    fun callUnity(event: String, flag: String, data: JSONObject?, msg: String) {
        callUnity(createEvent(event, flag, data, msg).toJSONString())
    }

    /** Calls the game's own method named by the event. */
    fun onProxyToGame(event: String, data: String) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, event, data)
    }

    /** Calls a static method of one of the engine's classes, if the engine holds it. */
    fun onProxyToEngine(className: String, method: String, types: Array<KClass<*>>, vararg args: Any?) {
        try {
            // A Kotlin class with a primitive form maps to it, so primitive parameters match:
            // Int::class becomes int, while String::class has none and stays java.lang.String.
            val javaTypes = types.map { it.javaPrimitiveType ?: it.java }.toTypedArray()
            Class.forName(className).getMethod(method, *javaTypes).invoke(null, *args)
        } catch (e: Exception) {
            // Any failure, whether a missing class, a missing method or an exception thrown inside
            // the call, is only logged, so the caller never sees it.
            Debugger.info("onProxyToEngine|$className.$method|$e")
        }
    }

    companion object {
        const val SUCCESS = "100"
        const val FAIL = "101"
        const val UNITY_OBJECT = "SDKCallback"
        const val UNITY_METHOD = "OnSDKEvent"
    }
}
