package api.natsuite.natcorder;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import api.natsuite.natcorder.internal.AVMediaWriter;
import api.natsuite.natcorder.internal.HardwareRecorder;
import api.natsuite.natcorder.internal.MediaWriter;
import api.natsuite.natcorder.internal.Rect;
import api.natsuite.natcorder.internal.SizeSelector;

/**
 * Records H.264 video cropped to a rectangle and, unless audio is disabled, AAC audio. The
 * recorder starts as soon as it is constructed.
 */
public class MP4Recorder extends HardwareRecorder {

    //#region --Client API--

    /**
     * Create an MP4 recording session.
     * This will simultaneously record both video and audio
     * @param outputPath Output recording path
     * @param width Video frame width
     * @param height Video frame height
     * @param cropWidth Video crop width
     * @param cropHeight Video crop height
     * @param frameRate Video frame rate
     * @param sampleRate Audio sample rate. This should be 0 for video only recording
     * @param channelCount Audio channel. This should be 0 for video only recording
     * @param videoBitRate Video bitrate
     * @param keyframeInterval Keyframe interval
     * @param audioBitRate Audio bitrate. This is ignored for video only recording
     */
    public MP4Recorder (
        String outputPath,
        int width, int height,
        int cropWidth, int cropHeight,
        float frameRate,
        int sampleRate, int channelCount,
        int videoBitRate, int keyframeInterval,
        int audioBitRate
    ) {
        // Store
        this.width  = width;
        // These are the requested dimensions; the encoder uses the rectangle computed below.
        this.height = height;
        // Check audio
        final boolean isVideoOnly = sampleRate <= 0 || channelCount <= 0;
        // Create media muxer
        MediaWriter mediaMuxer = null;
        try {
            // Either a non-positive sample rate or channel count disables audio. For example,
            // 48000 Hz with 0 channels gives a video-only writer. If creation throws, null is
            // passed on to start.
            mediaMuxer = isVideoOnly ? new MediaWriter(outputPath) : new AVMediaWriter(outputPath);
        } catch (Exception ex) {
            Log.e(TAG, "NatCorder Error: MP4Recorder failed to create mediaWriter", ex);
        }
        // Create video encoder
        MediaCodec videoCodec = null;
        try {
            Log.v(TAG, "NatCorder: MP4Recorder prepared video encoder");
            // Throws when the device has no AVC encoder; the exception is logged and the
            // constructor goes on.
            videoCodec = MediaCodec.createEncoderByType(VIDEO_MIME);
            final MediaCodecInfo info = videoCodec.getCodecInfo();
            final MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(VIDEO_MIME);
            final MediaCodecInfo.VideoCapabilities  vcaps = caps.getVideoCapabilities();
            // Kept in a field and taken from the encoder's video capabilities, not straight from
            // width and height.
            resolution = SizeSelector.GetSupportSize(vcaps, width, height);
            Log.v(TAG, "NatCorder: MP4Recorder prepared video encoder with format  size : " + resolution.getX() + "  " + resolution.getY());
            // The crop sides are ordered by size, so either orientation gives the same pair. For
            // example, 720x1280 and 1280x720 both give 720 and 1280.
            int cropSize = Math.min(cropHeight,cropWidth);
            int normalSize = Math.max(cropHeight,cropWidth);
            rect = new Rect( resolution,cropSize,normalSize);
            // The encoder size comes from the rectangle, not from resolution directly.
            final MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME, rect.getWidth(), rect.getHeight());
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            videoFormat.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoBitRate);
            // This interval is in seconds. For example, 2 at 30 fps gives a keyframe about every
            // 60 frames.
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeInterval);
            Log.v(TAG, "NatCorder: MP4Recorder prepared video encoder with format  before: " + videoFormat);
            // The null surface means frames arrive through input buffers, not an input Surface.
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Log.v(TAG, "NatCorder: MP4Recorder prepared video encoder with format after: " + videoFormat);
        } catch (Exception ex) {
            Log.e(TAG, "NatCorder Error: MP4Recorder failed to create videoCodec", ex);
            if (videoCodec != null) videoCodec.release();
            videoCodec = null;
        }
        // Create audio encoder
        MediaCodec audioCodec = null;
        if (!isVideoOnly) {
            final MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, channelCount);
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
            // Only exactly 2 channels gets a stereo mask; any other count is tagged mono.
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitRate);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Caps one input buffer at 16 * 1024 = 16384 bytes. With 16-bit stereo PCM that is
            // 4096 frames.
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
            try {
                audioCodec = MediaCodec.createEncoderByType(AUDIO_MIME);
                audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (Exception ex) {
                Log.e(TAG, "NatCorder Error: MP4Recorder failed to create audioCodec", ex);
                if (audioCodec != null) audioCodec.release();
                audioCodec = null;
                // The writer's audio side ends at once, so it writes the video alone
                if (mediaMuxer != null) mediaMuxer.finishWriting(null);
            }
            Log.v(TAG, "NatCorder: MP4Recorder prepared audio encoder with format: " + audioFormat);
        }
        //Start the recording
        start(videoCodec, audioCodec, mediaMuxer);
    }

    //#endregion


    //#region --Operations--

    private static final String
    VIDEO_MIME = "video/avc", // H264 Advanced Video Coding
    AUDIO_MIME = "audio/mp4a-latm"; // AAC Low Complexity

    private static final String TAG = "NatSuite";

    //#endregion
}
