/*
 * Drives video compression on both sides of a bound service. In the client, startCompress binds
 * CompressService with the parameters, and the connection hands the service a Messenger for
 * replies. The main-looper handler then shows a progress dialog, updates it, reports success or
 * failure through ToolHelper.gameProxyTool().callUnity, and on dismiss unbinds and kills the
 * service process. In the service, compress reads the source's media info, picks a bit rate and
 * scale filter, and runs an FFmpeg command whose CompressSubscriber posts events back.
 */
package com.dratetor.react.component.impl

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.text.TextUtils

import com.alibaba.fastjson.JSON

import com.dratetor.router.helper.ToolHelper
import com.dratetor.router.internal.Debugger

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke

import java.io.File
import java.util.Arrays
import java.util.HashMap

object CompressTool {
    /**
     * Set by startCompress; the dialog and unbindService need it, so startCompress must run before
     * any reply arrives.
     */
    var mContext: Context? = null
    private var serviceMessenger: Messenger? = null
    /**
     * Lets the dismiss branch skip unbinding after onServiceDisconnected has already done it.
     */
    var isBindService: Boolean = false
    /**
     * Pid taken from the create-dialog message; while it is -1 nothing is killed.
     */
    private var compressServicePid: Int = -1

    /**
     * 处理压缩进程发回的消息
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {

        private var progressDialog: ProgressDialog? = null

        override fun handleMessage(msg: Message) {
            if (msg.what == RecordConstants.HANDLER_WHAT_CREATE_PROGRESS_DIALOG) {
                // Stored so the dismiss branch can end the service process later.
                compressServicePid = msg.data.getInt(RecordConstants.KEY_PID)
                progressDialog = ProgressDialog(mContext).apply {
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    // The empty format hides the count; with max 100, a progress of 40 fills 40%
                    // of the bar.
                    setProgressNumberFormat("")
                    setMessage("正在压缩中，请稍等...")
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    max = 100
                    show()
                }

                return
            }

            if (msg.what == RecordConstants.HANDLER_WHAT_UPDATE_PROGRESS) {
                // Updates that arrive before the dialog exists or after dismiss are dropped.
                if (progressDialog == null) return

                val progress = msg.data.getInt(RecordConstants.KEY_PROGRESS)
                progressDialog?.progress = progress
                return
            }

            if (msg.what == RecordConstants.HANDLER_WHAT_COMPRESS_SUCCESS) {
                // 压缩成功
                val data = msg.data.getString(RecordConstants.KEY_DATA) ?: ""
                // The output path is derived again from the source path, e.g. /x/v.mp4 gives
                // /x/v_ziped.mp4, and VideoInfo is serialised with fastjson into the success
                // event.
                val videoInfo = createVideoInfo(data, createZipFileName(data))
                ToolHelper.gameProxyTool()!!
                    .createEventWithSuccess("doScreenRecCompresss", JSON.toJSON(videoInfo), "")
                    .also {
                        ToolHelper.gameProxyTool()!!.callUnity(it.toString())
                    }
                return
            }

            if (msg.what == RecordConstants.HANDLER_WHAT_COMPRESS_FAILURE) {
                // 压缩失败
                val data = msg.data.getString(RecordConstants.KEY_DATA) ?: ""
                // The reason text sent by the service becomes the failure message under the same
                // event name as success.
                ToolHelper.gameProxyTool()!!
                    .createEventWithFail("doScreenRecCompresss", data)
                    .also {
                        ToolHelper.gameProxyTool()!!.callUnity(it.toString())
                    }
                return
            }

            if (msg.what == RecordConstants.HANDLER_WHAT_DISMISS_PROGRESS_DIALOG) {
                // With no dialog the whole branch is skipped, including unbinding and killing the
                // process.
                if (progressDialog == null) return

                progressDialog?.apply {
                    cancel()
                    progressDialog = null
                }
                if (isBindService) {
                    try {
                        // Exceptions, such as unbinding a connection that is no longer registered,
                        // are printed and ignored.
                        mContext!!.unbindService(mMessengerServiceConnection)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    isBindService = false
                }
                //清理进程
                if (compressServicePid != -1) {
                    android.os.Process.killProcess(compressServicePid)
                }
                serviceMessenger = null
            }
        }
    }

    //客户端
    private val mMessengerServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            try {
                // The reply Messenger on this handler goes with the connect message, and that
                // message is what starts compression in the service.
                serviceMessenger = Messenger(iBinder)
                val message = Message()
                message.replyTo = Messenger(handler)
                message.what = RecordConstants.HANDLER_WHAT_BUILD_MESSENGER_CONNECT
                serviceMessenger!!.send(message)
            } catch (e: android.os.RemoteException) {
                e.printStackTrace()
            }

        }

        // Called when the connection to the service is lost, e.g. its process died; state is
        // cleared and a failure event is sent in every case.
        override fun onServiceDisconnected(componentName: ComponentName) {
            Debugger.info("onServiceDisconnected")
            try {
                if (mContext != null) {
                    mContext?.unbindService(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            isBindService = false
            serviceMessenger = null
            // isBindService is already false here, so the queued dismiss only closes the dialog
            // and kills the pid, and only if a dialog exists.
            handler.sendMessage(handler.obtainMessage(RecordConstants.HANDLER_WHAT_DISMISS_PROGRESS_DIALOG))

            ToolHelper.gameProxyTool()!!
                .createEventWithFail("doScreenRecCompresss", "compress failure")
                .also {
                    ToolHelper.gameProxyTool()!!.callUnity(it.toString())
                }
        }
    }

    /**
     * 开始压缩
     */
    fun startCompress(context: Context, filePath: String?, compressBitRate: String?, compressScale: String?) {
        // Binding with BIND_AUTO_CREATE creates the service, whose onBind reads these extras under
        // the same keys, including compressScare.
        mContext = context
        val intent = Intent(context, CompressService::class.java).also {
            it.putExtra("filePath", filePath)
            it.putExtra("compressBitRate", compressBitRate)
            it.putExtra("compressScare", compressScale)
        }
        context.bindService(intent, mMessengerServiceConnection, Context.BIND_AUTO_CREATE)
        isBindService = true
    }

