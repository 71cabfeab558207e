/*
 * Dispatches a task by token: BACKGROUND goes to one shared queue, while MAIN or any other value,
 * null included, is posted to the main looper.
 */
package com.dratetor.event.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks on the main thread or on one shared background thread. */
public class ThreadExecutors {
    /**
     * A single thread, so background tasks run one at a time in the order they were submitted.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    public static void run(ExecRunnable runnable, ThreadToken token) {
        if (token == ThreadToken.BACKGROUND) {
            BACKGROUND.execute(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
