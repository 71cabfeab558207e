/*
 * Stand-in for the Baidu speech SDK's EventManagerFactory (com.baidu.speech, a cloud speech
 * service that no registry serves): builds the recognition ("asr") and wake-up ("wp") engines of
 * this stand-in, which hear what is spoken into the device's Microphone.
 */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        if ("asr".equals(name)) {
            return new Recognizer();
        }
        if ("wp".equals(name)) {
            return new WakeUp();
        }
        return null;
    }
}