    /**
     * 压缩
     */
    fun compress(filePath: String, compressBitRate: String, compressScale: String, messenger: Messenger) {
        // Starts as the requested kbps and drops to the source rate when that is lower, so the
        // output never requests more than the source.
        var targetBitRate = compressBitRate
        try {
            //小于7.0不支持压缩
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Debugger.info("Android 7.0以下的系统不支持压缩，直接返回原视频")
                // Reported as a failure (6, then 3), so the caller keeps the source video.
                return CompressSubscriber(filePath, messenger, handler).onError("unsupported below Android 7.0")
            }

            val file = File(filePath)
            // A missing file is reported as a failure (6, then 3), as the subscriber reports one.
            if (!file.exists()) return CompressSubscriber(filePath, messenger, handler).onError("file not found")

            //解析原视频的信息
            val originParams = parseMediaInfo(filePath)
            // A missing width or height key throws at !!, and a non-numeric compressScale throws
            // at toInt; the catch below reports either as a failure.
            val width = originParams[RecordConstants.VIDEOSTREAM_CODECPAR_WIDTH]!!.toInt()
            val height = originParams[RecordConstants.VIDEOSTREAM_CODECPAR_HEIGHT]!!.toInt()
            // Divides both target sides; for a portrait 1080x1920 source with "1" the filter is
            // scale=540:960.
            val scaleDivisor = compressScale.toInt()
            var scale: Array<String>? = null
            // Example: 1920x1080 with compressScale "2": the short side is over 540, so the filter
            // is scale=480:270.
            if (Math.min(width, height) > RecordConstants.MIN_SIZE) {
                //短边大于540时按540p缩放
                scale = arrayOf("-vf", createScaleSize(width, height, scaleDivisor))
            } else if ("1" != compressScale) {
                // Small videos are only divided by compressScale, e.g. 480x360 with "2" gives
                // scale=240:180; with "1" no -vf is added and the resolution is kept.
                scale =
                    arrayOf("-vf", String.format("scale=%d:%d", createEvenNumberSize(width / scaleDivisor), createEvenNumberSize(height / scaleDivisor)))
            }
            //比特率以原视频为准
            val sourceBitRate = originParams[RecordConstants.VIDEOSTREAM_CODECPAR_BIT_RATE]
            if (!TextUtils.isEmpty(sourceBitRate)) {
                // E.g. a source of 800kbps with "1500" requested gives "800", while 2000kbps keeps
                // "1500".
                val trimStr = sourceBitRate!!.replace("kbps", "")
                if (trimStr.trim().toDouble() < compressBitRate.toDouble()) {
                    targetBitRate = trimStr.trim().toDouble().toInt().toString()
                }
            }
            //创建压缩的命令
            val cmd = createZipCmds(filePath, targetBitRate, compressScale, scale)
            Debugger.info(Arrays.toString(cmd))
            //压缩
            RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribe(CompressSubscriber(filePath, messenger, handler))

        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception above reaches the client as a failure with the exception text,
            // followed by a dismiss.
            CompressSubscriber(filePath, messenger, handler).onError(e.toString())
        }
    }

    /**
     * 压缩时合并cmd命令
     */
    private fun createZipCmds(filePath: String, compressBitRate: String, compressScale: String, scale: Array<String>?): Array<String> {
        // Builds -i source, a bit rate in kbit/s, 30 fps, libx264 with the superfast preset, the
        // optional -vf filter, and the output path last.
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(filePath)
        commandList.append("-b")
        commandList.append("${compressBitRate}k")
        commandList.append("-r")
        commandList.append("30")
        commandList.append("-vcodec")
        commandList.append("libx264")
        commandList.append("-preset")
        commandList.append("superfast")
        scale?.forEach { commandList.append(it) }
        commandList.append(createZipFileName(filePath))
        return commandList.build()
    }

    /**
     * 创建压缩后视频存储地址
     */
    private fun createZipFileName(originFilePath: String): String {
        //新生成的文件路径为：原名 + _ziped + 视频后缀
        val pointIndex = originFilePath.lastIndexOf(".")
        // A path with no dot gives -1 and substring throws; inside compress this lands in the
        // catch and is reported as a failure.
        val basePath = originFilePath.substring(0, pointIndex)
        return basePath + "_ziped" + originFilePath.substring(pointIndex)
    }

    /**
     * 创建缩放的分辨率
     */
    private fun createScaleSize(videoWidth: Int, videoHeight: Int, scaleDivisor: Int): String {
        //短边缩放到540p，长边按原比例缩放
        return if (videoWidth > videoHeight) {
            //横屏 主屏轴为540p
            "scale=${createEvenNumberSize(((videoWidth * RecordConstants.MIN_SIZE * 1.0 / videoHeight).toInt() / scaleDivisor))}:${createEvenNumberSize(RecordConstants.MIN_SIZE / scaleDivisor)}"
        } else {
            //竖屏 主屏轴为540p
            "scale=${createEvenNumberSize(RecordConstants.MIN_SIZE / scaleDivisor)}:${createEvenNumberSize(((videoHeight * RecordConstants.MIN_SIZE * 1.0 / videoWidth).toInt()) / scaleDivisor)}"
        }
    }

    /**
     * 创建压缩信息
     */
    private fun createVideoInfo(originFilePath: String, compressFilePath: String): VideoInfo {
        // If a step below throws, the fields after it keep VideoInfo's defaults; the object is
        // returned either way.
        val videoInfo = VideoInfo()
        try {
            videoInfo.apply {
                this.compressVideoPath = compressFilePath
                // Sizes are in MiB with two decimals, e.g. 5,242,880 bytes gives "5.00"; a null
                // fileTool counts as 0 bytes.
                this.originalVideoSize =
                    String.format("%.2f", (ToolHelper.fileTool()?.getFileSize(originFilePath) ?: 0L) / 1024f / 1024f)
                this.compressVideoSize =
                    String.format("%.2f", (ToolHelper.fileTool()?.getFileSize(compressFilePath) ?: 0L) / 1024f / 1024f)
                this.videoTime = (getVideoDuration(compressFilePath).toDouble() / 1000).toInt().toString()

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return videoInfo
    }

    /**
     * 返回长度单位为毫秒
     */
    private fun getVideoDuration(filePath: String): String {
        val mmr = MediaMetadataRetriever()
        try {
            // release runs in finally, so the retriever is freed even when setDataSource throws
            // for an unreadable file.
            mmr.setDataSource(filePath)
            // Empty when the file has no duration metadata.
            return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: ""
        } finally {
            mmr.release()
        }
    }

    /**
     * 解析媒体信息
     */
    private fun parseMediaInfo(compressFilePath: String): Map<String, String> {
        val mediaInfo = RxFFmpegInvoke.getInstance().getMediaInfo(compressFilePath)
        Debugger.info("mediaInfo: $mediaInfo")
        // Expects key=value pairs joined by ';'; pairs without '=' are skipped, "a=b=c" stores b,
        // and a repeated key keeps its last value.
        val info = mediaInfo.split(";")
        val map = HashMap<String, String>(100)
        //分割视频信息，存于map中
        for (infoItem in info) {
            val keyValue = infoItem.split("=")
            if (keyValue.size < 2) continue
            map[keyValue[0]] = keyValue[1]
        }
        return map
    }

    /**
     * 创建偶数
     */
    fun createEvenNumberSize(size: Int): Int {
        // Integer division drops an odd unit, e.g. 271 gives 270, while 270 stays.
        return size / 2 * 2
    }
}
