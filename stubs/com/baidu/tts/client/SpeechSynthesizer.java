/*
 * Stand-in for the Baidu speech SDK's speech synthesis (com.baidu.tts.client, a cloud speech service
 * that no registry serves): the synthesizer, with the device's speaker behind it. Each text (speak)
 * or each bag of a batch (batchSpeak) is an utterance, played in turn: synthesis start and finish,
 * speech start, then, after 100 ms a character of playing, speech finish. pause holds the playing
 * utterance, resume plays on, stop drops what is queued; each answers 0. What the speaker played is
 * recorded in {@link #spoken}.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";

    private static final long MS_PER_CHARACTER = 100;

    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    /** Each utterance the speaker played, as "{voice parameters}|text", oldest first. */
    public static final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String> params = new TreeMap<>();
    private final ArrayDeque<SpeechSynthesizeBag> queue = new ArrayDeque<>();
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            playNext();
        }
    };
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            finishPlaying();
        }
    };
    private Handler handler;
    private SpeechSynthesizerListener listener;
    private SpeechSynthesizeBag playing;
    private boolean paused;
    private long remaining;
    private long playedSince;

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    /**
     * The context and credentials are ignored and every call answers 0, whereas the real engine
     * needs the app id and keys to authorize online synthesis.
     */
    public void setContext(Context context) { }
    public int setAppId(String appId) { return 0; }
    public int setApiKey(String apiKey, String secretKey) { return 0; }

    public synchronized void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        handler = new Handler(Looper.getMainLooper());
        return 0;
    }

    public int speak(String text) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId("0");
        return batchSpeak(Collections.singletonList(bag));
    }

    public synchronized int batchSpeak(List<SpeechSynthesizeBag> bags) {
        queue.addAll(bags);
        handler.post(next);
        return 0;
    }

    public synchronized int pause() {
        if (!paused && playing != null) {
            handler.removeCallbacks(finish);
            remaining -= SystemClock.uptimeMillis() - playedSince;
        }
        paused = playing != null || !queue.isEmpty();
        return 0;
    }

    public synchronized int resume() {
        if (paused) {
            paused = false;
            if (playing != null) {
                play();
            } else {
                handler.post(next);
            }
        }
        return 0;
    }

    public synchronized int stop() {
        handler.removeCallbacks(next);
        handler.removeCallbacks(finish);
        queue.clear();
        playing = null;
        paused = false;
        return 0;
    }

    /**
     * Only the start and finish callbacks fire; the real engine also delivers audio through
     * onSynthesizeDataArrived and playback progress through onSpeechProgressChanged, which never
     * come here.
     */
    private synchronized void playNext() {
        if (paused || playing != null || queue.isEmpty()) {
            return;
        }
        playing = queue.poll();
        String id = playing.getUtteranceId();
        listener.onSynthesizeStart(id);
        listener.onSynthesizeFinish(id);
        spoken.add(params + "|" + playing.getText());
        listener.onSpeechStart(id);
        remaining = playing.getText().length() * MS_PER_CHARACTER;
        play();
    }

    private void play() {
        playedSince = SystemClock.uptimeMillis();
        handler.postDelayed(finish, remaining);
    }

    private synchronized void finishPlaying() {
        String id = playing.getUtteranceId();
        playing = null;
        listener.onSpeechFinish(id);
        playNext();
    }
}
