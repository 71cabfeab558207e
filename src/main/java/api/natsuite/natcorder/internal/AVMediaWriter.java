package api.natsuite.natcorder.internal;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import api.natsuite.natcorder.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Muxes one video and one audio track into one file. The video thread adds both tracks (only its own
 * if audio ends with no format) and starts the muxer, and audio is dropped until then.
 */
public final class AVMediaWriter extends MediaWriter {
    
    interface Predicate { boolean get (); }
    
    /**
     * Polls every 10 ms. An interrupt ends the wait silently, even if the predicate is still
     * false.
     */
    private static void waitUntil (Predicate predicate) {
        try {
            while (!predicate.get())
                Thread.sleep(10);
        } catch (InterruptedException ignored) {}
    }
    
    private volatile MediaFormat audioFormat;
    private volatile int videoTrack = -1;
    private volatile int audioTrack = -1;
    private volatile boolean muxerStarted = false;
    /**
     * Each encoder thread calls finishWriting once (for a failed audio encoder the recorder calls it
     * at once), and the muxer is stopped only on the second call.
     */
    private volatile int tracks = 2;

    public AVMediaWriter (String path) throws IOException {
        super(path);
    }

    @Override
    public void appendAudioFrame (
        final MediaFormat format,
        final ByteBuffer buffer,
        final MediaCodec.BufferInfo bufferInfo
    ) {
        if (bufferInfo.size == 0) return;
        /* Retain format */
        audioFormat = format;
        /* Skip codec config */
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
            return;
        /* Drop audio until the video thread has started the muxer */
        if (!muxerStarted)
            return;
        /* Append */
        try {
            muxer.writeSampleData(audioTrack, buffer, bufferInfo);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatCorder Error: MediaWriter failed to write audio frame for time " + bufferInfo.presentationTimeUs, ex);
        }
    }

    @Override
    public void appendVideoFrame (
        final MediaFormat format,
        final ByteBuffer buffer,
        final MediaCodec.BufferInfo bufferInfo
    ) {
        if (bufferInfo.size == 0) return;
        /* Add tracks */
        try {
            if (!muxerStarted) {
                // Blocks the video thread until audio has reported a format or finished without
                // one, since every track must be added before start().
                waitUntil(() -> audioFormat != null || tracks < 2);
                videoTrack = muxer.addTrack(format);
                if (audioFormat != null) audioTrack = muxer.addTrack(audioFormat);
                muxer.start();
                muxerStarted = true;
            }
            /* Append */
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                muxer.writeSampleData(videoTrack, buffer, bufferInfo);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatCorder Error: MediaWriter failed to write video frame for time " + bufferInfo.presentationTimeUs, ex);
        }
    }

    @Override
    public void finishWriting (final MediaRecorder.Callback callback) {
        synchronized(this) {
            // Synchronized because both encoder threads decrement the shared count.
            if (--tracks <= 0)
                super.finishWriting(callback);
        }
    }
}
