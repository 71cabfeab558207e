/*
 * Builder gathers the context, source path, quality, logging flag and listener, and build hands
 * them to a Biscuit. asyncCompress runs compress on a new thread, catches every exception and
 * posts the result to the main looper. There the listener gets either the output path or a
 * CompressException. compress decodes the file, writes the JPEG and returns its absolute path.
 */
package sdk.proxy.component.biscuit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.dratetor.router.internal.Debugger
import java.io.File
import java.io.FileOutputStream

/**
 * Compresses one image file to JPEG at the given quality into the app's cache (folder "biscuit"),
 * off the main thread; the new path, or a CompressException, reaches the listener on the main thread.
 */
class Biscuit private constructor(private val builder: Builder) {
    fun asyncCompress() {
        Thread {
            val result: Any = try {
                compress()
            } catch (e: Exception) {
                // Other exceptions are wrapped with their text and the source path, so onError
                // only ever receives CompressException.
                e as? CompressException ?: CompressException(e.toString(), builder.path)
            }
            Handler(Looper.getMainLooper()).post {
                if (result is CompressException) builder.listener?.onError(result)
                else builder.listener?.onSuccess(result as String)
            }
        }.start()
    }

    private fun compress(): String {
        val path = builder.path
        // decodeFile returns null when it cannot decode, as for a file that is not an image, so
        // the failure comes before any output file is made.
        val bitmap = BitmapFactory.decodeFile(path) ?: throw CompressException("not an image: $path", path)
        val dir = File(builder.context.cacheDir, "biscuit")
        dir.mkdirs()
        // E.g. photo.png becomes biscuit/photo_<millis>.jpg in the cache, so repeated runs on one
        // file get new names unless they fall in the same millisecond.
        val target = File(dir, "${File(path).nameWithoutExtension}_${System.currentTimeMillis()}.jpg")
        FileOutputStream(target).use {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, builder.quality, it)) {
                throw CompressException("compress failed: $path", path)
            }
        }
        bitmap.recycle()
        if (builder.loggingEnabled) {
            Debugger.info("Biscuit|$path (${File(path).length()}) -> ${target.path} (${target.length()})")
        }
        return target.absolutePath
    }

    class Builder(internal val context: Context) {
        internal var path = ""
        internal var loggingEnabled = false
        /**
         * Passed to Bitmap.compress as is, which takes 0 to 100.
         */
        internal var quality = 100
        internal var listener: CompressListener? = null

        fun path(path: String) = apply { this.path = path }
        fun loggingEnabled(enabled: Boolean) = apply { loggingEnabled = enabled }
        fun quality(quality: Int) = apply { this.quality = quality }
        fun listener(listener: CompressListener) = apply { this.listener = listener }
        fun build() = Biscuit(this)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Builder(context)
    }
}
