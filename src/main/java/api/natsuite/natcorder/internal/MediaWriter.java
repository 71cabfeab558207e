/*
 * Writes encoded samples into one MPEG-4 file at the given path through a MediaMuxer, using a
 * single track. The first non-empty frame, audio or video, adds that track from its format and
 * starts the muxer, and later frames from either append method go to the same track. finishWriting
 * stops and releases the muxer and reports the path to the callback. The muxer field is
 * package-visible and is used directly by subclasses that add their own tracks.
 */
package api.natsuite.natcorder.internal;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import api.natsuite.natcorder.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaWriter {
    
    final MediaMuxer muxer;
    private final String recordingPath;
    private int track = -1;
  
    public MediaWriter (final String path) throws IOException {
        recordingPath = path;
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }
    
    private void appendFrame (
        final MediaFormat format,
        final ByteBuffer buffer,
        final MediaCodec.BufferInfo bufferInfo
    ) {
        // Empty buffers, such as a zero-size end-of-stream buffer, are skipped before any track is
        // added.
        if (bufferInfo.size == 0) return;
        /* Add tracks */
        try {
            if (track < 0) {
                track = muxer.addTrack(format);
                muxer.start();
            }
            /* Append buffer */
            if (bufferInfo.presentationTimeUs <= 0) {
              bufferInfo.presentationTimeUs = 1;
            }
            muxer.writeSampleData(track, buffer, bufferInfo);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatCorder Error: MediaWriter failed to write frame for time " + bufferInfo.presentationTimeUs, ex);
        }
    }
    
    public void appendAudioFrame (
        final MediaFormat format,
        final ByteBuffer buffer,
        final MediaCodec.BufferInfo bufferInfo
    ) {
        appendFrame(format, buffer, bufferInfo);
    }
    
    public void appendVideoFrame (
        final MediaFormat format,
        final ByteBuffer buffer,
        final MediaCodec.BufferInfo bufferInfo
    ) {
        appendFrame(format, buffer, bufferInfo);
    }
    
    /**
     * On IllegalStateException the muxer is still released and the callback still runs, but with
     * an empty path instead of the file path.
     */
    public void finishWriting (final MediaRecorder.Callback callback) {
        try {
            muxer.stop();
            muxer.release();
            callback.onRecording(recordingPath);
        } catch (IllegalStateException ex) {
            Log.e("NatSuite", "NatCorder Error: MediaWriter failed to finish writing media", ex);
            muxer.release();
            callback.onRecording("");
        }
    }
}
