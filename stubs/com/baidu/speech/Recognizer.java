/*
 * Part of the stand-in for the Baidu speech SDK (com.baidu.speech, not served by any registry):
 * the recognition engine ("asr"). asr.start opens the microphone and answers asr.ready; each word
 * heard adds to the result, reported as asr.partial; with vad "dnn" the pause after an utterance
 * ends the recognition, with "touch" only asr.stop does; the end is asr.finish (error 0 with the
 * words, or error 7 when nothing was heard) and asr.exit; asr.cancel answers asr.cancel and asr.exit.
 */
package com.baidu.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Recognizer extends Engine {
    private boolean running;
    private boolean touch;
    private final StringBuilder heard = new StringBuilder();

    @Override
    public synchronized void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name) && !running) {
            touch = "touch".equals(parse(params).optString("vad", "touch"));
            heard.setLength(0);
            running = true;
            Microphone.open(this);
            emit("asr.ready", null);
        } else if ("asr.stop".equals(name) && running) {
            finish();
        } else if ("asr.cancel".equals(name) && running) {
            close();
            emit("asr.cancel", null);
            emit("asr.exit", null);
        }
    }

    @Override
    public synchronized void hear(String words) {
        if (!running) {
            return;
        }
        for (String word : words.split("\\s+")) {
            if (heard.length() > 0) {
                heard.append(' ');
            }
            heard.append(word);
            emit("asr.partial", result("partial_result"));
        }
        if (!touch) {
            finish();
        }
    }

    private void finish() {
        close();
        JSONObject json = new JSONObject();
        try {
            if (heard.length() == 0) {
                json.put("error", 7).put("sub_error", 7001).put("desc", "No recognition result match");
            } else {
                emit("asr.partial", result("final_result"));
                json.put("error", 0).put("sub_error", 0).put("desc", "Speech Recognize success.");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        emit("asr.finish", json.toString());
        emit("asr.exit", null);
    }

    private void close() {
        running = false;
        Microphone.close(this);
    }

    private String result(String type) {
        try {
            String best = heard.toString();
            return new JSONObject().put("results_recognition", new JSONArray().put(best))
                    .put("result_type", type).put("best_result", best).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject parse(String params) {
        try {
            return params == null ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
