/*
 * One shared instance; getConfig returns null until init has stored a config.
 */
package com.bravivia.push;

import com.bravivia.push.util.PushLog;

/** Holds the push service's config once it is started; PushTools reads it. */
public class PushHelper {
    private static final PushHelper INSTANCE = new PushHelper();
    private PushConfig config;

    public static PushHelper getInstance() {
        return INSTANCE;
    }

    public void init(PushConfig config) {
        this.config = config;
        // config must not be null here, because its channel is read for this log line.
        PushLog.i("Push started, channel:" + config.getChannel());
    }

    public PushConfig getConfig() {
        return config;
    }
}
