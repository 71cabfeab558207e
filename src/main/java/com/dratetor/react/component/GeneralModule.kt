/*
 * Each React method looks up GeneralComponent in the pool at call time and does nothing when none
 * is registered.
 */
package com.dratetor.react.component

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.dratetor.router.pool.ComponentPool

/** React Native's way to GeneralComponent's permission request and the app settings page. */
class GeneralModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "GeneralModule"
    }

    /**
     * A null canonical name becomes "", and as? yields null for a missing entry or one of another
     * type.
     */
    private fun component(): GeneralComponent? =
        ComponentPool.getInstance().getComponent(GeneralComponent::class.java.canonicalName ?: "") as? GeneralComponent

    @ReactMethod
    fun requestPermission(permissions: ReadableArray) {
        // Builds a String array of the same length, taking element i from index i.
        component()?.requestPermission(Array(permissions.size()) { permissions.getString(it) })
    }

    @ReactMethod
    fun goAppDetailPage() {
        component()?.goAppDetailPage()
    }
}
