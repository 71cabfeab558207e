/*
 * Stand-in for the Baidu speech SDK (a cloud speech service, not served by any registry). Skeleton
 * until issue 7 lands.
 */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        throw new UnsupportedOperationException("Baidu speech stand-in: issue 7");
    }
}
