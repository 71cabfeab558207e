/*
 * Drives AudioEncoder and AudioDecoder through VoiceDevice's shadow microphone and speaker, and
 * prints each call and its result without asserting anything. Two latches order the steps:
 * VoiceDevice's allRead ends the recording loop once the WAV data is spent, and the decoder's end
 * listener ends the wait for playback.
 */
package com.sydatec.core

import android.Manifest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.zaltador.publish.PublishMainActivity
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem

/**
 * Records and plays back a voice message as the game does with the voice plug-in: launches
 * PublishMainActivity, grants RECORD_AUDIO, feeds the microphone with the WAV file given in the system
 * property "wav" (as 16 kHz mono 16-bit PCM), records it to AMR-WB with AudioEncoder (polling its
 * decibels meanwhile) until the file is used up, then plays the recording with AudioDecoder. Prints
 * what comes back: the file, its size, the seconds, the decibels, and what reached the speaker.
 * Run: mvn -q test -Dtest=VoiceExample -Dwav=/path/to/file.wav
 */
@RunWith(RobolectricTestRunner::class)
class VoiceExample {
    @Test
    fun recordAndPlay() {
        val app = RuntimeEnvironment.getApplication()
        // INTERNET is granted at install; AudioEncoder checks it too.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO)
        Robolectric.buildActivity(PublishMainActivity::class.java).setup()
        val wav = System.getProperty("wav") ?: error("give the WAV file: -Dwav=/path/to/file.wav")
        // The outer stream converts the file to 16 kHz, 16-bit, mono, signed little-endian, the
        // byte order VoiceDevice.speaker reads back; a file Java Sound cannot convert to that
        // format makes this throw.
        val pcm = AudioSystem.getAudioInputStream(AudioFormat(16000f, 16, 1, true, false),
            AudioSystem.getAudioInputStream(File(wav))).readAllBytes()
        // 16000 samples a second at 2 bytes each is 32000 bytes a second, so 64000 bytes print as
        // 2.0 s.
        println("mic <- $wav: ${pcm.size} bytes, ${pcm.size / 32000.0} s at 16 kHz")
        // The source is installed before encoder.start, so the encoder's first read already gets
        // the WAV data.
        val allRead = VoiceDevice.feed(pcm)

        val encoder = AudioEncoder.getInstance()
        val file = File(app.filesDir, "voice/message.amr")
        val started = encoder.start(file.path, 0, 60000)
        println("engine -> AudioEncoder.start(files/voice/message.amr, 0 (AMR-WB), 60000) = $started")
        val decibels = mutableListOf<Int>()
        // Each await waits up to 10 ms, so decibel is sampled about every 10 ms; the loop ends at
        // the first empty microphone read, or earlier if the encoder stops by itself.
        while (encoder.isRunning && !allRead.await(10, TimeUnit.MILLISECONDS)) decibels += encoder.decibel
        println("engine -> AudioEncoder.getDecibel() every 10 ms: $decibels")
        println("engine -> AudioEncoder.stop() = ${encoder.stop()} s")
        println("file: $file, ${file.length()} bytes")

        // The listener goes in before decoder.start so no written byte is missed; it is never
        // removed, so the counts would also include any later track.
        val played = VoiceDevice.speaker()
        val ended = CountDownLatch(1)
        val decoder = AudioDecoder.getInstance()
        decoder.setListener { println("engine <- AudioDecoder end listener called"); ended.countDown() }
        println("engine -> AudioDecoder.start(files/voice/message.amr) = ${decoder.start(file.path)}")
        // If the end listener never fires, the wait gives up after 60 s and the line below prints
        // whatever reached the speaker by then.
        ended.await(60, TimeUnit.SECONDS)
        // Dividing by 32000 gives seconds only if the decoder plays 16 kHz mono 16-bit audio, like
        // the input.
        println("speaker <- ${played[0]} bytes (${played[0] / 32000.0} s at 16 kHz), peak sample ${played[1]}")
    }
}
