package api.natsuite.natcorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Recordings as the game engine makes them, on Robolectric's encoders and muxer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderTest.DeviceEncoder.class)
public class RecorderTest {

    /** Robolectric's encoder, plus what it leaves unserved: an input Image (I420 planes over the input buffer) and getOutputFormat(index). */
    @Implements(MediaCodec.class)
    public static class DeviceEncoder extends ShadowMediaCodec {
        @Implementation
        protected MediaFormat getOutputFormat(int index) {
            return getOutputFormat();
        }

        @Implementation
        protected Image getInputImage(int index) {
            final int w = getInputFormat().getInteger("width"), h = getInputFormat().getInteger("height"), n = w * h;
            final ByteBuffer b = getBuffer(true, index);
            final Image.Plane[] planes = { plane(b, 0, n, w), plane(b, n, n / 4, w / 2), plane(b, n * 5 / 4, n / 4, w / 2) };
            return new Image() {
                public int getFormat() { return ImageFormat.YUV_420_888; }
                public int getWidth() { return w; }
                public int getHeight() { return h; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Plane[] getPlanes() { return planes; }
                public void close() {}
            };
        }

        private static Image.Plane plane(ByteBuffer b, int offset, int length, int stride) {
            final ByteBuffer s = b.duplicate().position(offset).limit(offset + length).slice();
            return new Image.Plane() {
                public int getRowStride() { return stride; }
                public int getPixelStride() { return 1; }
                public ByteBuffer getBuffer() { return s; }
            };
        }
    }

    private static MediaCodecInfo.CodecCapabilities caps(String mime, int maxWidth, int maxHeight) {
        final MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        final CodecCapabilitiesBuilder builder = CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true);
        if (maxWidth > 0) {
            format.setInteger(MediaFormat.KEY_WIDTH, maxWidth);
            format.setInteger(MediaFormat.KEY_HEIGHT, maxHeight);
            builder.setColorFormats(new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible });
        }
        return builder.build();
    }

    private static void encoder(String mime, int bufferSize) {
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(bufferSize, bufferSize, (in, out) -> out.put(in)));
    }

    @Before
    public void registerEncoders() {
        // One codec holds all three types: MediaCodec.getCodecInfo() answers the list's first codec
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder").setIsEncoder(true)
            .setCapabilities(caps("video/avc", 64, 48), caps("video/hevc", 64, 48), caps("audio/mp4a-latm", 0, 0)).build());
        // Each video input buffer holds one 4:2:0 frame at the encoder size (48x48, 64x48)
        encoder("video/avc", 3456);
        encoder("video/hevc", 4608);
        encoder("audio/mp4a-latm", 16384);
    }

    private static ByteBuffer frame(int rgba) {
        final ByteBuffer frame = ByteBuffer.allocateDirect(64 * 48 * 4);
        while (frame.hasRemaining()) frame.putInt(rgba);
        return frame;
    }

    private static byte[] yuv(int lumaSize, int luma) {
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
        assertTrue(written.contains(new String(yuv(48 * 48, 235), StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void hevcRecordingWithoutAudioEncodesTheWholeFrame() throws Exception {
        final String output = File.createTempFile("natcorder", ".mp4").getPath();
        final MediaRecorder recorder = new HEVCRecorder(output, 64, 48, 30, 0, 0, 1000000, 2, 64000);
        recorder.commitFrame(frame(0x000000ff), 33333333L);
        assertArrayEquals(yuv(64 * 48, 16), finish(recorder, output));
    }

    @Test
    public void sizeSelectorTakesTheLargestPresetTheEncoderHoldsInTheFrameOrientation() {
        assertEquals(new Size(2400, 1080), SizeSelector.GetSupportSize(caps("video/avc", 4096, 2176).getVideoCapabilities(), 2400, 1080));
        // 2400x1080 exceeds 1920 wide, so the 720 preset is taken, turned upright
        assertEquals(new Size(720, 1600), SizeSelector.GetSupportSize(caps("video/avc", 1920, 1088).getVideoCapabilities(), 1080, 2400));
        // No preset fits: the long side becomes the encoder's largest side
        assertEquals(new Size(640, 360), SizeSelector.GetSupportSize(caps("video/avc", 640, 480).getVideoCapabilities(), 1920, 1080));
    }

    private static int[] bytes(ByteBuffer buffer) {
        final int[] bytes = new int[buffer.capacity()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = buffer.get(i) & 0xff;
        return bytes;
    }

    @Test
    public void copyFrameScalesCropsAndFlipsIntoThePlanes() throws Exception {
        final Method copyFrame = HardwareRecorder.class.getDeclaredMethod("copyFrame", ByteBuffer.class, ByteBuffer.class, int.class,
            ByteBuffer.class, int.class, ByteBuffer.class, int.class, int.class, int.class, int.class, int.class, int.class,
            int.class, int.class, int.class, int.class);
        copyFrame.setAccessible(true);
        final ByteBuffer frame = ByteBuffer.allocateDirect(4 * 2 * 4), y = ByteBuffer.allocateDirect(24), uv = ByteBuffer.allocateDirect(12);
        // 4x2 frame, bottom row first, gray 40 * column + 100 * row
        for (int i = 0; i < 8; i++) frame.putInt(i * 4, (40 * (i % 4) + 100 * (i / 4)) * 0x01010100 | 0xff);
        // Scaled to 8x8 and cropped to 4x4 at 2,2; strides 6, semi-planar chroma (pixel stride 2)
        final Object[] args = { frame, y, 6, uv.duplicate().position(0).slice(), 6, uv.duplicate().position(1).slice(), 6, 2, 8, 8, 4, 2, 4, 4, 2, 2 };
        copyFrame.invoke(new HardwareRecorder() {}, args);
        assertArrayEquals(new int[] { 136, 136, 171, 171, 0, 0, 136, 136, 171, 171, 0, 0, 50, 50, 85, 85, 0, 0, 50, 50, 85, 85, 0, 0 }, bytes(y));
        assertArrayEquals(new int[] { 128, 128, 128, 128, 0, 0, 128, 128, 128, 128, 0, 0 }, bytes(uv));
        // Red as BT.601: Y 82, U 90, V 240
        for (int i = 0; i < 8; i++) frame.putInt(i * 4, 0xff0000ff);
        copyFrame.invoke(new HardwareRecorder() {}, args);
        assertArrayEquals(new int[] { 82, 90, 240 }, new int[] { bytes(y)[0], bytes(uv)[6], bytes(uv)[9] });
    }
}
