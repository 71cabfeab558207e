/*
 * A recorder contract: the game sizes its RGBA buffers from frameWidth and frameHeight, pushes
 * video through commitFrame and interleaved audio through commitSamples on one nanosecond clock,
 * and ends with finishWriting, whose Callback later receives the output file's path.
 */
package api.natsuite.natcorder;

import java.nio.ByteBuffer;

/**
 * A recording session that the game feeds with RGBA frames and float audio samples.
 */
public interface MediaRecorder {

    //#region --Client API--

    /**
     * Width of the frames the game commits
     */
    int frameWidth ();

    /**
     * Height of the frames the game commits
     */
    int frameHeight ();

    /**
     * Commit an RGBA frame of frameWidth x frameHeight pixels with its timestamp in nanoseconds
     */
    void commitFrame (ByteBuffer pixelBuffer, long timestampNs);

    /**
     * Commit interleaved float samples in -1..1 with their timestamp in nanoseconds
     */
    void commitSamples (float[] sampleBuffer, long timestampNs);

    /**
     * Finish writing; the callback receives the recording's path
     */
    void finishWriting (Callback completionHandler);

    /**
     * Receives the recording's path once the file is finished
     */
    interface Callback {
        /**
         * A single-method interface, so a lambda can serve as the completion handler.
         */
        void onRecording (String path);
    }

    //#endregion
}
