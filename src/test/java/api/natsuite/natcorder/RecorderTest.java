/*
 * Each test builds a recorder on the shadow encoders, commits data and calls finish. finish waits
 * up to ten seconds for the callback's path and reads that file. Because the encoders pass their
 * input through, the expected bytes are plain YUV frames from yuv. The size selector is tested on
 * capability objects from caps, and HardwareRecorder's private copyFrame through reflection.
 */
package api.natsuite.natcorder;

import static api.natsuite.natcorder.DeviceEncoder.caps;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import api.natsuite.natcorder.internal.HardwareRecorder;
import api.natsuite.natcorder.internal.Size;
import api.natsuite.natcorder.internal.SizeSelector;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Recordings as the game engine makes them, on Robolectric's encoders and muxer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEncoder.class)
public class RecorderTest {

    @Before
    public void registerEncoders() {
        DeviceEncoder.register();
    }

    private static ByteBuffer frame(int rgba) {
        // putInt writes big-endian, so 0x000000ff lays down bytes 00 00 00 ff in each of the 64x48
        // pixels.
        final ByteBuffer frame = ByteBuffer.allocateDirect(64 * 48 * 4);
        while (frame.hasRemaining()) frame.putInt(rgba);
        return frame;
    }

    private static byte[] yuv(int lumaSize, int luma) {
        // A 4:2:0 frame is 1.5 times its luma size, with chroma at 128; e.g. 48x48 gives 2304 luma
        // bytes in 3456.
        final byte[] yuv = new byte[lumaSize * 3 / 2];
        Arrays.fill(yuv, 0, lumaSize, (byte) luma);
        Arrays.fill(yuv, lumaSize, yuv.length, (byte) 128);
        return yuv;
    }

    /** Finishes the recording and returns the file its callback names. */
    private static byte[] finish(MediaRecorder recorder, String output) throws Exception {
        final CompletableFuture<String> path = new CompletableFuture<>();
        recorder.finishWriting(path::complete);
        assertEquals(output, path.get(10, TimeUnit.SECONDS));
        return Files.readAllBytes(new File(output).toPath());
    }

