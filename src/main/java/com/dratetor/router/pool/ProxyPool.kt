/*
 * Reading context before it is assigned throws, since it is lateinit; getField gives null both for
 * an absent name and for a stored null.
 */
package com.dratetor.router.pool

import android.app.Activity
import android.content.Context

/**
 * The app's context, the game's current activity and values that components share by name.
 */
class ProxyPool {
    lateinit var context: Context
    var activity: Activity? = null
    private val fields = HashMap<String, Any?>()

    fun putField(name: String, value: Any?) {
        fields[name] = value
    }

    fun getField(name: String): Any? = fields[name]

    companion object {
        @JvmField
        val instance = ProxyPool()

        @JvmStatic
        fun getInstance() = instance
    }
}
