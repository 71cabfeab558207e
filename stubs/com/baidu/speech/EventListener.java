/*
 * Stand-in for the Baidu speech SDK's EventListener (com.baidu.speech, a cloud speech service that
 * no registry serves): what an EventManager calls back with each engine event.
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
