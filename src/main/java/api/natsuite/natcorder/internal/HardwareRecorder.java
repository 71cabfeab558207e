/*
 * Drives a MediaCodec video encoder and an optional audio encoder and passes their output to a
 * MediaWriter. A subclass calls start with its codecs and writer, which starts each codec with its
 * own drain thread; commitFrame and commitSamples then fill encoder input buffers on the caller's
 * thread. Each drain thread hands encoded buffers to the writer until end of stream, then stops
 * and releases its codec and calls the writer's finishWriting. finishWriting here queues that
 * end-of-stream buffer into each encoder.
 */
package api.natsuite.natcorder.internal;

import android.media.Image;
import android.media.MediaCodec;
import android.util.Log;

import api.natsuite.natcorder.MediaRecorder;

import java.nio.ByteBuffer;

abstract public class HardwareRecorder implements MediaRecorder {

    static {
        // Provides the native copyFrame used by commitFrame.
        System.loadLibrary("natcorder");
    }
    
    private MediaCodec audioCodec, videoCodec;
    private MediaWriter mediaWriter;
    private MediaRecorder.Callback completionHandler;
    /**
     * resolution, rect, width and height are set by the subclass and read by commitFrame for every
     * frame, so they must be assigned before the first frame arrives.
     */
    protected Size resolution;
    protected Rect rect;
    protected int width, height;
  
