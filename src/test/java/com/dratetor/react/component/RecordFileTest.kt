package com.dratetor.react.component

import android.app.ProgressDialog
import android.content.ContentValues
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import com.dratetor.router.helper.ComponentEventHelper
import com.dratetor.router.utils.Params
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    fun unbindRealServices() {
        System.clearProperty("robolectric.bindRealServices")
    }

    private fun ffmpeg(vararg args: String): String {
        val process = ProcessBuilder(*args).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        assertEquals(out, 0, process.waitFor())
        return out.trim()
    }

    private fun probe(path: String, entry: String) =
        ffmpeg("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry, "-of", "csv=p=0", path)

    /** Compresses a one-second video of this size from the start; answers the output file. */
    private fun compress(size: String, filter: String, params: Map<String, String>): File {
        System.setProperty("robolectric.bindRealServices", "true")
        val activity = startGame()
        val source = File(activity.externalMediaDirs[0], "${System.currentTimeMillis()}.mp4")
        ffmpeg("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=$size:rate=30:duration=1",
            "-vf", filter, "-pix_fmt", "yuv420p", "-c:v", "libx264", source.path)
        val output = File(source.path.replace(".mp4", "_ziped.mp4"))
        ShadowMediaMetadataRetriever.addMetadata(output.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")

        ComponentEventHelper.eventHandler("doScreenRecCompresss", Params(params + ("screenRecFilePath" to source.path)))
        val result = gameEvent("doScreenRecCompresss")
        assertEquals(result.toString(), "100", result.getString("flag"))
        val info = result.getJSONObject("data")
        assertEquals(output.path, info.getString("compress_video_path"))
        assertEquals("1", info.getString("video_time"))
        assertEquals(String.format("%.2f", source.length() / 1048576f), info.getString("original_video_size"))
        assertEquals(String.format("%.2f", output.length() / 1048576f), info.getString("compress_video_size"))
        // The progress dialog was shown, and closed with the result.
        assertFalse((ShadowDialog.getLatestDialog() as ProgressDialog).isShowing)
        return output
    }

    private fun x264BitRate(file: File) = Regex("bitrate=(\\d+)").find(String(file.readBytes(), Charsets.ISO_8859_1))!!.groupValues[1]

    @Test
    fun compressesToThe540pShortSideAtTheSourcesLowerBitRate() {
        val output = compress("1280x720", "null", emptyMap())
        assertEquals("960,540", probe(output.path, "stream=width,height"))
        val source = File(output.path.replace("_ziped", ""))
        assertEquals("${probe(source.path, "stream=bit_rate").toLong() / 1000}", x264BitRate(output))
    }

    @Test
    fun aSmallVideoIsScaledByCompressScareAtTheAskedBitRate() {
        val output = compress("320x240", "noise=alls=60:allf=t", mapOf("compressScare" to "2", "compressBitRate" to "100"))
        assertEquals("160,120", probe(output.path, "stream=width,height"))
        assertEquals("100", x264BitRate(output))
    }

    @Test
    fun savesARecordingToTheAlbum() {
        val activity = startGame()
        val video = File(activity.externalMediaDirs[0], "1.mp4").apply { writeBytes(ByteArray(100) { it.toByte() }) }
        val album = ByteArrayOutputStream()
        // The media store's next entry, where the album's copy is written.
        val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val last = activity.application.contentResolver.insert(collection, ContentValues())!!.lastPathSegment!!.toLong()
        val resolver = shadowOf(activity.application.contentResolver)
        resolver.registerOutputStream(Uri.parse("$collection/${last + 1}"), album)

        ComponentEventHelper.eventHandler("doSaveScreenRecFileToAlbum", Params(mapOf("screenRecFilePath" to video.path)))
        assertEquals("100", gameEvent("doSaveScreenRecFileToAlbum").getString("flag"))
        assertArrayEquals(video.readBytes(), album.toByteArray())
        val values = resolver.insertStatements.last().contentValues
        assertEquals("DCIM/Publish", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("video/mp4", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))

        ComponentEventHelper.eventHandler("doSaveScreenRecFileToAlbum", Params(mapOf("screenRecFilePath" to video.path + ".gone")))
        assertEquals("101", gameEvent("doSaveScreenRecFileToAlbum").getString("flag"))
    }
}
