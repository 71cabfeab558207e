/*
 * Stand-in for the Baidu speech SDK (a cloud speech service, not served by any registry). Skeleton
 * until issue 7 lands.
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
