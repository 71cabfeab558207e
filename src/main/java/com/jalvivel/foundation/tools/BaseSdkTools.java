/*
 * One shared instance. The flag is volatile, so a value set by SdkSettings.load on one thread is
 * seen by readers on others, and it is false until set.
 */
package com.jalvivel.foundation.tools;

/** Whether the React Native UI runs (from the settings file); the native share paths step aside then. */
public class BaseSdkTools {
    private static final BaseSdkTools INSTANCE = new BaseSdkTools();
    private volatile boolean rnSdkRunning;

    public static BaseSdkTools getInstance() {
        return INSTANCE;
    }

    public boolean isRNSdkRunning() {
        return rnSdkRunning;
    }

    public void setRNSdkRunning(boolean running) {
        rnSdkRunning = running;
    }
}
