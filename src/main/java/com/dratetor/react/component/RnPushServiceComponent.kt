/*
 * Starts the push service in afterInit and reports the notification switch to the game through
 * callUnity. Both a direct query and a return from the settings page go through
 * sendNotificationState. The jump's answer comes from onActivityResult and uses the jump's event
 * name.
 */
package com.dratetor.react.component

import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.bravivia.push.PushConfig
import com.bravivia.push.PushHelper
import com.bravivia.push.util.PushTools
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.internal.SdkSettings
import com.jalvivel.foundation.bean.AppInfoData

/**
 * Starts the push service with the settings file's "push" section and the device's id, and tells the
 * game the notification switch's state, also on return from the system's notification settings.
 */
class RnPushServiceComponent : ExtendServiceComponent() {
    fun afterInit() {
        val config = JSONObject(SdkSettings.section("push"))
        // Overwrites any mac entry in the section with AppInfoData.getOaId()'s value, which getMac
        // then returns.
        config["mac"] = AppInfoData.getOaId()
        PushHelper.getInstance().init(PushConfig(config))
        // The game learns that init has finished from the after_doinit success event, which is
        // sent after the push config is stored.
        with(gameProxyTool()) { callUnity(createEventWithSuccess("after_doinit", "").toJSONString()) }
    }

    fun doGetNotificationState() {
        sendNotificationState("doGetNotificationState")
    }

    fun doJumpNotificationSetting() {
        // A local copy lets the null check smart-cast the activity.
        val activity = activity
        if (activity == null) {
            with(gameProxyTool()) { callUnity(createEventWithFail(JUMP_EVENT, "").toJSONString()) }
            return
        }
        PushTools.openApplicationNotificationSetting(activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // resultCode and data are ignored; the state is read again because the user may have
        // changed it on that page.
        if (requestCode == NOTIFICATION_SETTING_CODE) sendNotificationState(JUMP_EVENT)
    }

    private fun sendNotificationState(event: String) {
        val data = JSONObject()
        data["state"] = if (PushTools.notificationEnabled(context)) "1" else "0"
        with(gameProxyTool()) { callUnity(createEventWithSuccess(event, data, "").toJSONString()) }
    }

    companion object {
        private const val JUMP_EVENT = "doJumpNotificationSetting"
        private const val NOTIFICATION_SETTING_CODE = 0x3C0
    }
}
