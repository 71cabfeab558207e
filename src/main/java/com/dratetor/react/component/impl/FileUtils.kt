/*
 * Reads a whole file into a string and writes a string over a file, both as UTF-8 by Kotlin's
 * defaults. Errors are printed and swallowed. A failed read returns whatever bytes arrived before
 * the failure, possibly an empty string, and a failed write gives the caller no signal.
 */
package com.dratetor.react.component.impl

import com.dratetor.router.helper.ToolHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtils {

    fun readFileContent(file: File?): String {
        // Bytes are gathered and decoded once, so a character split across chunks stays whole.
        val builder = ByteArrayOutputStream()
        var fileInputStream: FileInputStream? = null
        try {
            fileInputStream = FileInputStream(file)
            val buffer = ByteArray(1024)
            var read: Int
            while (fileInputStream.read(buffer).also { read = it } != -1) {
                builder.write(buffer, 0, read)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ToolHelper.ioTool()?.closeSilent(fileInputStream)
        }
        return String(builder.toByteArray())
    }

    fun writeFile(file: File?, content: String) {
        var fileOutputStream: FileOutputStream? = null
        try {
            // FileOutputStream truncates an existing file, so content replaces the old contents
            // rather than appending.
            fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(content.toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ToolHelper.ioTool()?.closeSilent(fileOutputStream)
        }
    }
}
