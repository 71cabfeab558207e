/*
 * Part of the stand-in for the Baidu speech SDK (com.baidu.speech, not served by any registry):
 * the wake-up engine ("wp"). wp.start opens the microphone and answers wp.ready; having no keyword
 * model, it takes each utterance heard as the wake-up word and reports it as wp.data; wp.stop
 * closes the microphone and answers wp.exit.
 */
package com.baidu.speech;

import org.json.JSONException;
import org.json.JSONObject;

class WakeUp extends Engine {
    private boolean running;

    @Override
    public synchronized void send(String name, String params, byte[] data, int offset, int length) {
        if ("wp.start".equals(name) && !running) {
            running = true;
            Microphone.open(this);
            emit("wp.ready", null);
        } else if ("wp.stop".equals(name) && running) {
            running = false;
            Microphone.close(this);
            emit("wp.exit", null);
        }
    }

    @Override
    public synchronized void hear(String words) {
        if (!running) {
            return;
        }
        try {
            emit("wp.data", new JSONObject().put("errorCode", 0).put("errorDesc", "wakup success")
                    .put("word", words).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