    @Test
    public void mp4RecordingWithAudioEndsWithItsPath() throws Exception {
        final String output = File.createTempFile("natcorder", ".mp4").getPath();
        // A 64x48 frame cropped square: the 48x48 centre is encoded
        final MediaRecorder recorder = new MP4Recorder(output, 64, 48, 48, 48, 30, 44100, 2, 1000000, 2, 64000);
        recorder.commitSamples(new float[] { 0.5f, -0.5f }, 1000000L);
        recorder.commitFrame(frame(0xffffffff), 33333333L);
        // White as BT.601 4:2:0 (Y 235, U and V 128) is muxed as the video sample
        final String written = new String(finish(recorder, output), StandardCharsets.ISO_8859_1);
        // The file also holds container and audio bytes, so only the presence of the frame is
        // checked; ISO-8859-1 maps each byte to one char.
        assertTrue(written.contains(new String(yuv(48 * 48, 235), StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void hevcRecordingWithoutAudioEncodesTheWholeFrame() throws Exception {
        final String output = File.createTempFile("natcorder", ".mp4").getPath();
        final MediaRecorder recorder = new HEVCRecorder(output, 64, 48, 30, 0, 0, 1000000, 2, 64000);
        recorder.commitFrame(frame(0x000000ff), 33333333L);
        // With no audio, the whole file must equal one 64x48 frame of luma 16, which is black in
        // BT.601.
        assertArrayEquals(yuv(64 * 48, 16), finish(recorder, output));
    }

    @Test
    public void recordingKeepsItsVideoWithoutAudioAndReportsAnEmptyPathWithoutVideo() throws Exception {
        final String output = File.createTempFile("natcorder", ".mp4").getPath();
        // No samples committed, then an AAC encoder that takes no 96000 Hz: the video is written alone
        MediaRecorder recorder = new MP4Recorder(output, 64, 48, 48, 48, 30, 44100, 2, 1000000, 2, 64000);
        recorder.commitFrame(frame(0xffffffff), 33333333L);
        assertArrayEquals(yuv(48 * 48, 235), finish(recorder, output));
        recorder = new MP4Recorder(output, 64, 48, 48, 48, 30, 96000, 2, 1000000, 2, 64000);
        recorder.commitSamples(new float[] { 0.5f, -0.5f }, 1000000L);
        recorder.commitFrame(frame(0xffffffff), 33333333L);
        assertArrayEquals(yuv(48 * 48, 235), finish(recorder, output));
        recorder = new HEVCRecorder(output, 64, 48, 30, 96000, 2, 1000000, 2, 64000);
        recorder.commitFrame(frame(0x000000ff), 33333333L);
        assertArrayEquals(yuv(64 * 48, 16), finish(recorder, output));
        // A video encoder that takes no 120 fps: the finish callback gets an empty path
        for (MediaRecorder failed : new MediaRecorder[] { new MP4Recorder(output, 64, 48, 48, 48, 120, 44100, 2, 1000000, 2, 64000),
            new HEVCRecorder(output, 64, 48, 120, 0, 0, 1000000, 2, 64000) }) {
            // Committing to a recorder whose encoder never configured must still return normally.
            failed.commitFrame(frame(0xffffffff), 33333333L);
            final CompletableFuture<String> path = new CompletableFuture<>();
            failed.finishWriting(path::complete);
            assertEquals("", path.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void sizeSelectorTakesTheLargestPresetTheEncoderHoldsInTheFrameOrientation() {
        // 4096x2176 holds 2400x1080, so the requested size comes back unchanged.
        assertEquals(new Size(2400, 1080), SizeSelector.GetSupportSize(caps("video/avc", 4096, 2176).getVideoCapabilities(), 2400, 1080));
        // 2400x1080 exceeds 1920 wide, so the 720 preset is taken, turned upright
        assertEquals(new Size(720, 1600), SizeSelector.GetSupportSize(caps("video/avc", 1920, 1088).getVideoCapabilities(), 1080, 2400));
        // No preset fits: the long side becomes the encoder's largest side
        assertEquals(new Size(640, 360), SizeSelector.GetSupportSize(caps("video/avc", 640, 480).getVideoCapabilities(), 1920, 1080));
    }

    private static int[] bytes(ByteBuffer buffer) {
        // An absolute get leaves the position alone and reads every byte up to capacity as 0 to
        // 255.
        final int[] bytes = new int[buffer.capacity()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = buffer.get(i) & 0xff;
        return bytes;
    }

    @Test
    public void copyFrameScalesCropsAndFlipsIntoThePlanes() throws Exception {
        // The method is private, so it is found by its exact parameter list: the frame, then Y, U
        // and V buffers each followed by an int, then nine more ints.
        final Method copyFrame = HardwareRecorder.class.getDeclaredMethod("copyFrame", ByteBuffer.class, ByteBuffer.class, int.class,
            ByteBuffer.class, int.class, ByteBuffer.class, int.class, int.class, int.class, int.class, int.class, int.class,
            int.class, int.class, int.class, int.class);
        copyFrame.setAccessible(true);
        // Y holds 4 rows at stride 6. The 12-byte uv holds 2 chroma rows at stride 6, with the U
        // and V slices starting at bytes 0 and 1 so they interleave.
        final ByteBuffer frame = ByteBuffer.allocateDirect(4 * 2 * 4), y = ByteBuffer.allocateDirect(24), uv = ByteBuffer.allocateDirect(12);
        // 4x2 frame, bottom row first, gray 40 * column + 100 * row
        for (int i = 0; i < 8; i++) frame.putInt(i * 4, (40 * (i % 4) + 100 * (i / 4)) * 0x01010100 | 0xff);
        // Scaled to 8x8 and cropped to 4x4 at 2,2; strides 6, semi-planar chroma (pixel stride 2)
        final Object[] args = { frame, y, 6, uv.duplicate().position(0).slice(), 6, uv.duplicate().position(1).slice(), 6, 2, 8, 8, 4, 2, 4, 4, 2, 2 };
        // An empty anonymous subclass is enough to call the method on.
        copyFrame.invoke(new HardwareRecorder() {}, args);
        // The crop takes columns 2 to 5 of the doubled width, which are source columns 1 and 2,
        // and rows from both source rows. The frame's second stored row (gray 140, 180) comes out
        // on top as Y 136 and 171, and the first (gray 40, 80) as 50 and 85, by Y = 16 + 219 x
        // gray / 255. Bytes 4 and 5 of each row are outside the crop and stay 0.
        assertArrayEquals(new int[] { 136, 136, 171, 171, 0, 0, 136, 136, 171, 171, 0, 0, 50, 50, 85, 85, 0, 0, 50, 50, 85, 85, 0, 0 }, bytes(y));
        // Gray carries no colour, so the 2x2 chroma block is all 128, with U and V alternating in
        // each row.
        assertArrayEquals(new int[] { 128, 128, 128, 128, 0, 0, 128, 128, 128, 128, 0, 0 }, bytes(uv));
        // Red as BT.601: Y 82, U 90, V 240
        for (int i = 0; i < 8; i++) frame.putInt(i * 4, 0xff0000ff);
        copyFrame.invoke(new HardwareRecorder() {}, args);
        // Byte 6 is a U and byte 9 a V from the second chroma row; a uniform frame gives one value
        // throughout.
        assertArrayEquals(new int[] { 82, 90, 240 }, new int[] { bytes(y)[0], bytes(uv)[6], bytes(uv)[9] });
    }
}
