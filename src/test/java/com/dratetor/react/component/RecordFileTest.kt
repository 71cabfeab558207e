/*
 * Checks screen-recording file handling with real tools: ffmpeg makes one-second source videos,
 * the compress event writes *_ziped.mp4 beside them, and ffprobe plus the x264 options string
 * inside the output verify the size and bit rate. Compression runs with
 * robolectric.bindRealServices set, which the @After method clears so other tests get stubbed
 * services again. Saving to the album is checked through the shadow content resolver's insert
 * statements and an output stream registered for the expected row. Events go through send and
 * startGame from RecordScreenTest.kt.
 */
package com.dratetor.react.component

import android.app.ProgressDialog
import android.content.ContentValues
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import com.dratetor.router.utils.Params
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordFileTest {
    @After
    fun stubServices() {
        System.clearProperty("robolectric.bindRealServices")
    }

    /**
     * Runs an external command with stderr merged into stdout; a nonzero exit fails the test with
     * that output as the message, so ffmpeg and ffprobe must be runnable from the test process.
     */
    private fun run(vararg args: String): String {
        val process = ProcessBuilder(*args).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        assertEquals(out, 0, process.waitFor())
        return out.trim()
    }

    /**
     * Prints one field of the first video stream with no header or key, for example "960,540" for
     * width,height.
     */
    private fun probe(file: File, entry: String) =
        run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=$entry", "-of", "csv=p=0", file.path)

    /** The kbps libx264 was given, from the options it writes into the stream. */
    private fun x264BitRate(file: File) = Regex("bitrate=(\\d+)").find(String(file.readBytes(), Charsets.ISO_8859_1))!!.groupValues[1]

    /** Compresses a one-second video from the start; answers the source and the output. */
    private fun compress(size: String, filter: String, params: Map<String, String>): Pair<File, File> {
        // Set before startGame, so the activity and its services are created with real service
        // binding.
        System.setProperty("robolectric.bindRealServices", "true")
        // A nanoTime name gives every source a fresh path, so an output from an earlier
        // compression never collides with this one.
        val source = File(startGame().externalMediaDirs[0], "${System.nanoTime()}.mp4")
        run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=$size:rate=30:duration=1",
            "-vf", filter, "-pix_fmt", "yuv420p", "-c:v", "libx264", source.path)
        // The output path the code is expected to derive: the source name with _ziped before .mp4.
        val output = File(source.path.replace(".mp4", "_ziped.mp4"))
        // The shadow retriever reports 1000 ms for the output, which must come back as video_time
        // 1.
        ShadowMediaMetadataRetriever.addMetadata(output.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")

        val result = send("doScreenRecCompresss", Params(params + ("screenRecFilePath" to source.path)))
        assertEquals(result.toString(), "100", result.getString("flag"))
        val info = result.getJSONObject("data")
        assertEquals(output.path, info.getString("compress_video_path"))
        assertEquals("1", info.getString("video_time"))
        // Sizes are bytes divided by 1048576 with two decimals, e.g. 524288 bytes gives 0.50.
        assertEquals("%.2f %.2f".format(source.length() / 1048576f, output.length() / 1048576f),
            info.getString("original_video_size") + " " + info.getString("compress_video_size"))
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        // The progress dialog must have advanced and be closed once the answer arrives.
        assertTrue(dialog.progress > 0 && !dialog.isShowing)
        return source to output
    }

    @Test
    fun compressesToThe540pShortSideAtTheSourcesLowerBitRate() {
        // A video that is not there, or a file that is no video (no size, no extension), fails, closes the
        // dialog and frees the service for the next one.
        System.setProperty("robolectric.bindRealServices", "true")
        val dir = startGame().externalMediaDirs[0]
        // A missing file and a text file without an extension; each must answer 101 and leave the
        // dialog closed.
        for (path in listOf(File(dir, "none.mp4").path, File(dir, "notes").apply { writeText("text") }.path)) {
            assertEquals("101", send("doScreenRecCompresss", Params(mapOf("screenRecFilePath" to path))).getString("flag"))
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        // The "null" filter leaves the 1280x720 frames unchanged.
        val (source, output) = compress("1280x720", "null", emptyMap())
        // The short side 720 becomes 540 and the long side keeps the ratio: 1280 × 540 / 720 =
        // 960.
        assertEquals("960,540", probe(output, "width,height"))
        // ffprobe gives bit/s while the x264 option is in kbps, hence the division by 1000 before
        // comparing.
        assertEquals("${probe(source, "bit_rate").toLong() / 1000}", x264BitRate(output))
    }

    @Test
    fun aSmallVideoIsScaledByCompressScareAtTheAskedBitRate() {
        // compressScare 2 halves each side, 320x240 to 160x120, and the stream must carry the
        // asked 100 kbps.
        val (_, output) = compress("320x240", "noise=alls=60:allf=t", mapOf("compressScare" to "2", "compressBitRate" to "100"))
        assertEquals("160,120", probe(output, "width,height"))
        assertEquals("100", x264BitRate(output))
    }

    @Test
    fun savesARecordingToTheAlbum() {
        val activity = startGame()
        // Bytes 0 to 99, so the album copy can be compared byte for byte.
        val video = File(activity.externalMediaDirs[0], "1.mp4").apply { writeBytes(ByteArray(100) { it.toByte() }) }
        // The media store's next entry gets the copy.
        val album = ByteArrayOutputStream()
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Inserting an empty row reveals the last id in use, e.g. 5, so the save's row is 6 and
        // its stream is registered before the save runs.
        val last = activity.application.contentResolver.insert(videos, ContentValues())!!.lastPathSegment!!.toLong()
        val resolver = shadowOf(activity.application.contentResolver)
        resolver.registerOutputStream(Uri.parse("$videos/${last + 1}"), album)

        fun save(path: String) = send("doSaveScreenRecFileToAlbum", Params(mapOf("screenRecFilePath" to path))).getString("flag")
        assertEquals("100", save(video.path))
        assertArrayEquals(video.readBytes(), album.toByteArray())
        // The values of the save's own insert give the album folder and MIME type.
        val values = resolver.insertStatements.last().contentValues
        assertEquals("DCIM/Publish", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("video/mp4", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // A path that does not exist answers 101.
        assertEquals("101", save(video.path + ".gone"))
    }
}
