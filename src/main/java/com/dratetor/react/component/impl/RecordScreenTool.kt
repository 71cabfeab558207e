/*
 * Records the device screen to an MP4 file in the app's external media directory and reports
 * start, stop and clean-up results to the game side as JSON events through callUnity. The expected
 * order is init first, then startRecord, which asks the user for capture consent. The host then
 * forwards the result to onActivityResult, and that leads to setUpThenStart, which prepares a
 * MediaRecorder, mirrors the screen into its surface through a VirtualDisplay and starts it.
 * stopRecord finalizes the file, and releaseRecording frees the recorder, display and projection.
 * All state lives in one shared instance, and the chosen video size is persisted under SIZE_KEY.
 */
package com.dratetor.react.component.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import android.view.WindowManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import com.facebook.react.ReactInstanceManager
import com.jalvivel.foundation.tools.BaseSdkTools
import com.dratetor.event.task.ExecRunnable
import com.dratetor.event.task.ThreadExecutors
import com.dratetor.event.task.ThreadToken
import com.dratetor.reactnative.RnHelper
import com.dratetor.router.helper.ToolHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol

import java.io.File

class RecordScreenTool {

    private var activity : Activity? = null
    private var mVirtualDisplay : VirtualDisplay? = null
    private var mMediaRecorder : MediaRecorder? = null
    private var mMediaProjection : MediaProjection? = null
    /**
     * Set on each start to baseDir/<currentTimeMillis>.mp4 and reported as videoPath when the
     * recording stops successfully.
     */
    var mRecordFilePath : String? = null
        private set
    /**
     * Becomes true only after mMediaRecorder.start() returns without throwing, and
     * releaseRecording sets it back to false.
     */
    var isRecording = false
        private set
    private var baseDir : File? = null
    private var recordConfig : RecordConfig? = null
    /**
     * Loaded from SP in init. A value of -1 means no size has been chosen yet, and
     * setUpMediaRecorder then derives one from rawSize.
     */
    private var width = 0
    private var height = 0
    private var isLandscape = false //true横
    /**
     * getRawSize always stores the short side as the width.
     */
    private var rawSize : Size? = null //竖屏的分辨率

    /**
     * Resolved once when the singleton is built. The !! throws if the pool has no matching
     * component, so creating the instance fails.
     */
    private val reactHelperProtocol : ReactHelperProtocol =
        (ComponentPool.instance.getComponent(ReactHelperProtocol::class.java.canonicalName ?: "") as? ReactHelperProtocol)!!

    /**
     * The JVM constructs RecordScreenTool lazily, on the first read of instance.
     */
    private object SingletonHolder {
        val instance = RecordScreenTool()
    }

    companion object {
        val instance : RecordScreenTool
            get() = SingletonHolder.instance

        /**
         * onActivityResult ignores every result that does not carry this code.
         */
        const val REQUEST_RECORD_CODE = 0x81

        const val SIZE_KEY = "record_screen_size" //SP记录分辨率的key
        /**
         * This is 524,288,000 bytes.
         */
        const val MAX_DIR_SIZE = 500L * 1024 * 1024 //目录大小上限
    }

    /**
     * Below Lollipop this returns without setting activity. Orientation is read only here, so a
     * rotation after init is not picked up.
     */
    fun init(activity: Activity) {
        if (!isSupportRecord()) {
            return
        }

        this.activity = activity
        ToolHelper.spTool()!!.apply {
            // An empty preference yields the default "-1x-1", which parses to Size(-1, -1).
            val size = Size.parseSize(getString(SIZE_KEY, "-1x-1"))
            width = size.width
            height = size.height
        }

        rawSize = getRawSize()
        isLandscape = this.activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        baseDir = this.activity!!.externalMediaDirs[0]
        // The directory must exist before readConfig writes its "con" file into it.
        baseDir?.mkdirs()

        cleanScreenRec()
        readConfig()
    }

    /**
     * 在rn环境时使用
     */
    private fun getReactInstanceManager(): ReactInstanceManager {
        return reactHelperProtocol.reactInstanceManager as ReactInstanceManager
    }

