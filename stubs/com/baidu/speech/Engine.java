/*
 * Part of the stand-in for the Baidu speech SDK (com.baidu.speech, not served by any registry):
 * the listeners of one engine, called back on the main thread with the engine's events in order.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

abstract class Engine implements EventManager, Microphone.Ear {
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public synchronized void registerListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Posts the event; it reaches the listeners registered when it is delivered. */
    void emit(final String name, final String params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> now;
                synchronized (Engine.this) {
                    now = new ArrayList<>(listeners);
                }
                for (EventListener listener : now) {
                    listener.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }
}
