/*
 * Routes each event from the game by name. register stores each entry of a mediator's spec under
 * its key. eventHandler checks that table first and calls the bound method by reflection. Other
 * names fall to the built-in cases, which reach the channel, every pooled component or a share
 * protocol.
 */
package com.dratetor.router.helper

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dratetor.router.component.ChannelServiceComponent
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.internal.Debugger
import com.dratetor.router.internal.EventManage
import com.dratetor.router.internal.SdkSettings
import com.dratetor.router.model.ShareInfo
import com.dratetor.router.model.RoleInfo
import com.dratetor.router.model.ZhifuInfo
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.share.ShareListener
import com.dratetor.router.protocol.function.share.SharePlatformType
import com.dratetor.router.protocol.function.share.ShareQQProtocol
import com.dratetor.router.protocol.function.share.ShareTikTokProtocol
import com.dratetor.router.protocol.function.share.ShareWeiBoProtocol
import com.dratetor.router.protocol.function.share.ShareWeiXinProtocol
import com.dratetor.router.utils.Params

/**
 * The game's way in: an event registered by a mediator runs its component's method; the framework
 * events (init, share, login, logout, pay, exit, createRole, enterGame, levelChange) reach what
 * the protocols offer.
 */
object ComponentEventHelper {
    /**
     * invoke compares a spec's type with these as exact strings, so a spec must spell out the full
     * class name.
     */
    const val PARAMS_TYPE = "com.dratetor.router.utils.Params"
    const val STRING_TYPE = "java.lang.String"

    /** One entry of a mediator's event spec. */
    class EventSpec(val key: String, val method: String, val type: String, val thread: String, val paramName: String, val description: String)

    private class Registered(val component: Any, val spec: EventSpec)

    /**
     * One entry per event name, guarded by this object's monitor in register and eventHandler.
     */
    private val events = HashMap<String, Registered>()

    /**
     * Entries are separated by backticks; each holds seven ';' fields: key, method, parameter type
     * (empty for none), a reserved field, thread (DEFAULT or UI), parameter name, description.
     */
    @JvmStatic
    fun parseSpec(spec: String): List<EventSpec> = spec.split('`').filter { it.isNotBlank() }.map {
        // Kotlin's split keeps trailing empty fields, so "doSimulator;doSimulator;;0;DEFAULT;;"
        // gives seven fields, with type "" and thread DEFAULT; an entry with no ';' has no f[1]
        // and throws.
        val f = it.split(';')
        EventSpec(f[0], f[1], f.getOrElse(2) { "" }, f.getOrElse(4) { "" }, f.getOrElse(5) { "" }, f.getOrElse(6) { "" })
    }

    @Synchronized
    fun register(spec: String, component: Any) {
        // A key that is already present is replaced, even if another component registered it.
        parseSpec(spec).forEach { events[it.key] = Registered(component, it) }
    }

    /** param is the event's parameters: a Params, a JSON object's text, a plain String, or null. */
    @JvmStatic
    fun eventHandler(event: String, param: Any?) {
        Debugger.info("eventHandler|$event|$param")
        // Only the lookup holds the lock; the handler runs after the lock is released.
        val registered = synchronized(this) { events[event] }
        if (registered != null) {
            val run = Runnable { invoke(registered, param) }
            // UI entries called off the main thread are posted and run after eventHandler returns;
            // everything else, DEFAULT included, runs now on the caller's thread.
            if (registered.spec.thread == "UI" && Looper.myLooper() != Looper.getMainLooper()) {
                Handler(Looper.getMainLooper()).post(run)
            } else {
                run.run()
            }
            // A registered name never reaches the built-in cases, so registering login, for
            // instance, would shadow the channel's login.
            return
        }
        val params = toParams(param)
        // Null when no channel is pooled; the channel cases then do nothing, except exit, which
        // falls back to the project tool.
        val channel = ComponentPool.instance.getComponent(ChannelServiceComponent::class.java.canonicalName!!) as? ChannelServiceComponent
        when (event) {
            "init" -> {
                // Each pooled component's init gets its own settings with the game's params put
                // over them.
                components().forEach { it.init(settingsWith(it, params)) }
                // init is reported finished here only when there is no channel; a channel answers
                // through EventManage itself.
                if (channel == null) EventManage.instance.initFinish(params, true)
            }
            "share" -> share(params)
            "login" -> channel?.login()
            "logout" -> channel?.logout()
            "pay" -> channel?.zhifu(ZhifuInfo(params))
            "exit" -> if (channel != null) channel.exitGame() else ToolHelper.projectTool().exitGame()
            "createRole", "enterGame", "levelChange" -> {
                // Stored for all three events before the channel is called, and even without a
                // channel, so roleInfo() inside those methods already sees the new role.
                EventManage.instance.roleInfo = RoleInfo(params)
                when (event) {
                    "createRole" -> channel?.createRole(params)
                    "enterGame" -> channel?.enterGame(params)
                    else -> channel?.levelChange(params)
                }
            }
            else -> Debugger.info("eventHandler|no handler for $event")
        }
    }

