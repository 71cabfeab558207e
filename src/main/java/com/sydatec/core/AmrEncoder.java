/*
 * Loads the same native library as AmrDecoder; init returns a handle that encode needs for every
 * frame and that exit releases.
 */
package com.sydatec.core;

/**
 * AMR-WB 编码（libsydatec_amr）：640 字节 PCM（320 个 16 位小端采样）编成一帧，返回帧的字节数
 */
public class AmrEncoder {
    static {
        System.loadLibrary("sydatec_amr");
    }

    public static native long init();

    public static native int encode(long handle, int mode, byte[] pcm, byte[] out);

    public static native void exit(long handle);
}
