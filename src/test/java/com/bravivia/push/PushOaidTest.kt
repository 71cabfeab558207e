/*
 * Checks the push module's OAID caching, its SDK events to the game, and how PushTools builds URLs
 * and signed parameters. config() replaces the PushHelper singleton's settings from string pairs,
 * so each call's values govern the URL and parameter checks after it. Events go in through
 * ComponentEventHelper and come back as UnityPlayer messages.
 */
package com.bravivia.push

import android.app.Activity
import android.app.NotificationManager
import android.provider.Settings
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bravivia.push.util.PushTools
import com.dratetor.router.helper.ComponentEventHelper
import com.jalvivel.foundation.bean.AppInfoData
import com.jalvivel.foundation.utils.BaseDomainUtility
import com.jalvivel.foundation.utils.SpUtil
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.zaltador.publish.PublishMainActivity

@RunWith(RobolectricTestRunner::class)
class PushOaidTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun start() = Robolectric.buildActivity(PublishMainActivity::class.java).setup().get()
    /**
     * Builds a PushConfig from a fastjson object and reinitialises PushHelper with it.
     */
    private fun config(vararg values: Pair<String, String>) = PushHelper.getInstance().init(PushConfig(JSONObject(mapOf(*values))))

    @Test
    fun oaidCachedElseAskedOfTheDevice() {
        // The value the device reports, used as the OAID when nothing is cached.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-oaid")
        SpUtil.setStringValue(app, "ft_oaid", "cached-oaid")
        start()
        assertEquals("cached-oaid", AppInfoData.getOaId())
        // An empty cached value counts as missing, so the device value is read and written back to
        // ft_oaid.
        SpUtil.setStringValue(app, "ft_oaid", "")
        start()
        assertEquals("device-oaid", AppInfoData.getOaId())
        assertEquals("device-oaid", SpUtil.getStringValue(app, "ft_oaid", ""))
    }

    @Test
    fun pushEventsFromTheStart() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-oaid")
        val activity = start()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notifications start disabled, so the first state read is 0 and the one after returning
        // from settings is 1.
        notifications.setNotificationsEnabled(false)
        UnityPlayer.messages.clear()
        ComponentEventHelper.eventHandler("after_doinit", null)
        // after_doinit copies the OAID into the config's mac.
        assertEquals("device-oaid", PushHelper.getInstance().config.mac)
        assertEquals("https://p1.push.example/npush/publish_cn/", PushTools.getUrl(app))
        ComponentEventHelper.eventHandler("doGetNotificationState", null)
        ComponentEventHelper.eventHandler("doJumpNotificationSetting", null)
        val jump = shadowOf(activity).nextStartedActivityForResult
        // The settings page is opened for a result with request code 0x3C0, and its return
        // triggers the state report.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS to 0x3C0, jump.intent.action to jump.requestCode)
        notifications.setNotificationsEnabled(true)
        shadowOf(activity).receiveResult(jump.intent, Activity.RESULT_OK, null)
        // Each message is "OnSDKEvent|" plus JSON with event, flag and data.state; after_doinit
        // carries no state.
        assertEquals(listOf("after_doinit|100|null", "doGetNotificationState|100|0", "doJumpNotificationSetting|100|1"),
            UnityPlayer.messages.map { JSON.parseObject(it.substringAfter("OnSDKEvent|")) }
                .map { "${it["event"]}|${it["flag"]}|${it.getJSONObject("data")["state"]}" })
    }

    @Test
    fun urlRulesAndSigns() {
        // Splitting the domain on backticks gives two empty hosts first. The URL uses b.example,
        // the first non-empty one, over https, with the path npush/ plus appTitle and extraSign.
        config("appTitle" to "game", "extraSign" to "_x", "domain" to "``b.example`c.example", "isUseHttps" to "1", "channel" to "official")
        assertEquals(listOf("", "", "b.example", "c.example"), PushTools.getHostList())
        assertEquals("https://b.example/npush/game_x/", PushTools.getUrl(app))
        SpUtil.setStringValue(app, BaseDomainUtility.PUSH_SERVICES_DOMAIN, "svc.example")
        // A stored push-services domain takes precedence over the configured hosts.
        assertEquals("https://svc.example/npush/game_x/", PushTools.getUrl(app))
        SpUtil.setStringValue(app, BaseDomainUtility.PUSH_SERVICES_DOMAIN, "")
        config("appTitle" to "game", "domain" to "", "isUseHttps" to "0", "channel" to "official")
        // With no domain the URL falls back to a built-in host, and isUseHttps 0 gives http.
        assertEquals("http://s1.push.example/npush/game/", PushTools.getUrl(app))
        config("appTitle" to "game", "domain" to "a.example", "isUseHttps" to "0", "channel" to "vng_vn")
        // Channel vng_vn gets https even with isUseHttps 0.
        assertEquals("https://a.example/npush/game/", PushTools.getUrl(app))

        config("channel" to "official", "appTitle" to "game", "extraSign" to "_x", "version" to "1.0", "appKey" to "key",
            "mac" to "m", "language" to "zh", "adCode" to "ad")
        val sign = "72310719c681da9373254e30086a7273"
        // Both maps carry the same sign from one config, although only the first has token, lang
        // and adId, so those fields do not change it.
        assertEquals(mapOf("oprAlias" to "official", "mac" to "m", "token" to "t", "lang" to "zh", "version" to "1.0",
            "adId" to "ad", "sign" to sign), PushTools.getRegisterTokenParams("t"))
        assertEquals(mapOf("oprAlias" to "official", "mac" to "m", "version" to "1.0", "sign" to sign), PushTools.getDeleteDeviceParams())
    }
}
