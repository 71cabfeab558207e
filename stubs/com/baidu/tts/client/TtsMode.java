/*
 * Stand-in for the Baidu speech SDK's speech synthesis (com.baidu.tts.client, a cloud speech service
 * that no registry serves): the engine mode initTts takes.
 */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
