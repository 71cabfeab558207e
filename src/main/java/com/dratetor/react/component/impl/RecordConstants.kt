/*
 * Shared constants for screen recording and compression: default compression settings kept as
 * strings, string keys, Handler message codes 1 to 6, a list of device models, and default output
 * sizes.
 */
package com.dratetor.react.component.impl

object RecordConstants {
    const val DEFAULT_COMPRESS_BITRATE = "1500"
    const val DEFAULT_COMPRESS_SCALE = "1"

    const val KEY_PID = "pid"
    const val KEY_PROGRESS = "progress"
    const val VIDEOSTREAM_CODECPAR_BIT_RATE = "videostream_codecpar_bit_rate"
    const val VIDEOSTREAM_CODECPAR_HEIGHT = "videostream_codecpar_height"
    const val VIDEOSTREAM_CODECPAR_WIDTH = "videostream_codecpar_width"
    const val DURATION = "duration"
    const val KEY_DATA = "data"

    const val MIN_SIZE = 540 //输出的视频最小宽高

    const val HANDLER_WHAT_CREATE_PROGRESS_DIALOG = 0x1
    const val HANDLER_WHAT_UPDATE_PROGRESS = 0x2
    const val HANDLER_WHAT_DISMISS_PROGRESS_DIALOG = 0x3
    const val HANDLER_WHAT_BUILD_MESSENGER_CONNECT = 0x4
    const val HANDLER_WHAT_COMPRESS_SUCCESS = 0x5
    const val HANDLER_WHAT_COMPRESS_FAILURE = 0x6

    //使用录屏分辨率作为输出分辨率的机型
    val USE_SCREENSIZE_MODEL = listOf("Redmi K20 Pro", "MI 9")
    /**
     * Per the comments, both defaults must stay at or above MIN_SIZE (540). 540 by 960 meets that.
     */
    const val DEFAULT_WIDTH = 540 //≥MIN_SIZE
    const val DEFAULT_HEIGHT = 960 //≥MIN_SIZE
}