    /**
     * On the first run the default config is written to "con", and later runs read that file back.
     * Unless the config is marked custom, the bitrate is recalculated from the activity every
     * time.
     */
    private fun readConfig() {
        val configFile = File(baseDir, "con")
        val config = RecordConfig()
        if (configFile.exists()) {
            config.parseObject(FileUtils.readFileContent(configFile))
        } else {
            FileUtils.writeFile(configFile, JSON.toJSONString(config))
        }
        if (!config.isCustom()) {
            //不使用自定义码率
            config.setBitRate(activity)
        }
        recordConfig = config
    }

    /**
     * Only opens the system consent screen. The host activity must pass its result back through
     * onActivityResult.
     */
    fun startRecord() {
        if (!isSupportRecord()) {
            return
        }
        val projectionManager = activity!!.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val captureIntent = projectionManager.createScreenCaptureIntent()
        //判断当前系统是否支持录屏功能
        if (activity!!.packageManager.resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            activity!!.startActivityForResult(captureIntent, REQUEST_RECORD_CODE)
        } else {
            recordFailure("当前系统无法启动录屏")
        }
    }

    /**
     * From O onwards the consent result is handed to RecordScreenService as a foreground service
     * instead of being started here.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data : Intent?) {
        if (requestCode != REQUEST_RECORD_CODE) {
            return
        }

        if (resultCode != Activity.RESULT_OK) {
            recordFailure("请授权来启动录屏")
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(activity, RecordScreenService::class.java)
            intent.putExtra("resultCode", resultCode)
            intent.putExtra("data", data)
            activity?.startForegroundService(intent)
        } else {
            setUpThenStart(resultCode, data)
        }
    }

    /**
     * Runs on a background thread. A null data intent returns without sending any event. The order
     * matters: the projection comes first, then a prepared recorder, then a virtual display
     * drawing into the recorder's surface, and only then start().
     */
    fun setUpThenStart(resultCode: Int, data: Intent?) {
        ThreadExecutors.run(object : ExecRunnable() {
            override fun execute() {
                if (data == null) {
                    return
                }
                val projectionManager = activity!!.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                mRecordFilePath = baseDir!!.absolutePath + File.separator + System.currentTimeMillis() + ".mp4"

                Debugger.info("mRecordFilePath = $mRecordFilePath")
                mMediaProjection = projectionManager.getMediaProjection(resultCode, data)
                if (setUpMediaRecorder()) {
                    try {
                        // Needs the mMediaRecorder set by setUpMediaRecorder, because its surface
                        // is available only after prepare().
                        createVirtualDisplay()
                        //隐藏悬浮球
                        if (BaseSdkTools.getInstance().isRNSdkRunning()) {
                            RnHelper.emitEvent(getReactInstanceManager(), "sdk_hideDock", "");
                        }
                        mMediaRecorder?.start()
                        // Uses elapsedRealtime, so stopRecord's duration is unaffected by
                        // wall-clock changes.
                        startTime = SystemClock.elapsedRealtime()
                        isRecording = true

                        ToolHelper.gameProxyTool()!!.apply {
                            val json = createEventWithSuccess("doStartScreenRec", "")
                            ToolHelper.gameProxyTool()!!.callUnity(json.toString())
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        releaseRecording()
                        ToolHelper.gameProxyTool()!!.apply {
                            val json = createEventWithFail("doStartScreenRec", "录屏启动失败，请不要同时开启手机录屏")
                            ToolHelper.gameProxyTool()!!.callUnity(json.toString())
                        }
                        //显示悬浮球
                        if (BaseSdkTools.getInstance().isRNSdkRunning()) {
                            RnHelper.emitEvent(getReactInstanceManager(), "sdk_showDock", "");
                        }
                    }
                } else {
                    releaseRecording()
                    ToolHelper.gameProxyTool()!!.apply {
                        val json = createEventWithFail("doStartScreenRec", "参数配置失败")
                        ToolHelper.gameProxyTool()!!.callUnity(json.toString())
                    }
                }
            }
        }, ThreadToken.BACKGROUND)
    }

    /**
     * Each recordConfig value is applied before prepare(). Any exception thrown along the way is
     * caught, so the caller sees only false.
     */
    private fun setUpMediaRecorder() : Boolean {
        val recorder = MediaRecorder()
        try {
            recorder.apply {
                setVideoSource(recordConfig!!.getVideoSource())
                setOutputFile(mRecordFilePath)

                //设置输出格式
                setOutputFormat(recordConfig!!.getOutputFormat())
                setVideoFrameRate(recordConfig!!.getVideoFrameRate())
                // For example, with DEFAULT_WIDTH 540 and a rawSize of 1080x2248, 540*2248/1080 =
                // 1124, which then becomes 1120.
                if (width == -1 || height == -1) {
                    width = RecordConstants.DEFAULT_WIDTH
                    height = (RecordConstants.DEFAULT_WIDTH * 1.0 * rawSize!!.height / rawSize!!.width).toInt()
                    // Integer truncation and this subtraction together round the height down to a
                    // multiple of 10.
                    height -= (height % 10) //让高度被10整除
                    // The portrait size is saved before any landscape swap.
                    ToolHelper.spTool()!!.apply {
                        setString(SIZE_KEY, "${width}x$height")
                    }
                }

                // For example, 540x1120 becomes 1120x540. Because width and height are fields,
                // later starts in the same process reuse the swapped values, and a second swap
                // does not happen since width is no longer smaller.
                if (isLandscape && width < height) {//横屏录制的时候要确保录再宽大于高
                    val temp = height
                    height = width
                    width = temp
                }
                Debugger.info("width = $width, height = $height")
                setVideoSize(width, height)
                setVideoEncodingBitRate(recordConfig!!.getBitRate())
                setVideoEncoder(recordConfig!!.getVideoEncoder())

                prepare()
            }
            // Assigned only after prepare() succeeds. Any exception above releases the recorder,
            // leaves mMediaRecorder unchanged and returns false.
            mMediaRecorder = recorder
            return true
        } catch (e: Exception) {
            e.printStackTrace();
            recorder.release()
            return false
        }
    }

    /**
     * 创建定制显示屏幕内容
     */
    private fun createVirtualDisplay() {
        // Uses the same width and height as the recorder so mirrored frames match the encoded
        // video size. From Android 14 a callback must be registered before capturing.
        mMediaProjection!!.registerCallback(object : MediaProjection.Callback() {}, Handler(Looper.getMainLooper()))
        // The virtual display uses the recorder's width and height so that mirrored frames match
        // the encoded size. AUTO_MIRROR copies the default display's content.
        mVirtualDisplay = mMediaProjection!!.createVirtualDisplay("MainScreen",
                width, height, activity!!.resources.displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder!!.surface,
                null, null);
    }

    /**
     * Stays 0 until the first successful start.
     */
    private var startTime = 0L

    fun stopRecord() {
        // Any of these being null means no recording is running, or it was already released, so
        // only a failure event is sent.
        if (mMediaRecorder == null || mVirtualDisplay == null || mMediaProjection == null) {
            ToolHelper.gameProxyTool()!!.apply {
                val json = createEventWithFail("doStopScreenRec", "")
                ToolHelper.gameProxyTool()!!.callUnity(json.toJSONString())
            }
            return
        }
        // Measured in milliseconds. For example, a start at 10,000 and a stop at 25,500 report
        // "15500".
        val duration = (SystemClock.elapsedRealtime() - startTime)
        var success = false
        try {
            // MediaRecorder.stop() throws if no valid data was recorded. In that case handleError
            // resets the saved size, and the finally block still releases everything.
            mMediaRecorder!!.stop()
            mMediaRecorder!!.reset()
            success = true
        } catch (ex: Exception) {
            ex.printStackTrace()
            handleError()
        } finally {
            releaseRecording()
        }
        val json: JSONObject = if (success) {
            JSONObject().also { map ->
                map.put("videoPath", mRecordFilePath)
                // The key is sent spelled as it stands here.
                map.put("videoDurition", "$duration")
            }.let {
                ToolHelper.gameProxyTool()!!.createEventWithSuccess("doStopScreenRec", it, "")
            }

        } else {
            ToolHelper.gameProxyTool()!!.createEventWithFail("doStopScreenRec", "")
        }

        ToolHelper.gameProxyTool()?.callUnity(json.toJSONString())
        // The dock is shown again whether or not the stop succeeded.
        if (BaseSdkTools.getInstance().isRNSdkRunning()) {
            RnHelper.emitEvent(getReactInstanceManager(), "sdk_showDock", "");
        }
    }

    /**
     * Frees what a start set up, after a stop or a failed start, and stops the foreground service
     * started in onActivityResult on O and later.
     */
    private fun releaseRecording() {
        // Each step is null-safe and clears its field, so calling this twice, or after a partial
        // setup, is harmless.
        mMediaRecorder?.release()
        mMediaRecorder = null
        mVirtualDisplay?.release()
        mVirtualDisplay = null
        mMediaProjection?.stop()
        mMediaProjection = null
        isRecording = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity?.stopService(Intent(activity, RecordScreenService::class.java))
        }
    }

