package com.bravivia.push;

public class PushHelper {
    private static final PushHelper INSTANCE = new PushHelper();

    public static PushHelper getInstance() {
        return INSTANCE;
    }

    public PushConfig getConfig() {
        throw new UnsupportedOperationException("push: issue 11");
    }
}
