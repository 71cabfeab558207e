/*
 * Stand-in for the Baidu speech SDK (a cloud speech service, not served by any registry). Skeleton
 * until issue 7 lands.
 */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new EventManager() {
            public void registerListener(EventListener listener) { }
            public void unregisterListener(EventListener listener) { }
            public void send(String name, String params, byte[] data, int offset, int length) { }
        };
    }
}
