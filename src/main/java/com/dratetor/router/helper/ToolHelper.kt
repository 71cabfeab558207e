/*
 * Groups the shared tools behind static accessors for Java callers. The tools that need Android
 * read ProxyPool's context and prefer its current activity when one is set, so
 * ProxyPool.instance.context must be assigned before any of them runs.
 */
package com.dratetor.router.helper

import android.content.Context
import android.content.res.Configuration
import android.widget.Toast
import com.dratetor.router.pool.ProxyPool
import java.io.Closeable
import java.io.File
import java.security.MessageDigest

/** The tools that components share. */
object ToolHelper {
    private val gameProxy = GameProxyTool()

    /**
     * A getter, so each use reads ProxyPool's current context rather than a value fixed at first
     * use.
     */
    private val context: Context get() = ProxyPool.instance.context

    @JvmStatic
    fun gameProxyTool() = gameProxy

    @JvmStatic
    fun stringTool() = StringTool

    @JvmStatic
    fun screenTool() = ScreenTool

    @JvmStatic
    fun projectTool() = ProjectTool

    @JvmStatic
    fun spTool() = SpTool

    @JvmStatic
    fun fileTool() = FileTool

    @JvmStatic
    fun ioTool() = IoTool

    @JvmStatic
    fun appTool() = AppTool

    @JvmStatic
    fun reflectTool() = ReflectTool

    /**
     * MD5 formats each of the 16 digest bytes as two hex digits, a negative byte such as -1 as
     * "ff", giving 32 characters.
     */
    object StringTool {
        fun isEmpty(text: CharSequence?) = text.isNullOrEmpty()

        /** Lower-case hex MD5 of the text's UTF-8 bytes. */
        fun MD5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    object ScreenTool {
        /** True when the game's screen is landscape. */
        fun screenOrientation(): Boolean {
            val resources = (ProxyPool.instance.activity ?: context).resources
            return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
    }

    object ProjectTool {
        /** Closes the game. */
        fun exitGame() {
            ProxyPool.instance.activity?.finishAffinity()
        }
    }

    object SpTool {
        /**
         * Opened on each access from the private "sdk_tool" file, which is not the file SpUtil
         * uses.
         */
        private val preferences get() = context.getSharedPreferences("sdk_tool", Context.MODE_PRIVATE)

        /**
         * The default also covers a stored null.
         */
        fun getString(key: String, def: String): String = preferences.getString(key, def) ?: def

        fun setString(key: String, value: String) {
            preferences.edit().putString(key, value).apply()
        }
    }

    object FileTool {
        /**
         * File.length gives 0 for a path that does not exist.
         */
        fun getFileSize(path: String): Long = File(path).length()

        fun deleteAllFilesOfDir(dir: File) {
            // Children are emptied before being deleted, and dir itself stays; a path that is not
            // a directory lists null and is left alone.
            dir.listFiles()?.forEach { if (it.isDirectory) deleteAllFilesOfDir(it); it.delete() }
        }
    }

    object IoTool {
        fun closeSilent(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    object AppTool {
        fun toast(msg: String) {
            Toast.makeText(ProxyPool.instance.activity ?: context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    object ReflectTool {
        /**
         * Gives 0 when the app has no string resource of that name.
         */
        fun getStringId(name: String): Int = context.resources.getIdentifier(name, "string", context.packageName)
    }
}