    //默认540x960
    private fun handleError() {
        // Persisting the defaults means the next start uses them instead of reusing a size that
        // may have caused the failure.
        width = RecordConstants.DEFAULT_WIDTH
        height = RecordConstants.DEFAULT_HEIGHT
        ToolHelper.spTool()?.setString(SIZE_KEY, "${width}x$height")
    }

    /**
     * 根据路径获取播放时长
     */
    private fun getDuration(): Int {
        return MediaPlayer.create(activity, Uri.fromFile(File(mRecordFilePath))).duration
    }

    /**
     * Every failure reported here is tagged as a doStartScreenRec event.
     */
    private fun recordFailure(msg: String) {
        ToolHelper.gameProxyTool()!!.apply {
            val json = createEventWithFail("doStartScreenRec", msg)
            ToolHelper.gameProxyTool()?.callUnity(json.toJSONString())
        }
    }

    /**
     * 录屏目录超过MAX_DIR_SIZE时清空该目录
     */
    fun cleanScreenRec() {
        if (!isSupportRecord()) {
            return
        }
        val children = baseDir?.listFiles() ?: arrayOf()
        if (children.size == 0) {
            ToolHelper.gameProxyTool()?.apply {
                val json = createEventWithSuccess("doCleanScreenRec", "")
                callUnity(json.toJSONString())
            }
            return
        }
        var size = 0L
        children.forEach {
            size += it.length()
        }

        if (size > MAX_DIR_SIZE) {//>500MB
            ToolHelper.fileTool()?.apply {
                deleteAllFilesOfDir(baseDir!!)
            }
        }
        ToolHelper.gameProxyTool()?.apply {
            val json = createEventWithSuccess("doCleanScreenRec", "")
            callUnity(json.toJSONString())
        }
    }

