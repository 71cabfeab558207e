/*
 * Picks ThreadExecutors.run's target: BACKGROUND tasks are queued, MAIN tasks are posted to the
 * main looper.
 */
package com.dratetor.event.task;

/** Where a task runs: the main thread or a background thread. */
public enum ThreadToken {
    MAIN, BACKGROUND
}
