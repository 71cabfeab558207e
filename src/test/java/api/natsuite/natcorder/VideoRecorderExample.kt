/*
 * Drives one MediaRecorder in the order a caller must keep: frames and samples are committed with
 * rising nanosecond timestamps, then finishWriting is called once. Its callback is bridged into a
 * future so the test can wait for it. The written file is then dumped as run-length groups.
 */
package api.natsuite.natcorder

import android.graphics.Color
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.zaltador.publish.PublishMainActivity
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Records a video under Robolectric as the game engine would: launches PublishMainActivity, registers
 * the device's encoders (DeviceEncoder, which pass their input through), makes an MP4Recorder for 64x48
 * frames cropped to 48x48 with stereo audio, commits one frame per colour in the system property
 * "colors" (colour names or RRGGBBAA hex, comma-separated), each followed by two audio samples, at
 * 30 fps, and finishes. It prints the path the callback receives and the file's bytes as runs
 * "count x value": each frame's BT.601 Y, U and V planes, and the samples as 16-bit little-endian PCM
 * (audio before the first video output is dropped).
 * Run: mvn -q test -Dtest=VideoRecorderExample -Dcolors=red,green,0000ffff
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceEncoder::class])
class VideoRecorderExample {
    @Test
    fun record() {
        val activity = Robolectric.buildActivity(PublishMainActivity::class.java).setup().get()
        DeviceEncoder.register()
        val output = File(activity.cacheDir, "recording.mp4").path
        val recorder: MediaRecorder = MP4Recorder(output, 64, 48, 48, 48, 30f, 44100, 2, 1000000, 2, 64000)
        // Hex is parsed as a Long first, so values above 7fffffff still fit before being cut to an
        // Int. A colour name gives ARGB, which is rotated one byte left: red ff ff 00 00 becomes
        // RGBA ff 00 00 ff.
        System.getProperty("colors", "red,green,blue").split(',').map { it.trim() }.forEachIndexed { i, color ->
            val rgba = color.toLongOrNull(16)?.toInt() ?: Color.parseColor(color).let { it shl 8 or (it ushr 24) }
            val frame = ByteBuffer.allocateDirect(64 * 48 * 4)
            // putInt writes big-endian by default, so each pixel's bytes lie in R, G, B, A order.
            while (frame.hasRemaining()) frame.putInt(rgba)
            println("engine -> commitFrame %s (RGBA %08x) at %d ms, commitSamples [0.5, -0.5] at %d ms".format(color, rgba, i * 33, i * 33 + 16))
            recorder.commitFrame(frame, i * 33_333_333L)
            // The two sleeps add up to 33 ms, which keeps wall time in step with the 33,333,333 ns
            // frame spacing.
            Thread.sleep(16)
            recorder.commitSamples(floatArrayOf(0.5f, -0.5f), i * 33_333_333L + 16_000_000L)
            Thread.sleep(17)
        }
        val path = CompletableFuture<String>()
        recorder.finishWriting(path::complete)
        println("engine <- onRecording ${path.get(10, TimeUnit.SECONDS)}")
        val bytes = File(output).readBytes()
        val runs = StringBuilder()
        var i = 0
        while (i < bytes.size) {
            var j = i
            // Extends j over the run of bytes equal to bytes[i], so 0, 0, 7 prints " 2x0 1x7",
            // with values read unsigned.
            while (j < bytes.size && bytes[j] == bytes[i]) j++
            runs.append(" ${j - i}x${bytes[i].toInt() and 0xff}")
            i = j
        }
        println("file: ${bytes.size} bytes:$runs")
    }
}
