/*
 * Stand-in for the Baidu speech SDK's EventManager (com.baidu.speech, a cloud speech service that
 * no registry serves): the recognition ("asr") or wake-up ("wp") engine that takes commands by name.
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
