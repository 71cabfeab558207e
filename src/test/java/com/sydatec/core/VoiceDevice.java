/*
 * Lets a Robolectric test drive the app's audio with fixed data: feed puts a PCM buffer behind
 * ShadowAudioRecord's static source, and speaker adds a ShadowAudioTrack listener that tallies
 * every write. Each method hands back what the caller watches: a latch that opens at the first
 * empty read, or an int array that fills while tracks play.
 */
package com.sydatec.core;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

/** The device's microphone and speaker for the voice plug-ins, through Robolectric's audio shadows. */
final class VoiceDevice {
    private VoiceDevice() { }

    /** The microphone gives pcm, then nothing (the returned latch counts down) until the recording stops. */
    static CountDownLatch feed(byte[] pcm) {
        CountDownLatch allRead = new CountDownLatch(1);
        int[] pos = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // n is what is left of pcm, capped at the requested size: with 10 bytes left and
                // size 4, four are copied; once pos reaches the end n is 0 and the read goes to
                // nothing.
                int n = Math.min(size, pcm.length - pos[0]);
                System.arraycopy(pcm, pos[0], data, offset, n);
                pos[0] += n;
                return n > 0 ? n : nothing(allRead);
            }
        });
        return allRead;
    }

    /** A read that gives nothing: counts allRead down and waits a little. */
    static int nothing(CountDownLatch allRead) {
        allRead.countDown();
        try { Thread.sleep(2); } catch (InterruptedException ignored) { }
        return 0;
    }

    /** What reaches the speaker from now on: {bytes written, peak absolute 16-bit sample}. */
    static int[] speaker() {
        int[] played = {0, 0};
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played[0] += data.length;
            // Samples are read as little-endian shorts, and an odd trailing byte is skipped;
            // Math.abs of -32768 gives 32768, which fits the int.
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            while (b.remaining() > 1) played[1] = Math.max(played[1], Math.abs(b.getShort()));
        });
        return played;
    }
}
