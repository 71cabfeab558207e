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

    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) { }
    public int setAppId(String appId) { return 0; }
    public int setApiKey(String apiKey, String secretKey) { return 0; }
    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) { }
    public int setParam(String key, String value) { return 0; }
    public int initTts(TtsMode mode) { return 0; }
    public int speak(String text) { return 0; }
    public int batchSpeak(List<SpeechSynthesizeBag> bags) { return 0; }
    public int pause() { return 0; }
    public int resume() { return 0; }
    public int stop() { return 0; }
}
