/*
 * Stand-in for the Baidu speech SDK's speech synthesis (com.baidu.tts.client, a cloud speech service
 * that no registry serves): one text of a batch and its utterance id.
 */
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
    private String text;
    private String utteranceId;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getUtteranceId() { return utteranceId; }
    public void setUtteranceId(String utteranceId) { this.utteranceId = utteranceId; }

    @Override
    public String toString() { return utteranceId + ":" + text; }
}
