/* JNI glue of com.sydatec.core.AmrDecoder and AmrEncoder: AMR-WB frames in the storage format of
 * "#!AMR-WB\n" files (mode byte first), 20 ms of 16 kHz mono 16-bit little-endian PCM each.
 * Decoding is Debian's opencore-amrwb, encoding Debian's vo-amrwbenc. */
#include <jni.h>
#include <stdint.h>
#include <opencore-amrwb/dec_if.h>
#include <vo-amrwbenc/enc_if.h>

#define FRAME_SAMPLES 320

JNIEXPORT jlong JNICALL Java_com_sydatec_core_AmrDecoder_init(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) D_IF_init();
}

JNIEXPORT void JNICALL Java_com_sydatec_core_AmrDecoder_decode(JNIEnv *env, jclass cls, jlong handle,
                                                               jbyteArray in, jbyteArray out) {
    short synth[FRAME_SAMPLES];
    jbyte pcm[FRAME_SAMPLES * 2];
    jbyte *bits = (*env)->GetByteArrayElements(env, in, NULL);
    D_IF_decode((void *) (intptr_t) handle, (const unsigned char *) bits, synth, _good_frame);
    (*env)->ReleaseByteArrayElements(env, in, bits, JNI_ABORT);
    for (int i = 0; i < FRAME_SAMPLES; i++) {
        pcm[2 * i] = (jbyte) (synth[i] & 0xFF);
        pcm[2 * i + 1] = (jbyte) ((synth[i] >> 8) & 0xFF);
    }
    (*env)->SetByteArrayRegion(env, out, 0, FRAME_SAMPLES * 2, pcm);
}

JNIEXPORT jlong JNICALL Java_com_sydatec_core_AmrEncoder_init(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) E_IF_init();
}

JNIEXPORT jint JNICALL Java_com_sydatec_core_AmrEncoder_encode(JNIEnv *env, jclass cls, jlong handle, jint mode,
                                                               jbyteArray pcm, jbyteArray out) {
    short speech[FRAME_SAMPLES];
    unsigned char frame[64];
    jbyte bytes[FRAME_SAMPLES * 2];
    (*env)->GetByteArrayRegion(env, pcm, 0, FRAME_SAMPLES * 2, bytes);
    for (int i = 0; i < FRAME_SAMPLES; i++) {
        speech[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
    }
    int size = E_IF_encode((void *) (intptr_t) handle, mode, speech, frame, 0);
    (*env)->SetByteArrayRegion(env, out, 0, size, (const jbyte *) frame);
    return size;
}

JNIEXPORT void JNICALL Java_com_sydatec_core_AmrEncoder_exit(JNIEnv *env, jclass cls, jlong handle) {
    E_IF_exit((void *) (intptr_t) handle);
}
