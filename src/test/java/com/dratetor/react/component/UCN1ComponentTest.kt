/*
 * Tests the UC channel component through the game's events, with UCGameSdk.defaultSdk() recording
 * every call it receives and letting the test sign in, pay an order or ask for an account switch.
 * Each test builds the activity from a ucgame pull-up intent, runs the channel's init, sends
 * events and reads the answers from UnityPlayer's messages through answers. The SDK and the
 * messages are reset before every test, while the component comes from the component pool as
 * channel_uc, so one instance keeps its state across the events of a test.
 */
package com.dratetor.react.component

import android.content.Intent
import android.net.Uri
import cn.gundam.sdk.shell.open.ParamInfo
import cn.uc.gamesdk.UCGameSdk
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.internal.EventManage
import com.dratetor.router.internal.SdkSettings
import com.dratetor.router.model.ZhifuInfo
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.pool.ProxyPool
import com.dratetor.router.utils.Params
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.RobolectricTestRunner
import org.zaltador.publish.PublishMainActivity
import java.security.MessageDigest
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class UCN1ComponentTest {
    private val sdk = UCGameSdk.defaultSdk()
    /**
     * A role as the game sends it; roleLevel and createTime are strings that the SDK call receives
     * as numbers.
     */
    private val role = Params(mapOf("roleId" to "r1", "roleName" to "Ann", "roleLevel" to "3", "serverId" to "s1",
        "serverName" to "One", "createTime" to "1700000000"))

    @Before
    fun fresh() {
        sdk.reset()
        UnityPlayer.messages.clear()
    }

    private fun launch() = Robolectric.buildActivity(PublishMainActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("ucgame://pullup?from=uc"))).setup().get()

    /** What the game received for the event: "flag|msg|passport|password". */
    private fun answers(event: String) = UnityPlayer.messages.filter { it.startsWith("SDKCallback|OnSDKEvent|") }
        .map { JSON.parseObject(it.substringAfter("OnSDKEvent|")) }.filter { it.getString("event") == event }
        .map { val data = it.getJSONObject("data"); listOf(it["flag"], it["msg"], data["passport"], data["password"]).joinToString("|") }

    /**
     * Lowercase hex MD5 of the text's UTF-8 bytes, the form the pay tests compare the sign with.
     */
    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The channel's part of the game's init event (the event itself runs every component's init). */
    private fun initChannel() = uc.init(SdkSettings.params(uc))

    /**
     * Read from the pool on every use, so the test holds the same instance the events reach.
     */
    private val uc get() = ComponentPool.instance.getComponent("channel_uc") as UCN1Component

    @Test
    fun initLoginLogoutSwitchAndExitFromTheStart() {
        // The device has external storage, which the recorder's init needs.
        if (RuntimeEnvironment.getApplication().externalMediaDirs.isEmpty()) ShadowEnvironment.addExternalDir("sdcard")
        val activity = launch()
        // The init event passes the game ids and the pull-up URI to initSdk and answers flag 100.
        ComponentEventHelper.eventHandler("init", null)
        val init = sdk.recorded["initSdk"]!!
        val game = init["gameParams"] as ParamInfo
        assertEquals(listOf(100001, 20001), listOf(game.gameId, game.cpId))
        assertEquals("ucgame://pullup?from=uc", init["pullup_info"])
        assertEquals(listOf("100||null|null"), answers("init"))

        // A login before the SDK is signed in answers 101; after signIn the retried login answers
        // 100 with passport UC_NEW and the sid as password.
        ComponentEventHelper.eventHandler("login", null)
        sdk.signIn("sid-1")
        ComponentEventHelper.eventHandler("login", "")
        assertEquals(listOf("101|not signed in|null|null", "100||UC_NEW|sid-1"), answers("login"))
        // The sid also becomes the account uid.
        assertEquals("sid-1", EventManage.instance.accountInfo.uid)

        ComponentEventHelper.eventHandler("logout", null)
        ComponentEventHelper.eventHandler("logout", null) // nobody signed in: only logged
        sdk.signIn("sid-2")
        ComponentEventHelper.eventHandler("login", null)
        // The switch is answered as a logout, so the two 100 entries come from the first logout
        // and this switch, and the passport ends empty.
        sdk.requestAccountSwitch()
        assertEquals(listOf("100||null|null", "100||null|null"), answers("logout"))
        assertEquals("", EventManage.instance.accountInfo.passport)

        ComponentEventHelper.eventHandler("exit", null)
        // exit finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun paySignedAndAnsweredFromTheStart() {
        launch()
        initChannel()
        sdk.signIn("sid-1")
        ComponentEventHelper.eventHandler("login", null)
        // pay is a JSON string; ext carries the key appended to the sign input, and roleName holds
        // an '&'.
        val pay = JSONObject(mapOf<String, Any>("ext" to "{\"ucApiKey\":\"K\"}", "serverId" to "s1", "roleId" to "r1",
            "roleName" to "a&b", "roleLevel" to "10", "gameCallbackUrl" to "http://127.0.0.1/n", "gameCash" to "6",
            "gameOrderNo" to "O1")).toJSONString()
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY) // a device that writes decimals with a comma
        try { ComponentEventHelper.eventHandler("pay", pay) } finally { Locale.setDefault(locale) }
        // Amount 6 is written 6.00 even under a comma locale, and callbackInfo joins serverId and
        // order number with an underscore.
        val sent = sdk.recorded["pay"]!!
        assertEquals(listOf("6.00", "sid-1", "s1_O1", "O1", "MD5"),
            listOf("amount", "accountId", "callbackInfo", "cpOrderId", "signType").map { sent[it] })
        // Sorted, signType skipped, '&' removed, ext's key appended.
        assertEquals(md5("accountId=sid-1amount=6.00callbackInfo=s1_O1cpOrderId=O1grade=10" +
            "notifyUrl=http://127.0.0.1/nroleId=r1roleName=abserverId=s1K"), sent["sign"])
        assertEquals(listOf<String>(), answers("pay")) // unpaid: nothing to report

        // Once the SDK holds a paid order, the same pay event answers 100.
        sdk.payOrder("UC-1")
        ComponentEventHelper.eventHandler("pay", pay)
        assertEquals(listOf("100||null|null"), answers("pay"))
    }

    @Test
    fun ycPayDividesByHundredSkipsNullsAndSignsWithTheSettingsKey() {
        launch()
        initChannel()
        sdk.signIn("sid-1")
        ComponentEventHelper.eventHandler("login", null)
        // In yc mode gameCash is in hundredths: 650 gives 6.50.
        SdkSettings.projectInfo.isYc = true
        uc.zhifu(object : ZhifuInfo(Params(mapOf("serverId" to "s1", "roleId" to "r1", "roleName" to "n",
            "roleLevel" to "2", "gameCash" to "650", "gameOrderNo" to "O2"))) {
            // A null notify URL is left out of the sign input; the expected string below has no
            // notifyUrl part.
            override fun getGameCallbackUrl(): String? = null
        })
        val sent = sdk.recorded["pay"]!!
        // accountId comes out as UC_NEW here, and callbackInfo is the order number alone.
        assertEquals(listOf("6.50", "UC_NEW", "O2"), listOf("amount", "accountId", "callbackInfo").map { sent[it] })
        assertEquals(md5("accountId=UC_NEWamount=6.50callbackInfo=O2cpOrderId=O2grade=2roleId=r1roleName=nserverId=s1uc-app-key"),
            sent["sign"])
    }

    @Test
    fun roleReportsFromTheStartAndLevelsOnlyAfterEnterGame() {
        launch()
        initChannel()
        // createRole reports at once, with level and creation time as longs and the server as
        // zone.
        ComponentEventHelper.eventHandler("createRole", role)
        val sent = sdk.recorded["submitRoleData"]!!
        assertEquals(listOf("r1", "Ann", 3L, "s1", "One", 1700000000L),
            listOf("roleId", "roleName", "roleLevel", "zoneId", "zoneName", "roleCTime").map { sent[it] })

        ComponentEventHelper.eventHandler("enterGame", role)
        // After enterGame a level change reports the new level, 5.
        ComponentEventHelper.eventHandler("levelChange", Params(role).apply { put("roleLevel", "5") })
        assertEquals(5L, sdk.recorded["submitRoleData"]!!["roleLevel"])

        // A component that has not entered the game drops level changes.
        val fresh = UCN1Component()
        sdk.recorded.clear()
        // Nothing is reported before enterGame on this instance.
        fresh.levelChange(role)
        assertNull(sdk.recorded["submitRoleData"])
        fresh.enterGame(role)
        // Clearing after enterGame makes the level change the only call recorded.
        sdk.recorded.clear()
        fresh.levelChange(role)
        assertEquals(5L, sdk.recorded["submitRoleData"]!!["roleLevel"])
    }

    @Test
    fun sdkExceptionsOnLoginAreReportedToTheGame() {
        launch()
        ComponentEventHelper.eventHandler("login", null) // before init
        ProxyPool.instance.activity = null
        uc.init(SdkSettings.params(uc)) // no activity: reported as failed
        // initSdk is never reached without an activity.
        assertNull(sdk.recorded["initSdk"])
        assertEquals(listOf("101|init failed|null|null"), answers("init"))
        ComponentEventHelper.eventHandler("login", null) // without an activity
        // Both logins, before init and without an activity, answer 101 with the same message.
        assertEquals(listOf("101|uc登陆异常|null|null", "101|uc登陆异常|null|null"), answers("login"))
    }
}
