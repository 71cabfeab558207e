/*
 * Registers the React Native module "RecordScreenModule". Its init looks up the pooled
 * RnRecordScreenComponent and initialises it with empty Params, and the call does nothing if the
 * pool holds no such component.
 */
package com.dratetor.react.component

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.utils.Params

class RnRecordScreenModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "RecordScreenModule"
    }

    @ReactMethod
    fun init() {
        val instance = ComponentPool.getInstance()
            .getComponent(RnRecordScreenComponent::class.java.canonicalName ?: "")
        (instance as? RnRecordScreenComponent)?.init(Params())
    }
}
