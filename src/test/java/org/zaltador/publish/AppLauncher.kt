package org.zaltador.publish

import android.os.Looper
import com.dratetor.router.helper.ComponentEventHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric as the game would: launches PublishMainActivity, runs SDK init,
 * then sends the game events given in the system property "events" (entries separated by ";;",
 * each a name or name=JSON params). What the SDK sends the game is printed as "game <- ...".
 * Run: mvn -q test -Dtest=AppLauncher -Devents='doSimulator;;doBDTTSStart={"content":"hello"}'
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        val events = listOf("init") + System.getProperty("events", "").split(";;").filter { it.isNotBlank() }
        for (entry in events) {
            val name = entry.substringBefore('=').trim()
            println("game -> $name ${entry.substringAfter('=', "")}")
            ComponentEventHelper.eventHandler(name, entry.substringAfter('=', ""))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
