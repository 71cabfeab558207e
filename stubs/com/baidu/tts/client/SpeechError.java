/*
 * Stand-in for the Baidu speech SDK's speech synthesis (com.baidu.tts.client, a cloud speech service
 * that no registry serves): the error that SpeechSynthesizerListener.onError gets.
 */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
