/*
 * Runs the app inside Robolectric as a manual driver, not an assertion test, with the test playing
 * the Android system around it. After each event, a loop advances the main looper in 100 ms steps;
 * on each step it drains the activities, service starts and service stops that the app requested.
 * Services are built on their first start, kept in services by component, sent every later start
 * command, and destroyed when stopped. DeviceRetriever asks ffprobe for a video's duration.
 */
package org.zaltador.publish

import android.app.Service
import android.content.ComponentName
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.media.projection.MediaProjectionManager
import android.os.Looper
import com.baidu.speech.Microphone
import com.dratetor.react.component.answerCapture
import com.dratetor.router.helper.ComponentEventHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.time.Duration

/**
 * Starts the app under Robolectric as the game would: launches PublishMainActivity, runs SDK init,
 * then sends the game events given in the system property "events" (entries separated by ";;",
 * each a name or name=JSON params; "say=words" speaks into the microphone instead). The clock runs
 * two seconds after each entry, and on while a progress dialog shows. What the SDK sends the game
 * is printed as "game <- ...". The host's part: the user grants the app's permissions and the
 * screen-capture consent; the system binds and starts the app's services and prints each activity
 * that the app starts as "app -> ...".
 * Run: mvn -q test -Dtest=AppLauncher -Devents='doSimulator;;doBDASRStart={"isOpenVAD":"1"};;say=hello'
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppLauncher.DeviceRetriever::class])
class AppLauncher {
    /** The device's media framework reads a video's duration (ffprobe here), which Robolectric's retriever lacks. */
    @Implements(MediaMetadataRetriever::class)
    class DeviceRetriever : ShadowMediaMetadataRetriever() {
        private var path = ""

        @Implementation
        public override fun setDataSource(path: String) {
            this.path = path
        }

        /**
         * Only the duration key is answered: ffprobe prints seconds as a decimal, which becomes
         * whole milliseconds, so 12.345 gives "12345"; output that does not parse, such as the
         * empty output of a failed probe, gives null.
         */
        @Implementation
        public override fun extractMetadata(keyCode: Int) = if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION) null else
            ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start()
                .inputStream.bufferedReader().readText().trim().toDoubleOrNull()?.let { "${(it * 1000).toLong()}" }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Keyed by component, so a second start of the same service reuses the created controller
     * instead of building and creating it again.
     */
    private val services = HashMap<ComponentName, ServiceController<Service>>()

    @Test
    fun launch() {
        System.setProperty("robolectric.bindRealServices", "true")
        ShadowEnvironment.addExternalDir("sdcard")
        // Every permission the manifest requests is granted before the activity starts;
        // requestedPermissions is null when the manifest requests none, and then !! throws.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val consent = app.getSystemService(MediaProjectionManager::class.java)!!.createScreenCaptureIntent().component!!
        // The consent activity is registered so the app can resolve and start it; its component is
        // kept to recognise that intent in the loop below.
        shadowOf(app.packageManager).addActivityIfNotPresent(consent)
        val activity = Robolectric.buildActivity(PublishMainActivity::class.java).setup().get()
        // init always comes first; a missing property leaves only init, and blank entries are
        // dropped, so "doSimulator;;;;say=hi" gives init, doSimulator, say=hi.
        val events = listOf("init") + System.getProperty("events", "").split(";;").filter { it.isNotBlank() }
        for (entry in events) {
            // Only the first = splits: "a=b=c" gives name "a" and value "b=c", and an entry
            // without = gets an empty value.
            val name = entry.substringBefore('=').trim()
            val value = entry.substringAfter('=', "")
            if (name == "say") {
                Microphone.speak(value)
            } else {
                println("game -> $name $value")
                ComponentEventHelper.eventHandler(name, value)
            }
            var step = 0
            // The first 20 steps always run, two seconds of looper time; then the loop goes on
            // only while the latest dialog shows, until step reaches 600. Because && binds tighter
            // than ||, the cap of 600 limits only the dialog branch.
            while (step++ < 20 || ShadowDialog.getLatestDialog()?.isShowing == true && step < 600) {
                // generateSequence stops at the first null, so each pass drains everything started
                // since the previous step.
                for (intent in generateSequence { shadowOf(app).nextStartedActivity }) {
                    println("app -> " + listOfNotNull(intent.action, intent.dataString, intent.component?.flattenToShortString(),
                        intent.extras?.let { extras -> extras.keySet().associateWith { extras.get(it) } }).joinToString(" "))
                    // Only the consent screen is answered; other started activities are printed
                    // and left alone.
                    if (intent.component == consent) answerCapture(activity, intent, true)
                }
                for (intent in generateSequence { shadowOf(app).nextStartedService }) {
                    @Suppress("UNCHECKED_CAST")
                    services.getOrPut(intent.component!!) {
                        // Class.forName throws for a service class the test's class loader cannot
                        // find, which ends the test.
                        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
                    }.withIntent(intent).startCommand(0, step)
                }
                // A stop for a service never started here finds no controller and is ignored.
                for (intent in generateSequence { shadowOf(app).nextStoppedService }) services.remove(intent.component)?.destroy()
                // Each step idles the main looper for 100 ms of simulated time and also sleeps 100
                // ms of wall time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(100)
            }
        }
    }
}
