/*
 * RecorderTest registers these codecs before each test and then drives the real recorder against
 * them. Every codec copies its input to its output, so the bytes a recorder writes into an input
 * buffer reach the muxed file unchanged. The overrides run inside MediaCodec's own calls:
 * configure checks the rate limits before Robolectric's does, and each input image is built fresh
 * over the current input buffer.
 */
package api.natsuite.natcorder;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The device's encoders for RecorderTest and VideoRecorderExample: Robolectric's encoder, plus what it
 * leaves unserved: an input Image (I420 planes over the input buffer) and getOutputFormat(index). Like
 * many devices' encoders, they fail to configure above 60 fps or 48000 Hz.
 */
@Implements(MediaCodec.class)
public class DeviceEncoder extends ShadowMediaCodec {
    @Implementation
    protected MediaFormat getOutputFormat(int index) {
        // Every index gets the one current output format.
        return getOutputFormat();
    }

    @Implementation
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto, Object descrambler, int flags) {
        // Keys and values are parallel arrays, so a key's index finds its value; a missing key
        // gives -1 and skips its check.
        final int rate = Arrays.asList(keys).indexOf("frame-rate"), sampleRate = Arrays.asList(keys).indexOf("sample-rate");
        // The frame rate is read through Number, as it may be stored as an int or a float; e.g.
        // 120 fps and 96000 Hz both fail here.
        if (rate >= 0 && ((Number) values[rate]).floatValue() > 60 || sampleRate >= 0 && (int) values[sampleRate] > 48000)
            throw new IllegalArgumentException("unsupported format");
        super.native_configure(keys, values, surface, crypto, descrambler, flags);
    }

    @Implementation
    protected Image getInputImage(int index) {
        // E.g. 48x48 gives n = 2304, with U at 2304 and V at 2880, 576 bytes each, 3456 bytes in
        // all.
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
        // duplicate keeps the codec buffer's own position and limit; slice makes each plane start
        // at index 0.
        final ByteBuffer s = b.duplicate().position(offset).limit(offset + length).slice();
        return new Image.Plane() {
            public int getRowStride() { return stride; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return s; }
        };
    }

    static MediaCodecInfo.CodecCapabilities caps(String mime, int maxWidth, int maxHeight) {
        final MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        final CodecCapabilitiesBuilder builder = CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true);
        // Audio passes 0 and gets only the MIME type; video also gets its largest size and the
        // flexible YUV colour format.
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

    /** Registers the encoders (AVC and HEVC up to 64x48, AAC); each copies its input to its output. */
    static void register() {
        // One codec holds all three types: MediaCodec.getCodecInfo() answers the list's first codec
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder").setIsEncoder(true)
            .setCapabilities(caps("video/avc", 64, 48), caps("video/hevc", 64, 48), caps("audio/mp4a-latm", 0, 0)).build());
        // Each video input buffer holds one 4:2:0 frame at the encoder size (48x48, 64x48)
        encoder("video/avc", 3456);
        // 64 x 48 x 3 / 2 = 4608, as 48 x 48 x 3 / 2 = 3456 for AVC.
        encoder("video/hevc", 4608);
        encoder("audio/mp4a-latm", 16384);
    }
}
