/*
 * Stand-in for the Baidu speech SDK (a cloud speech service, not served by any registry). Skeleton
 * until issue 7 lands.
 */
package com.baidu.tts.client;

import android.content.Context;

import java.util.List;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";

    public static SpeechSynthesizer getInstance() {
        throw new UnsupportedOperationException("Baidu speech stand-in: issue 7");
    }

    public void setContext(Context context) { throw new UnsupportedOperationException(); }
    public int setAppId(String appId) { throw new UnsupportedOperationException(); }
    public int setApiKey(String apiKey, String secretKey) { throw new UnsupportedOperationException(); }
    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) { throw new UnsupportedOperationException(); }
    public int setParam(String key, String value) { throw new UnsupportedOperationException(); }
    public int initTts(TtsMode mode) { throw new UnsupportedOperationException(); }
    public int speak(String text) { throw new UnsupportedOperationException(); }
    public int batchSpeak(List<SpeechSynthesizeBag> bags) { throw new UnsupportedOperationException(); }
    public int pause() { throw new UnsupportedOperationException(); }
    public int resume() { throw new UnsupportedOperationException(); }
    public int stop() { throw new UnsupportedOperationException(); }
}