    private final Runnable videoCodecFlusher = new Runnable() {
        @Override
        public void run () {
            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            for (;;) {
                int index;
                try {
                    Thread.sleep(2);
                    // Blocks with no timeout; negative results such as format changes are skipped
                    // below, and an exception is logged and the loop tries again.
                    index = videoCodec.dequeueOutputBuffer(bufferInfo, -1);
                } catch (Exception ex) {
                    Log.e("NatSuite", "NatCorder Error: " + HardwareRecorder.this.getClass().getSimpleName() + " failed to fetch video encoder output", ex);
                    continue;
                }
                if (index < 0) continue;
                // The format is read for this buffer's index, and the buffer is released only
                // after the writer has used it, since release hands it back to the codec.
                mediaWriter.appendVideoFrame(videoCodec.getOutputFormat(index), videoCodec.getOutputBuffer(index), bufferInfo);
                videoCodec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.v("NatSuite", "NatCorder: " + HardwareRecorder.this.getClass().getSimpleName() + " video encoder encountered EOS");
                    videoCodec.stop();
                    videoCodec.release();
                    mediaWriter.finishWriting(completionHandler);
                    return;
                }
            }
        }
    };
    
    private final Runnable audioCodecFlusher = new Runnable() {
        @Override
        public void run () {
            long lastPTS = 0;
            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            for (;;) {
                int index;
                try {
                    Thread.sleep(2);
                    index = audioCodec.dequeueOutputBuffer(bufferInfo, -1);
                } catch (Exception ex) {
                    Log.e("NatSuite", "NatCorder Error: " + HardwareRecorder.this.getClass().getSimpleName() + " failed to fetch audio encoder output", ex);
                    continue;
                }
                if (index < 0) continue;
                // Keeps audio times from going backwards: a time earlier than the last one becomes
                // the last plus 10000 µs, so 40000 after 50000 becomes 60000; an equal time is
                // kept.
                bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs < lastPTS ? lastPTS + 10000 : bufferInfo.presentationTimeUs;
                lastPTS = bufferInfo.presentationTimeUs;
                mediaWriter.appendAudioFrame(audioCodec.getOutputFormat(), audioCodec.getOutputBuffer(index), bufferInfo);
                audioCodec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.v("NatSuite", "NatCorder: " + HardwareRecorder.this.getClass().getSimpleName() + " audio encoder encountered EOS");
                    audioCodec.stop();
                    audioCodec.release();
                    mediaWriter.finishWriting(completionHandler);
                    return;
                }
            }
        }
    };
    
    @Override
    public void commitFrame (final ByteBuffer pixelBuffer, final long timestampNs) {
        if (videoCodec == null) return;
        // Blocks until an input buffer is free; the native copy writes the frame into the Y, U and
        // V planes of that buffer's image using their strides, and the full buffer capacity is
        // queued as the frame size.
        final int index = videoCodec.dequeueInputBuffer(-1);
        final int size = videoCodec.getInputBuffer(index).capacity();
        final Image.Plane[] planes = videoCodec.getInputImage(index).getPlanes();
        final Image.Plane yPlane = planes[0];
        final Image.Plane uPlane = planes[1];
        final Image.Plane vPlane = planes[2];
        copyFrame(pixelBuffer, yPlane.getBuffer(), yPlane.getRowStride(), uPlane.getBuffer(), uPlane.getRowStride(), vPlane.getBuffer(), vPlane.getRowStride(), uPlane.getPixelStride(), resolution.getX(), resolution.getY(), width, height, rect.getWidth(), rect.getHeight(), rect.getCropX(), rect.getCropY());
        // Converts nanoseconds to the microseconds MediaCodec takes, so 33,333,333 ns becomes
        // 33,333 µs.
        videoCodec.queueInputBuffer(index, 0, size, timestampNs / 1000, 0);
    }

    @Override
    public void commitSamples (final float[] sampleBuffer, final long timestampNs) {
        if (audioCodec == null) return;
        final int index = audioCodec.dequeueInputBuffer(-1);
        final ByteBuffer buffer = audioCodec.getInputBuffer(index);
        // Each float is scaled by 32767 into a 16-bit sample, so 0.5 becomes 16383; the queued
        // size is two bytes per sample.
        for (float sample : sampleBuffer)
            buffer.putShort((short)(sample * Short.MAX_VALUE));
        audioCodec.queueInputBuffer(index, 0, sampleBuffer.length * 2, timestampNs / 1000, 0);
    }

    @Override
    public void finishWriting (final Callback completionHandler) {
        // Stored before end of stream is queued, because each drain thread passes this field to
        // the writer once it reaches end of stream.
        this.completionHandler = completionHandler;
        // Requires start() to have run. An empty buffer flagged EOS ends each drain thread. With no
        // video encoder the writer's video side ends here; its muxer never started, so the callback
        // gets an empty path.
        if (videoCodec != null) {
            int videoDrainIndex = videoCodec.dequeueInputBuffer(-1);
            videoCodec.queueInputBuffer(videoDrainIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else mediaWriter.finishWriting(completionHandler);
        if (audioCodec != null) {
            int audioDrainIndex = audioCodec.dequeueInputBuffer(-1);
            audioCodec.queueInputBuffer(audioDrainIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Override
    public int frameHeight () {
        return height;
    }

    @Override
    public int frameWidth () {
        return width;
    }

    /**
     * Implemented in the natcorder library; commitFrame passes the source size from resolution,
     * the output size from width and height, the crop box from rect, and the U plane's pixel
     * stride for the chroma planes.
     */
    private final native void copyFrame (
        ByteBuffer srcFrame,
        ByteBuffer yPlane,
        int yStride,
        ByteBuffer uPlane,
        int uStride,
        ByteBuffer vPlane,
        int vStride,
        int pixelStride,
        int frameWidth,
        int frameHeight,
        int targetWidth,
        int targetHeight,
        int clipWidth,
        int clipHeight,
        int clipX,
        int clipY);
    
    /**
     * Pass an AVMediaWriter exactly when audio was asked for; if its encoder failed, audioCodec is
     * null and the writer's audio side has already finished. It waits for an audio format or that
     * end and for two finishWriting calls, while MediaWriter keeps one track and stops on the first
     * call. A null videoCodec records nothing.
     */
    protected final void start (final MediaCodec videoCodec, final MediaCodec audioCodec, final MediaWriter mediaWriter) {
        // Set before any drain thread starts, since the threads read these fields as soon as they
        // run.
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
        this.mediaWriter = mediaWriter;
        if (videoCodec != null) {
            this.videoCodec.start();
            (new Thread(videoCodecFlusher, getClass().getSimpleName() + " Video Encoding Thread")).start();
        }
        if (audioCodec != null) {
            this.audioCodec.start();
            (new Thread(audioCodecFlusher, getClass().getSimpleName() + " Audio Encoding Thread")).start();
        }
    }
}
