/*
 * Part of the stand-in for the Baidu speech SDK (com.baidu.speech, not served by any registry):
 * the device's microphone. The caller (a test, or the host playing the user) speaks words into it;
 * each engine listening at that moment hears them, and words spoken while none listens are lost.
 */
package com.baidu.speech;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Microphone {
    interface Ear {
        void hear(String words);
    }

    private static final List<Ear> ears = new CopyOnWriteArrayList<>();

    private Microphone() {
    }

    static void open(Ear ear) {
        if (!ears.contains(ear)) {
            ears.add(ear);
        }
    }

    static void close(Ear ear) {
        ears.remove(ear);
    }

    /** One utterance: the words a person says, followed by a pause. */
    public static void speak(String words) {
        String said = words == null ? "" : words.trim();
        if (said.isEmpty()) {
            return;
        }
        for (Ear ear : ears) {
            ear.hear(said);
        }
    }
}
