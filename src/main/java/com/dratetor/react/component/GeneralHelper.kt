/*
 * Holds one static helper that Java can call. It copies rather than moves, so the source file
 * stays. Its exceptions are printed and turned into onFail instead of reaching the caller.
 */
package com.dratetor.react.component

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.net.URLConnection

/**
 * Moves files into the device's album.
 */
object GeneralHelper {
    interface MoveFileListener {
        fun onSuccess()

        fun onFail()
    }

    /**
     * Copies the file into the album folder DCIM/appName (through the media store from Android Q,
     * else into the public DCIM folder, then scanned), and reports the outcome to the listener.
     */
    @JvmStatic
    fun moveFileToDCIM(context: Context, path: String, appName: String, listener: MoveFileListener) {
        try {
            val file = File(path)
            // Directories and missing paths end up in onFail through the catch below.
            if (!file.isFile) throw FileNotFoundException(path)
            val mimeType = URLConnection.guessContentTypeFromName(file.name) ?: "image/*"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + appName)
                }
                // Only video types go to the video collection; everything else, audio included,
                // goes to images.
                val collection = if (mimeType.startsWith("video")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val uri = context.contentResolver.insert(collection, values) ?: throw FileNotFoundException(collection.toString())
                // use closes both streams even when the copy fails; a null output stream makes !!
                // throw, which also ends in onFail.
                context.contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appName)
                // copyTo creates missing parent folders and, because overwrite is true, replaces a
                // file of the same name.
                val target = file.copyTo(File(dir, file.name), true)
                // No scan callback is given, so success is reported before indexing finishes.
                MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), arrayOf(mimeType), null)
            }
            listener.onSuccess()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onFail()
        }
    }
}
