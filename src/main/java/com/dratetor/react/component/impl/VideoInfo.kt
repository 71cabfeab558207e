/*
 * Holds details of a video as strings, which fastjson maps to and from snake_case JSON keys such
 * as video_time.
 */
package com.dratetor.react.component.impl

import com.alibaba.fastjson.annotation.JSONField

class VideoInfo {
    @JSONField(name = "video_time")
    var videoTime : String = ""
    @JSONField(name = "compress_video_path")
    var compressVideoPath : String = ""
    @JSONField(name = "compress_video_size")
    var compressVideoSize : String = ""
    @JSONField(name = "original_video_size")
    var originalVideoSize : String = ""
}
