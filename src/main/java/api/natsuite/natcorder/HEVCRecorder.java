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
import api.natsuite.natcorder.internal.Size;
import api.natsuite.natcorder.internal.SizeSelector;

/**
 * Records H.265 video and, unless audio is disabled, AAC audio through hardware encoders. The
 * recorder starts as soon as it is constructed.
 */
public class HEVCRecorder extends HardwareRecorder {

    //#region --Client API--

    /**
     * Create an HEVC recording session.
     * This will simultaneously record both video and audio
     * @param outputPath Output recording path
     * @param width Video frame width
     * @param height Video frame height
     * @param frameRate Video frame rate
     * @param sampleRate Audio sample rate. This should be 0 for video only recording
     * @param channelCount Audio channel. This should be 0 for video only recording
     * @param videoBitRate Video bitrate
     * @param keyframeInterval Keyframe interval
     * @param audioBitRate Audio bitrate. This is ignored for video only recording
     */
    public HEVCRecorder (
                String outputPath,
                int width, int height, float frameRate,
                int sampleRate, int channelCount,
                int videoBitRate, int keyframeInterval,
                int audioBitRate
        ) {
        // Store
        this.width  = width;
        // These are the requested dimensions, not the encoder size chosen below.
        this.height = height;
        // Check audio
        final boolean isVideoOnly = sampleRate <= 0 || channelCount <= 0;
        // Create media muxer
        MediaWriter mediaMuxer = null;
        try {
            // Either a non-positive sample rate or channel count disables audio. For example,
            // 44100 Hz with 0 channels gives a video-only writer. If creation throws, null is
            // passed on to start.
            mediaMuxer = isVideoOnly ? new MediaWriter(outputPath) : new AVMediaWriter(outputPath);
        } catch (Exception ex) {
            Log.e(TAG, "NatCorder Error: HEVCRecorder failed to create mediaWriter", ex);
        }
        // Create video encoder
        MediaCodec videoCodec = null;
        try {
            Log.v(TAG, "NatCorder: HEVCRecorder prepared video encoder");
            // Throws when the device has no HEVC encoder; the exception is logged and the
            // constructor goes on.
            videoCodec = MediaCodec.createEncoderByType(VIDEO_MIME);
            final MediaCodecInfo info = videoCodec.getCodecInfo();
            final MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(VIDEO_MIME);
            final MediaCodecInfo.VideoCapabilities  vcaps = caps.getVideoCapabilities();
            // The encoder is configured at the size returned here, taken from the encoder's video
            // capabilities rather than straight from width and height.
            Size size = resolution = SizeSelector.GetSupportSize(vcaps, width, height);
            // The whole frame is encoded, so the crop box is the full size.
            rect = new Rect(size, size.getMin(), size.getMax());
            Log.v(TAG, "NatCorder: HEVCRecorder prepared video encoder with format  size : " + size.getX() + "  " + size.getY());
            final MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME, size.getX(), size.getY());
            // Flexible YUV 4:2:0 lets the encoder accept any 4:2:0 buffer layout it supports.
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            videoFormat.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoBitRate);
            // This interval is in seconds. For example, 2 at 30 fps gives a keyframe about every
            // 60 frames.
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeInterval);
            // The null surface means frames arrive through input buffers, not an input Surface.
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Log.v(TAG, "NatCorder: HEVCRecorder prepared video encoder with format: " + videoFormat);
        } catch (Exception ex) {
            Log.e(TAG, "NatCorder Error: HEVCRecorder failed to create videoCodec", ex);
            if (videoCodec != null) videoCodec.release();
            videoCodec = null;
        }
        // Create audio encoder
        MediaCodec audioCodec = null;
        if (!isVideoOnly) {
            final MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, channelCount);
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
            // Only exactly 2 channels gets a stereo mask; 1, 6 or any other count is tagged mono.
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
            Log.v(TAG, "NatCorder: HEVCRecorder prepared audio encoder with format: " + audioFormat);
        }
        //Start the recording
        start(videoCodec, audioCodec, mediaMuxer);
    }

    //#endregion


    //#region --Operations--

    private static final String
    VIDEO_MIME = "video/hevc", // H.265 High Efficiency Video Coding
    AUDIO_MIME = "audio/mp4a-latm"; // AAC Low Complexity

    private static final String TAG = "NatSuite";

    //#endregion
}
