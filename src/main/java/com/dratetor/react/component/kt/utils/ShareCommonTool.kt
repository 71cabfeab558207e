/*
 * Offers three independent Android helpers through one lazily built shared instance: checking
 * whether a package is installed, checking whether any activity accepts a send intent on a fixed
 * URI, and reading an asset file into one string. The methods keep no state between calls, and
 * each needs only the caller's Context.
 */
package com.dratetor.react.component.kt.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class ShareCommonTool private constructor() {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
         * instance.
         */
        val instance by lazy { ShareCommonTool() }
    }

    fun isApkInstalled(context: Context, packageName: String): Boolean {
        // Flag 0 asks for no extra package details; the match is a linear scan by exact package
        // name, and the method returns false when nothing matches.
        val packInfos: List<PackageInfo> = context.getPackageManager().getInstalledPackages(0);
        for(packInfo in packInfos) {
            if (TextUtils.equals(packInfo.packageName, packageName)) {
                return true
            }
        }
        return false;
    }

    // Checks whether any activity can handle a send intent for the storylink posting scheme
    fun  isAvailableIntent(context:Context):Boolean{
        val uri: Uri = Uri.parse("storylink://posting")
        var intent: Intent = Intent(Intent.ACTION_SEND, uri)
        var resInfo: List<ResolveInfo> = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

        // The query uses MATCH_DEFAULT_ONLY, so an empty list here means false.
        if (!resInfo.isEmpty())
        {
            return true
        }else{
           return false
        }
    }

    fun getJsonFileData(context: Context, fileName: String?): String {
        var jsonStringBuilder = StringBuilder()
        var inputStream: InputStream ?= null
        var inputStreamReader: InputStreamReader ?= null
        var bufferedReader: BufferedReader ?= null

        try {
            inputStream = context.assets.open(fileName!!)
            inputStreamReader = InputStreamReader(inputStream)
            bufferedReader = BufferedReader(inputStreamReader)
            while (true) {
                // readLine strips line endings and nothing adds them back, so the two lines { and
                // "a":1} are joined as {"a":1}.
                val line = bufferedReader.readLine() ?: break
                jsonStringBuilder.append(line)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
                inputStreamReader?.close()
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return jsonStringBuilder.toString()
    }
}
