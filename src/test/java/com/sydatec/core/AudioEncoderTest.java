/*
 * Records through AudioEncoder from Robolectric's shadowed microphone, fed by VoiceDevice, and
 * plays back through AudioDecoder to the shadowed speaker. The tests check the file format:
 * AMR-WB, or for .wem a 44-byte RIFF header followed by raw PCM. They also check the seconds
 * stop() returns, the level getDecibel() reports, the five-minute limit and noise suppression. The
 * encoder comes from getInstance(), so setUp resets its switches and listener. tearDown stops it
 * and restores SetRecordParam to 0 and 1f, keeping one test's settings out of the next.
 */
package com.sydatec.core;

import static com.sydatec.core.VoiceDevice.feed;
import static com.sydatec.core.VoiceDevice.nothing;
import static com.sydatec.core.VoiceDevice.speaker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.AudioRecord;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntUnaryOperator;

/** The voice recorder (AudioEncoder) and player (AudioDecoder) plug-ins on the shadowed microphone and speaker. */
@RunWith(RobolectricTestRunner.class)
public class AudioEncoderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final AudioEncoder encoder = AudioEncoder.getInstance();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        encoder.enableNoiseSuppression(false);
        encoder.enableSoundTouch(false);
        encoder.setListener(null);
    }

    @After
    public void tearDown() {
        encoder.stop();
        encoder.SetRecordParam(0, 1f);
    }

    /** 16 kHz samples of the given length, as little-endian PCM. */
    private static byte[] pcm(int ms, IntUnaryOperator sample) {
        // 16 samples per millisecond at 2 bytes each gives ms × 32 bytes; for example, 1500 ms is
        // 24000 samples and 48000 bytes.
        ByteBuffer b = ByteBuffer.allocate(ms * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < ms * 16; i++) b.putShort((short) sample.applyAsInt(i));
        return b.array();
    }

    private static byte[] wemData(File file) throws Exception {
        byte[] wem = Files.readAllBytes(file.toPath());
        assertEquals("RIFF", new String(wem, 0, 4));
        assertEquals("WAVEfmt ", new String(wem, 8, 8));
        // Bytes 40 to 43 hold the data length, which must equal everything after the 44-byte
        // header.
        assertEquals(wem.length - 44, ByteBuffer.wrap(wem, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        return Arrays.copyOfRange(wem, 44, wem.length);
    }

    @Test
    public void recordsAmrWithNoiseSuppressionAndPlaysItBack() throws Exception {
        encoder.enableNoiseSuppression(true);
        File file = new File(tmp.getRoot(), "voice/a.amr");
        // feed serves a 1.5 s, 440 Hz sine of amplitude 8000. It returns a latch that is awaited
        // before stop, so the whole clip is read.
        CountDownLatch allRead = feed(pcm(1500, i -> (int) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000))));
        assertEquals(0, encoder.start(file.getPath(), 0, 60000));
        // A second start while recording is refused with -1.
        assertEquals(-1, encoder.start(new File(tmp.getRoot(), "b.amr").getPath(), 0, 60000));
        assertTrue(allRead.await(20, TimeUnit.SECONDS));
        assertEquals(2, encoder.stop()); // 75 frames of 20 ms, 1.5 s rounded up

        byte[] amr = Files.readAllBytes(file.toPath());
        assertEquals("#!AMR-WB\n", new String(amr, 0, 9));
        // A 9-byte header plus 75 frames of 61 bytes gives 9 + 4575 = 4584.
        assertEquals(9 + 75 * 61, amr.length);

        int[] played = speaker();
        CountDownLatch ended = new CountDownLatch(1);
        AudioDecoder decoder = AudioDecoder.getInstance();
        decoder.setListener(ended::countDown);
        assertEquals(0, decoder.start(file.getPath()));
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        // Playback must write 75 × 640 to the speaker, matching 320 two-byte samples per 20 ms
        // frame. A peak over 1000 shows the tone survived.
        assertEquals(75 * 640, played[0]);
        assertTrue("decoded peak " + played[1], played[1] > 1000);
    }

    @Test
    public void wemRecordingWithDoubledTempoHoldsHalfTheSamples() throws Exception {
        encoder.enableSoundTouch(true);
        // A factor of 2 turns 2000 ms of input, 64000 bytes, into about 32000 bytes, within 128.
        encoder.SetRecordParam(0, 2f);
        File file = new File(tmp.getRoot(), "b.wem");
        CountDownLatch allRead = feed(pcm(2000, i -> (int) (8000 * Math.sin(i * 2 * Math.PI * 300 / 16000))));
        assertEquals(0, encoder.start(file.getPath(), 1, 60000));
        assertTrue(allRead.await(20, TimeUnit.SECONDS));
        int seconds = encoder.stop();
        byte[] data = wemData(file);
        assertTrue("bytes " + data.length, Math.abs(data.length - 32000) <= 128); // 1 s, with what the flush drained
        // stop() rounds up to whole seconds of stored data: 32000 bytes gives 1, and 32064 gives
        // 2.
        assertEquals((int) Math.ceil(data.length / 32000.0), seconds);
    }

    @Test
    public void recordingEndsItselfAtTheFiveMinuteCap() throws Exception {
        AudioRecord[] mic = {null};
        // The provider keeps the AudioRecord the encoder opens and hands back a source without
        // overrides.
        ShadowAudioRecord.setSourceProvider(r -> { mic[0] = r; return new ShadowAudioRecord.AudioRecordSource() { }; });
        CountDownLatch ended = new CountDownLatch(1);
        encoder.setListener(ended::countDown);
        File file = new File(tmp.getRoot(), "c.wem");
        // The requested 10-minute limit is cut to 300 s. Recording stops itself and the listener
        // fires. stop() returns 300, the data holds 300 × 32000 = 9,600,000 bytes, and the
        // microphone is released.
        assertEquals(0, encoder.start(file.getPath(), 1, 10 * 60 * 1000));
        assertTrue(ended.await(60, TimeUnit.SECONDS));
        assertEquals(300, encoder.stop());
        assertEquals(300 * 32000, wemData(file).length);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, mic[0].getState());
    }

    @Test
    public void decibelsMapTheFirstSampleOfEachRead() throws Exception {
        int[] firstSamples = {32767, 1000, -1000, 0};
        List<Integer> seen = new ArrayList<>();
        CountDownLatch allRead = new CountDownLatch(1);
        // Each read puts one value in the first sample and zeros the rest. getDecibel() at the
        // next read gives that read's level. The list therefore starts with 0, then maps 32767 to
        // 112, both 1000 and -1000 to 74, and 0 to 0.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // After five reads the source stops feeding and releases the latch.
                if (seen.size() > firstSamples.length) return nothing(allRead);
                seen.add(encoder.getDecibel()); // the level of the previous read
                Arrays.fill(data, offset, offset + size, (byte) 0);
                int v = seen.size() <= firstSamples.length ? firstSamples[seen.size() - 1] : 0;
                // Little-endian order: the low byte first, then the high byte.
                data[offset] = (byte) v;
                data[offset + 1] = (byte) (v >> 8);
                return size;
            }
        });
        assertEquals(0, encoder.start(new File(tmp.getRoot(), "d.wem").getPath(), 1, 60000));
        assertTrue(allRead.await(20, TimeUnit.SECONDS));
        encoder.stop();
        assertEquals(Arrays.asList(0, 112, 74, 74, 0), seen);
    }

    @Test
    public void noiseSuppressionKeepsEvery320ByteChunkAndLowersSteadyNoise() throws Exception {
        encoder.enableNoiseSuppression(true);
        Random random = new Random(7);
        // A fixed seed makes the ±2000 noise the same on every run.
        byte[] noise = pcm(1500, i -> random.nextInt(4001) - 2000);
        File file = new File(tmp.getRoot(), "e.wem");
        CountDownLatch allRead = feed(noise);
        assertEquals(0, encoder.start(file.getPath(), 1, 60000));
        assertTrue(allRead.await(20, TimeUnit.SECONDS));
        assertEquals(2, encoder.stop()); // 1.5 s rounded up
        byte[] out = wemData(file);
        // Suppression must leave the length unchanged.
        assertEquals(noise.length, out.length);
        double in = 0, tail = 0, quietest = Double.MAX_VALUE;
        // Each 320-byte chunk is 160 samples, or 10 ms. No chunk may come out silent, and energy
        // is summed from chunk 100, after 1 s.
        for (int chunk = 0; chunk < out.length / 320; chunk++) {
            double energy = 0;
            ByteBuffer b = ByteBuffer.wrap(out, chunk * 320, 320).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 160; i++) energy += Math.pow(b.getShort(), 2);
            quietest = Math.min(quietest, energy);
            if (chunk >= 100) tail += energy;
        }
        // The input's energy over the same span, from byte 32000 to the end, must be more than
        // four times the output's.
        ByteBuffer b = ByteBuffer.wrap(noise, 100 * 320, noise.length - 100 * 320).order(ByteOrder.LITTLE_ENDIAN);
        while (b.remaining() > 1) in += Math.pow(b.getShort(), 2);
        assertTrue("a silent 10 ms chunk", quietest > 0);
        assertTrue(tail < in / 4);
    }
}