    private fun invoke(registered: Registered, param: Any?) {
        val spec = registered.spec
        val target = registered.component
        try {
            // The type picks the signature to look up: no arguments, one Params or one String.
            // getMethod finds only public methods, and a miss throws NoSuchMethodException, which
            // is caught below.
            when (spec.type) {
                "" -> target.javaClass.getMethod(spec.method).invoke(target)
                PARAMS_TYPE -> target.javaClass.getMethod(spec.method, Params::class.java).invoke(target, toParams(param))
                STRING_TYPE -> {
                    // A map supplies the entry named by paramName, so {code: 0} with paramName
                    // code gives "0"; other values pass their whole text, and null gives "".
                    val text = if (param is Map<*, *>) param[spec.paramName]?.toString() ?: "" else param?.toString() ?: ""
                    target.javaClass.getMethod(spec.method, String::class.java).invoke(target, text)
                }
                else -> Debugger.info("eventHandler|unsupported parameter type ${spec.type}")
            }
        } catch (e: Exception) {
            // Lookup errors and exceptions from the target method are both logged and swallowed
            // here, so the caller learns of neither.
            Debugger.info("eventHandler|${spec.key} failed|$e")
            e.printStackTrace()
        }
    }

    /**
     * Map keys become strings; blank text, null and other types give empty Params; non-blank text
     * must be a JSON object, or parseObject throws to the caller.
     */
    @JvmStatic
    fun toParams(param: Any?): Params = when (param) {
        is Params -> param
        is Map<*, *> -> Params(param.entries.associate { it.key.toString() to it.value })
        is String -> if (param.isBlank()) Params() else Params(JSON.parseObject(param))
        else -> Params()
    }

    private fun components() = ComponentPool.instance.all().filterIsInstance<ExtendServiceComponent>()

    private fun settingsWith(component: Any, params: Params) = SdkSettings.params(component).also { it.putAll(params) }

    /** params: platform (a SharePlatformType name), shareType (a ShareType name) and the ShareInfo fields. */
    private fun share(params: Params) {
        // fastjson fills ShareInfo's fields from the same params by name and ignores keys that
        // have no field, such as platform.
        val info = JSON.toJavaObject(JSONObject(params), ShareInfo::class.java)
        // valueOf is case-sensitive and needs an exact constant name such as wx_f; an unknown name
        // is logged and no result is reported.
        val platform = try {
            SharePlatformType.valueOf(params.getString("platform"))
        } catch (e: IllegalArgumentException) {
            Debugger.info("share|unknown platform ${params.getString("platform")}")
            return
        }
        // Success reports flag 100; fail and cancel both report 101 and differ only in the
        // message.
        val listener = object : ShareListener {
            override fun onSuccess(platform: SharePlatformType, info: ShareInfo) = report(platform, "100", "success")
            override fun onFail(platform: SharePlatformType, info: ShareInfo) = report(platform, "101", "fail")
            override fun onCancel(platform: SharePlatformType, info: ShareInfo) = report(platform, "101", "cancel")
        }
        val pool = ComponentPool.instance
        fun <T> find(type: Class<T>): T? = type.cast(pool.getComponent(type.canonicalName!!))
        // When no component implements the protocol, ?.let skips the share and the listener never
        // fires.
        when (platform) {
            SharePlatformType.qq, SharePlatformType.qq_f -> find(ShareQQProtocol::class.java)?.let {
                it.init(settingsWith(it, params))
                // qq shares to friends and qq_f to the zone; wx and wx_f below pick friends or
                // moments the same way.
                if (platform == SharePlatformType.qq) it.shareFriends(info, listener) else it.shareZone(info, listener)
            }
            SharePlatformType.wx, SharePlatformType.wx_f -> find(ShareWeiXinProtocol::class.java)?.let {
                it.init(settingsWith(it, params))
                if (platform == SharePlatformType.wx) it.shareFriends(info, listener) else it.shareMoments(info, listener)
            }
            SharePlatformType.tiktok -> find(ShareTikTokProtocol::class.java)?.let {
                it.init(settingsWith(it, params))
                it.share(info, listener)
            }
            SharePlatformType.wb -> find(ShareWeiBoProtocol::class.java)?.let {
                it.init(settingsWith(it, params))
                it.share(info, listener)
            }
        }
    }

    private fun report(platform: SharePlatformType, flag: String, msg: String) {
        val data = JSONObject()
        data["platform"] = platform.name
        ToolHelper.gameProxyTool().callUnity("share", flag, data, msg)
    }
}