    /**
     * Returns the larger of the window's real size and the display mode's physical resolution, in
     * portrait form.
     */
    private fun getRawSize() : Size{
        val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val realSize = Point()
        display.getRealSize(realSize)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //取实际尺寸与物理分辨率中较大的值
            val mode = display.mode
            var dw = mode.physicalWidth
            var dh = mode.physicalHeight
            // Checks that both sizes are landscape, or both are portrait. For example, a real size
            // of 2340x1080 with a mode of 1080x2340 fails both checks, so the mode becomes
            // 2340x1080.
            if (!((realSize.x * 1.0 / realSize.y >= 1.0 && dw * 1.0 / dh >= 1.0) || (realSize.y * 1.0 / realSize.x >= 1.0 && dh * 1.0 / dw >= 1.0))) {
                //上面两个条件都不满足，说明mode是颠倒的
                dw = mode.physicalHeight
                dh = mode.physicalWidth
            }
            // Each axis takes the larger value. For example, a real size of 2340x1080 against a
            // mode of 3120x1440 gives 3120x1440, and the swap below then makes it 1440x3120.
            realSize.x = realSize.x.coerceAtLeast(dw)
            realSize.y = realSize.y.coerceAtLeast(dh)
        }
        if (realSize.x > realSize.y) {
            val tmp = realSize.x
            realSize.x = realSize.y
            realSize.y = tmp
        }
        return Size(realSize.x, realSize.y)
    }

    /**
     * MediaProjection is available from Lollipop (API 21) onwards.
     */
    fun isSupportRecord() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
