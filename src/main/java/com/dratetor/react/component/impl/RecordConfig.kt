/*
 * Holds the settings for a screen recording as mutable integer MediaRecorder constants and rates
 * with getter and setter pairs. Every field starts at the same default that parseObject falls back
 * to. Values come from setters, from a JSON object whose keys match the field names, or, for the
 * video bit rate only, from the display metrics. No value is checked against a range here.
 */
package com.dratetor.react.component.impl

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.util.DisplayMetrics
import org.json.JSONException
import org.json.JSONObject

class RecordConfig {

    /**
     * Video bit rate, which setBitRate(Context) overwrites with a value picked from the display.
     */
    private var bitRate = 35000000
    private var audioSource = MediaRecorder.AudioSource.MIC //音频源
    private var videoSource = MediaRecorder.VideoSource.SURFACE //视频源
    private var outputFormat = MediaRecorder.OutputFormat.MPEG_4 //文件格式
    private var videoFrameRate = 60 //帧率
    private var videoEncoder = MediaRecorder.VideoEncoder.H264 //视频编码
    private var audioEncodingBitRate = 156000 //音频编码比特率
    private var audioSamplingRate = 48000 //音频采样率
    private var audioEncoder = MediaRecorder.AudioEncoder.AAC //音频编码

    fun getBitRate(): Int {
        return bitRate
    }

    fun setBitRate(bitRate: Int) {
        this.bitRate = bitRate
    }

    fun getAudioSource(): Int {
        return audioSource
    }

    fun setAudioSource(audioSource: Int) {
        this.audioSource = audioSource
    }

    fun getVideoSource(): Int {
        return videoSource
    }

    fun setVideoSource(videoSource: Int) {
        this.videoSource = videoSource
    }

    fun getOutputFormat(): Int {
        return outputFormat
    }

    fun setOutputFormat(outputFormat: Int) {
        this.outputFormat = outputFormat
    }

    fun getVideoFrameRate(): Int {
        return videoFrameRate
    }

    fun setVideoFrameRate(videoFrameRate: Int) {
        this.videoFrameRate = videoFrameRate
    }

    fun getVideoEncoder(): Int {
        return videoEncoder
    }

    fun setVideoEncoder(videoEncoder: Int) {
        this.videoEncoder = videoEncoder
    }

    fun getAudioEncodingBitRate(): Int {
        return audioEncodingBitRate
    }

    fun setAudioEncodingBitRate(audioEncodingBitRate: Int) {
        this.audioEncodingBitRate = audioEncodingBitRate
    }

    fun getAudioSamplingRate(): Int {
        return audioSamplingRate
    }

    fun setAudioSamplingRate(audioSamplingRate: Int) {
        this.audioSamplingRate = audioSamplingRate
    }

    fun getAudioEncoder(): Int {
        return audioEncoder
    }

    fun setAudioEncoder(audioEncoder: Int) {
        this.audioEncoder = audioEncoder
    }

    fun isCustom(): Boolean {
        return isCustom
    }

    fun setCustom(custom: Boolean) {
        isCustom = custom
    }

    /**
     * Only stored, set and read from JSON; nothing in this class branches on it.
     */
    private var isCustom = false

    /**
     * Below Android P, on screens of at most DENSITY_XXHIGH (480 dpi), widths over 720 px that are
     * denser than DENSITY_XHIGH (320 dpi) get 20000000 and the rest get 8000000. Android P and
     * later, or denser screens, get 6500000. For example, 1080 px at 440 dpi on Android O gives
     * 20000000, and the same screen on P gives 6500000. A null context throws through !!.
     */
    fun setBitRate(context: Context?) {
        val displayMetrics = context!!.resources.displayMetrics
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && displayMetrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            bitRate = if (displayMetrics.widthPixels > 720 && displayMetrics.densityDpi > DisplayMetrics.DENSITY_XHIGH) {
                20000000
            } else {
                8000000
            }
            return
        }
        bitRate = 6500000
    }

    /**
     * Every field is reassigned, and a missing or unconvertible key takes the class default rather
     * than keeping the current value, so a partial object resets the other fields. Malformed JSON
     * is printed and changes nothing, because the constructor throws before any assignment.
     */
    fun parseObject(content: String?) {
        try {
            val jsonObject = JSONObject(content)
            bitRate = jsonObject.optInt("bitRate", 35000000)
            audioSource = jsonObject.optInt("audioSource", MediaRecorder.AudioSource.MIC) //音频源
            videoSource = jsonObject.optInt("videoSource", MediaRecorder.VideoSource.SURFACE) //视频源
            outputFormat = jsonObject.optInt("outputFormat", MediaRecorder.OutputFormat.MPEG_4) //文件格式
            videoFrameRate = jsonObject.optInt("videoFrameRate", 60) //帧率
            videoEncoder = jsonObject.optInt("videoEncoder", MediaRecorder.VideoEncoder.H264) //视频编码
            audioEncodingBitRate = jsonObject.optInt("audioEncodingBitRate", 156000) //音频编码比特率
            audioSamplingRate = jsonObject.optInt("audioSamplingRate", 48000) //音频采样率
            audioEncoder = jsonObject.optInt("audioEncoder", MediaRecorder.AudioEncoder.AAC) //音频编码
            isCustom = jsonObject.optBoolean("isCustom", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
