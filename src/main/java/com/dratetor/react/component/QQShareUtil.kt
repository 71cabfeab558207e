/*
 * Copies the content behind a content Uri into a newly created JPEG file in the app's external
 * Images directory, so a share flow can work with a plain file path. getPath opens the Uri through
 * the ContentResolver, makes sure the tmp directory exists and creates a file named with the
 * current millisecond timestamp. It then streams the bytes across and returns the file's absolute
 * path. Whatever streams were opened are closed in the finally block on every exit path.
 */
package com.dratetor.react.component

import android.content.Context
import android.net.Uri
import android.os.Build
import com.dratetor.router.internal.Debugger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class QQShareUtil {
    companion object {
        /**
         * 将uri指向的内容复制到 (externalFiles/Images)/tmp/shareImage<时间戳>.jpg
         * 返回该文件的绝对路径，失败返回null
         */
        fun getPath(context: Context, uri: Uri): String? {
            var inputStream: InputStream? = null
            var fileOutputStream: FileOutputStream? = null
            // Only logged; the copy below takes the same path on every SDK level.
            val isQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            Debugger.info("this go isQ|$isQ")
            return try {
                inputStream = context.contentResolver.openInputStream(uri)
                //先检查有没有临时目录，在确认有没有这个图片
                var file: File = File(
                    context.getExternalFilesDir("Images"),
                    "/tmp/shareImage" + System.currentTimeMillis() + ".jpg"
                )
                // Directory and file creation failures are only logged, so a failure here surfaces
                // later as an IOException caught below, which gives a null result.
                if (!file.parentFile.exists()) {
                    if (!file.parentFile.mkdirs()) {
                        Debugger.info("android q create dirs fail")
                    }
                }

                // createNewFile returns false when a file of that name already exists, for example
                // after two calls in the same millisecond; the stream below then truncates and
                // overwrites that file.
                if (!file.createNewFile()) {
                    Debugger.info("android q create new file fail")
                }

                fileOutputStream = FileOutputStream(file)
                if (null == inputStream) {
                    Debugger.info("getInputStream from uri is null")
                    // Returning here still runs the finally block, which closes the output stream
                    // opened just above.
                    return null
                } else {
                    val buf = ByteArray(4096)
                    var len: Int
                    while (inputStream.read(buf).also { len = it } != -1) {
                        fileOutputStream.write(buf, 0, len)
                    }
                    Debugger.info("file.getAbsolutePath()|${file.absolutePath}")
                    file.absolutePath
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                Debugger.info("getInputStream from uri FileNotFoundException : ${e.message}")
                null
            } catch (e: IOException) {
                e.printStackTrace()
                Debugger.info("getInputStream from uri IOException : ${e.message}")
                null
            } finally {
                // Each close has its own try, so a failure closing the output stream does not skip
                // closing the input stream.
                try {
                    if (null != fileOutputStream) {
                        fileOutputStream.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Debugger.info("fileOutputStream close exception : ${e.message}")
                }
                try {
                    if (null != inputStream) {
                        inputStream.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Debugger.info("inputStream close exception : ${e.message}")
                }
            }
        }
    }
}
