/*
 * Exposes screen recording to the React Native side and answers the game layer through the game
 * proxy's callUnity with JSON success or fail events. The start, stop, clean and status calls all
 * delegate to the shared RecordScreenTool instance. That instance receives the current activity in
 * init and every activity result from onActivityResult. Saving to the album and compressing pass
 * the file path from Params on to GeneralHelper and CompressTool, and album results come back
 * asynchronously through a listener.
 */
package com.dratetor.react.component

import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.dratetor.react.component.impl.CompressTool
import com.dratetor.react.component.impl.RecordConstants
import com.dratetor.react.component.impl.RecordScreenTool
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.helper.ToolHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.utils.Params
import com.dratetor.sdkpermission.EasyPermission

class RnRecordScreenComponent : ExtendServiceComponent(), ReactBundleProtocol {
    /**
     * Permission results are handed to this helper only when it is non-null and the request code
     * matches REQUEST_RECORD_AUDIO_PERMISSION.
     */
    private var permission: EasyPermission? = null

    companion object {
        const val REQUEST_RECORD_AUDIO_PERMISSION = 130
    }

    override fun getReactPackage(): Any {
        return RnRecordScreenPackage()
    }

    override fun bundleName(): String? {
        return null
    }

    override fun moduleName(): String {
        return "RecordScreenComponent"
    }

    /**
     * Without an attached activity the recording tool is not initialised and the call does
     * nothing.
     */
    override fun init(params: Params) {
        activity?.let {
            RecordScreenTool.instance.init(it)
        }
    }

    fun doStartScreenRec() {
        RecordScreenTool.instance.startRecord()
    }


    fun doStopScreenRec() {
        RecordScreenTool.instance.stopRecord()
    }

    /**
     * The status is sent as the string "1" or "0", not as a boolean; the !! throws if no game
     * proxy tool is available.
     */
    fun doIsOnScreenRec() {
        val data = JSONObject().apply {
            put("onRecording", if (RecordScreenTool.instance.isRecording) "1" else "0")
        }
        with(ToolHelper.gameProxyTool()!!) {
            callUnity(createEventWithSuccess("doIsOnScreenRec", data, "").toJSONString())
        }
    }

    fun doCleanScreenRec() {
        RecordScreenTool.instance.cleanScreenRec()
    }

    fun doIsSupportScreenRec() {
        val data = JSONObject().apply {
            put("state", if (RecordScreenTool.instance.isSupportRecord()) "1" else "0")
        }
        val json = ToolHelper.gameProxyTool()!!.createEventWithSuccess("doIsSupportScreenRec", data, "")
        ToolHelper.gameProxyTool()!!.callUnity(json.toJSONString())
    }

    fun doSaveScreenRecFileToAlbum(params: Params) {
        val path = params.getString("screenRecFilePath")
        try {
            // Success and failure arrive through the listener; only exceptions thrown
            // synchronously by moveFileToDCIM reach the catch below, which reports the exception
            // text.
            GeneralHelper.moveFileToDCIM(
                context,
                path,
                projectInfo().appTitle,
                object : GeneralHelper.MoveFileListener {

                    override fun onFail() {
                        ToolHelper.gameProxyTool()?.apply {
                            this.callUnity(createEventWithFail("doSaveScreenRecFileToAlbum", "").toString())
                        }
                    }

                    override fun onSuccess() {
                        ToolHelper.gameProxyTool()?.apply {
                            this.callUnity(createEventWithSuccess("doSaveScreenRecFileToAlbum", "").toString())
                        }
                    }

                })
        } catch (e: Exception) {
            ToolHelper.gameProxyTool()?.apply {
                this.callUnity(createEventWithFail("doSaveScreenRecFileToAlbum", e.toString()).toString())
            }
        }
    }

    //对视频进行压缩，兼容json传参默认值
    fun doScreenRecCompresss(params: Params) {
        val path = params.getString("screenRecFilePath")
        var kbRate = params.getString("compressBitRate")
        var scale = params.getString("compressScare")
        // Missing or empty values fall back to defaults, so params holding only screenRecFilePath
        // compress with DEFAULT_COMPRESS_SCALE and DEFAULT_COMPRESS_BITRATE; both values stay
        // strings.
        scale = if (scale.isNullOrEmpty()) RecordConstants.DEFAULT_COMPRESS_SCALE else scale
        kbRate = if (kbRate.isNullOrEmpty()) RecordConstants.DEFAULT_COMPRESS_BITRATE else kbRate
        // The activity is used as the context when one is attached, otherwise the component's
        // context.
        CompressTool.startCompress(activity ?: context, path, kbRate, scale)
    }

    /**
     * Reports a doStartScreenRec failure whose message asks the user to enable the audio recording
     * permission.
     */
    private fun grantAudioPermissionFailure() {
        val data = with(ToolHelper.gameProxyTool()!!) {
            createEventWithFail("doStartScreenRec", "请开启录音权限")
        }
        ToolHelper.gameProxyTool()?.apply {
            callUnity(data.toJSONString())
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent
    ) {
        // Every result is forwarded, whatever its request code.
        RecordScreenTool.instance.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION && permission != null) {
            Debugger.info("doStartScreenRec|处理权限申请回调结果")
            // activity!! throws if the component has no activity when the result arrives.
            permission?.handleResult(
                activity!!,
                requestCode, permissions, grantResults
            )
        }
    }


}
