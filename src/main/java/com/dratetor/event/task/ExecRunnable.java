/*
 * A Runnable whose run only calls the subclass's execute.
 */
package com.dratetor.event.task;

public abstract class ExecRunnable implements Runnable {
    public abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
