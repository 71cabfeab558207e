/*
 * Each instance creates its own native handle when constructed and uses it for every call. Callers
 * set tempo, pitch or speed, then put PCM in. They check bufferSize and receive the processed
 * bytes, and flush at the end to get out what remains.
 */
package com.sydatec.core;

/**
 * 音效处理（libsydatec_soundtouch）：节拍、音调、速度；数据是 16 位小端 PCM，长度按字节计
 */
public class SoundTouch {
    static {
        System.loadLibrary("sydatec_soundtouch");
    }

    private final long handle = create();

    private static native long create();

    public native void put(byte[] pcm, int size, int sampleRate, int channels);

    /** 可取出的处理后数据的字节数 */
    public native int bufferSize(int channels);

    /** 取出处理后的数据，最多填满 out，返回字节数 */
    public native int receive(byte[] out, int channels);

    public native void flush();

    public native void setPitchSemiTones(float pitchSemiTones);

    public native void setSpeed(float speed);

    public native void setTempo(float tempo);
}
