/*
 * Delivers events to JavaScript listeners through the device event emitter.
 */
package com.dratetor.reactnative

import com.facebook.react.ReactInstanceManager
import com.facebook.react.modules.core.DeviceEventManagerModule

object RnHelper {
    /** Sends an event to the React Native UI, once its context exists. */
    @JvmStatic
    fun emitEvent(manager: ReactInstanceManager, event: String, data: Any?) {
        // Without a current context the safe calls drop the event; nothing queues it for later.
        manager.currentReactContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(event, data)
    }
}
