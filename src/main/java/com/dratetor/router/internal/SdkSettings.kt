/*
 * load must run first; until then section and params see an empty object and give empty results,
 * and projectInfo keeps its defaults.
 */
package com.dratetor.router.internal

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dratetor.router.model.ProjectInfo
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.utils.Params
import com.jalvivel.foundation.tools.BaseSdkTools

/**
 * The settings file shipped with the app (assets/sdk_settings.json): the project info, whether
 * React Native runs, and each component's parameters (p1..p8) under the name it is registered by.
 */
object SdkSettings {
    const val FILE = "sdk_settings.json"

    var projectInfo = ProjectInfo()
        private set
    /**
     * Holds the parsed file. params looks up components.<registered name>, so a component
     * registered as "wx" gets components.wx, and an unnamed or unregistered one gets empty Params.
     */
    private var settings = JSONObject()

    @JvmStatic
    fun load(context: Context) {
        // Reads the whole asset as text; a missing file throws from open and leaves the old
        // settings in place.
        settings = context.assets.open(FILE).use { JSON.parseObject(String(it.readBytes())) }
        projectInfo = settings.getObject("projectInfo", ProjectInfo::class.java) ?: ProjectInfo()
        // An absent rnRunning key reads as false.
        BaseSdkTools.getInstance().setRNSdkRunning(settings.getBooleanValue("rnRunning"))
    }

    /** A section of the file other than the components' parameters, such as "push". */
    @JvmStatic
    fun section(name: String): JSONObject = settings.getJSONObject(name) ?: JSONObject()

    /** A fresh copy of the parameters of the component registered under that name. */
    @JvmStatic
    fun params(component: Any): Params =
        Params(section("components").getJSONObject(ComponentPool.instance.nameOf(component)) ?: JSONObject())
}
