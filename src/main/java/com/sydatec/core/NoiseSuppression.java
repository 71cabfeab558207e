/*
 * Holds one native suppressor through handle, and calls must follow its life: useNs creates it,
 * setNsConfig and prepareNs set it up, nsProcess filters one frame at a time, and closeNs frees
 * it. The setters return this so the first calls can be chained.
 */
package com.sydatec.core;

/**
 * 消除噪音（libsydatec_ns）：每次处理 10 毫秒的单声道 16 位采样（16kHz 时 160 个）
 */
public class NoiseSuppression {
    static {
        System.loadLibrary("sydatec_ns");
    }

    private long handle;

    private static native long create();

    private static native void config(long handle, int sampleRate, int level);

    private static native int prepare(long handle);

    private static native int process(long handle, short[] in, short[] out);

    private static native void close(long handle);

    public NoiseSuppression useNs() {
        handle = create();
        return this;
    }

    /**
     * @param level 0 低，1 中，2 高，3 很高
     */
    public NoiseSuppression setNsConfig(int sampleRate, int level) {
        config(handle, sampleRate, level);
        return this;
    }

    public int prepareNs() {
        return prepare(handle);
    }

    /** 高频段（inH、outH）只在 32kHz 分频时有用，这里为 null */
    public int nsProcess(short[] in, short[] inH, short[] out, short[] outH) {
        return process(handle, in, out);
    }

    public void closeNs() {
        close(handle);
        // Zeroed after freeing, so any later call passes 0 rather than the freed handle.
        handle = 0;
    }
}
