/*
 * Exercises GeneralModule, VerityModule and ShareCommonTool, plus the browser, simulator, launch
 * and screen-capture events. Permission requests go out through the module or an event, and the
 * test answers them with answer(). Outcomes come back either as React Native events in the
 * context's emitted list or as UnityPlayer messages read by flag(). targetSdkVersion is set by
 * hand in each test because it decides which storage permission is asked for.
 */
package com.dratetor.react.component

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.content.pm.*
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.ViewGroup
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.dratetor.react.component.kt.utils.ShareCommonTool
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.Promise
import com.jalvivel.foundation.tools.BaseSdkTools
import com.obbedex.common.webview.FTWebviewActivity
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.zaltador.foundation.BJMFoundationHelpler
import org.zaltador.publish.PublishMainActivity

@RunWith(RobolectricTestRunner::class)
class GeneralComponentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The React context of the running instance, taken from the component pool; its emitted list
     * records the events sent to JS.
     */
    private fun rn() = ((ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName!!)
        as ReactHelperProtocol).getReactInstanceManager() as ReactInstanceManager).currentReactContext
    /**
     * Returns the flag of the newest message naming the event; last throws if no message does.
     */
    private fun flag(event: String) = JSON.parseObject(UnityPlayer.messages.last { it.contains("\"$event\"") }
        .substringAfter("OnSDKEvent|")).getString("flag")

    /** The system's answer to the activity's last permission request. */
    private fun answer(activity: Activity, result: Int) = ReflectionHelpers.callInstanceMethod<Any?>(activity,
        "dispatchRequestPermissionsResult", ClassParameter.from(Int::class.javaPrimitiveType, 77), ClassParameter.from(Intent::class.java,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, shadowOf(activity).lastRequestedPermission.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result))))

    /**
     * Clears the React Native flag on the shared BaseSdkTools singleton after each test.
     */
    @After
    fun rnOff() = BaseSdkTools.getInstance().setRNSdkRunning(false)

    @Test
    fun permissionsAndSettingsPageFromReactNative() {
        // Set before the activity starts, so the activity comes up with React Native running.
        BaseSdkTools.getInstance().setRNSdkRunning(true)
        val controller = Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        val activity = controller.get()
        // The manifest's target (Robolectric reads 24 here without the merged manifest).
        activity.applicationInfo.targetSdkVersion = 34
        val context = rn()
        val module = context.getNativeModule(GeneralModule::class.java)!!
        // Drops the events from start-up, so the final list holds only this test's events.
        context.emitted.clear()
        // API 33: the storage pair becomes READ_MEDIA_IMAGES.
        module.requestPermission(JavaOnlyArray.of(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE))
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
        assertArrayEquals(arrayOf(READ_MEDIA_IMAGES), asked)
        // Another request code is not ours while RN runs; ours still arrives after it.
        activity.onRequestPermissionsResult(5, asked, intArrayOf(PERMISSION_DENIED))
        assertTrue(context.emitted.isEmpty())
        // answer() calls the activity's hidden dispatchRequestPermissionsResult with code 77 and a
        // single result for the last requested permission. Denied while no rationale is flagged
        // gives event 1.
        answer(activity, PERMISSION_DENIED)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_MEDIA_IMAGES, true)
        module.requestPermission(JavaOnlyArray.of(READ_EXTERNAL_STORAGE))
        // Denied with a rationale flagged gives event 2.
        answer(activity, PERMISSION_DENIED)
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        // Already granted, so it gives event 0 without a prompt.
        module.requestPermission(JavaOnlyArray.of(READ_EXTERNAL_STORAGE))
        // Empty after the remap: granted without a prompt.
        module.requestPermission(JavaOnlyArray.of(WRITE_EXTERNAL_STORAGE))
        // Opens the app's details page, and the later return to the activity reports event 3.
        module.goAppDetailPage()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:org.zaltador.publish", page.action to page.dataString)
        // Two resume cycles still give a single 3, so the return is reported once.
        controller.pause().resume().pause().resume()
        assertEquals(listOf(1, 2, 0, 0, 3), context.emitted.filter { it[0] == "sdk_permission_event" }.map { it[1] })
    }

    @Test
    fun browserSimulatorLaunchAndCapture() {
        val activity = Robolectric.buildActivity(PublishMainActivity::class.java).setup().get()
        UnityPlayer.messages.clear()
        for (canBackKey in listOf("0", "1")) {
            // canBackKey 0 keeps the page open on back, and 1 lets back close it.
            ComponentEventHelper.eventHandler("openBrowser", "{\"openUrl\":\"http://127.0.0.1/page\",\"orientation\":\"1\"," +
                "\"themeColor\":\"#336699\",\"canBackKey\":\"$canBackKey\"}")
            val web = Robolectric.buildActivity(FTWebviewActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
            // The page's root holds a bar coloured with themeColor, then the WebView.
            val root = web.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
            assertEquals(1, web.get().requestedOrientation)
            assertEquals(Color.parseColor("#336699"), (root.getChildAt(0).background as ColorDrawable).color)
            assertEquals("http://127.0.0.1/page", shadowOf(root.getChildAt(1) as WebView).lastLoadedUrl)
            web.get().onBackPressed()
            assertEquals(canBackKey == "1", web.get().isFinishing)
            // With back disabled, the page is closed through the bar's first child instead.
            if (canBackKey == "0") (root.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
            web.pause().stop().destroy()
        }
        // Both ways of closing send the close callback to the game.
        assertEquals(2, UnityPlayer.messages.count { it == "SDKCallback|event_sdk_close_browser|" })
        assertEquals("100", flag("doCloseBrowser"))

        ComponentEventHelper.eventHandler("doSimulator", null)
        // The flag is 101 on the default hardware and 100 once the hardware reads ranchu.
        assertEquals("101", flag("doSimulator"))
        ShadowBuild.setHardware("ranchu")
        ComponentEventHelper.eventHandler("doSimulator", null)
        assertEquals("100", flag("doSimulator"))

        ComponentEventHelper.eventHandler("doLaunchApp", "{\"launchUrl\":\"market://details?id=x\"}")
        val launch = shadowOf(activity).nextStartedActivity
        // doLaunchApp opens launchUrl with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW to "market://details?id=x", launch.action to launch.dataString)

        // The storage prompt (below API 33), unanswered until the user refuses (101) or allows (100, the image in the album).
        activity.applicationInfo.targetSdkVersion = 32
        val shot = java.io.File(app.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Inserts a placeholder row to learn the newest id, then captures writes to id last + 1,
        // where the next saved image is expected.
        val last = app.contentResolver.insert(images, android.content.ContentValues())!!.lastPathSegment!!.toLong()
        val album = java.io.ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("$images/${last + 1}"), album)
        for ((result, expected) in listOf(PERMISSION_DENIED to "101", PERMISSION_GRANTED to "100")) {
            ComponentEventHelper.eventHandler("doScreenCapture", "{\"url\":\"${shot.path}\"}")
            assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions)
            answer(activity, result)
            assertEquals(expected, flag("doScreenCapture"))
            // BJMFoundationHelpler records whether the capture was allowed.
            assertEquals("doScreenCapture|${expected == "100"}", BJMFoundationHelpler.calls.last())
        }
        // Only the allowed run wrote the shot's bytes into the album.
        assertArrayEquals(byteArrayOf(1, 2, 3), album.toByteArray())
        // The manifest's target 34: write access is never granted there, so nothing is asked and the capture goes ahead.
        activity.applicationInfo.targetSdkVersion = 34
        UnityPlayer.messages.clear()
        ComponentEventHelper.eventHandler("doScreenCapture", "{\"url\":\"${shot.path}\"}")
        assertEquals("100", flag("doScreenCapture"))
    }

    @Test
    fun verityModuleAndShareTools() {
        val module = rn().getNativeModule(VerityModule::class.java)!!
        val answers = ArrayList<Any?>()
        // Collects every value the module resolves, in call order.
        val promise = Promise { answers.add(it) }
        module.getSessionId(promise)
        for (name in listOf("verity_placeholder", "verity_placeholder_narrow", "verity_placeholder_flat", "none")) {
            module.isImageResourceValid(name, promise)
        }
        // The first answer is the session id, and only its length is checked.
        assertTrue((answers[0] as String).length >= 32)
        // Only verity_placeholder counts as a valid image; the narrow and flat variants fail like
        // a missing name.
        assertEquals(listOf(true, false, false, false), answers.drop(1))

        val tool = ShareCommonTool.instance
        val pm = shadowOf(app.packageManager)
        assertFalse(tool.isApkInstalled(app, "com.tencent.mm"))
        pm.installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; applicationInfo = ApplicationInfo() })
        assertTrue(tool.isApkInstalled(app, "com.tencent.mm"))
        assertFalse(tool.isAvailableIntent(app))
        // An activity that handles ACTION_SEND on the posting URI makes the intent available.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_SEND, Uri.parse("storylink://posting")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "story"; name = "story.Post" } })
        assertTrue(tool.isAvailableIntent(app))
        // Reads a JSON asset as text, and a missing file gives an empty string.
        assertEquals("Publish", JSON.parseObject(tool.getJsonFileData(app, "sdk_settings.json")).getJSONObject("projectInfo")["appTitle"])
        assertEquals("", tool.getJsonFileData(app, "missing.json"))
    }
}
