/*
 * The native library loads on first use of the class; the handle from init then goes to every
 * decode.
 */
package com.sydatec.core;

/**
 * AMR-WB 解码（libsydatec_amr）：一帧（模式字节在前）解成 320 个 16 位小端采样，640 字节
 */
public class AmrDecoder {
    static {
        System.loadLibrary("sydatec_amr");
    }

    public static native long init();

    public static native void decode(long handle, byte[] in, byte[] out);
}
