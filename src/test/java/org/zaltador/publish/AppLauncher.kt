package org.zaltador.publish

import android.content.pm.PackageManager
import android.os.Looper
import com.baidu.speech.Microphone
import com.dratetor.router.helper.ComponentEventHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * Starts the app under Robolectric as the game would: launches PublishMainActivity, runs SDK init,
 * then sends the game events given in the system property "events" (entries separated by ";;",
 * each a name or name=JSON params; "say=words" speaks into the microphone instead). The user grants
 * the app's permissions, and the clock runs two seconds after each entry. What the SDK sends the
 * game is printed as "game <- ...".
 * Run: mvn -q test -Dtest=AppLauncher -Devents='doSimulator;;doBDASRStart={"isOpenVAD":"1"};;say=hello'
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        val events = listOf("init") + System.getProperty("events", "").split(";;").filter { it.isNotBlank() }
        for (entry in events) {
            val name = entry.substringBefore('=').trim()
            val value = entry.substringAfter('=', "")
            if (name == "say") {
                Microphone.speak(value)
            } else {
                println("game -> $name $value")
                ComponentEventHelper.eventHandler(name, value)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
    }
}
