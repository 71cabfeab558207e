// JNI glue of com.sydatec.core.SoundTouch: tempo, pitch and speed effects on 16-bit little-endian
// PCM through Debian's SoundTouch library (float samples). The Java object keeps the native
// instance in its field "handle"; sizes are in bytes, for the given number of channels.
#include <jni.h>
#include <stdint.h>
#include <vector>
#include <SoundTouch.h>

// SoundTouch with the sample rate it was last given.
struct Effects : soundtouch::SoundTouch {
    jint sampleRate = 16000;
};

static Effects *get(JNIEnv *env, jobject self) {
    jfieldID id = env->GetFieldID(env->GetObjectClass(self), "handle", "J");
    return (Effects *) (intptr_t) env->GetLongField(self, id);
}

extern "C" {

JNIEXPORT jlong JNICALL Java_com_sydatec_core_SoundTouch_create(JNIEnv *env, jclass cls) {
    Effects *st = new Effects();
    st->setSampleRate(st->sampleRate);
    st->setChannels(1);
    return (jlong) (intptr_t) st;
}

JNIEXPORT void JNICALL Java_com_sydatec_core_SoundTouch_put(JNIEnv *env, jobject self, jbyteArray pcm, jint size,
                                                            jint sampleRate, jint channels) {
    Effects *st = get(env, self);
    if (st->sampleRate != sampleRate) st->setSampleRate(st->sampleRate = sampleRate);
    if ((jint) st->numChannels() != channels) st->setChannels(channels);
    std::vector<jbyte> bytes(size);
    env->GetByteArrayRegion(pcm, 0, size, bytes.data());
    std::vector<float> samples(size / 2);
    for (size_t i = 0; i < samples.size(); i++) {
        samples[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8)) / 32768.0f;
    }
    st->putSamples(samples.data(), samples.size() / channels);
}

JNIEXPORT jint JNICALL Java_com_sydatec_core_SoundTouch_bufferSize(JNIEnv *env, jobject self, jint channels) {
    return get(env, self)->numSamples() * channels * 2;
}

JNIEXPORT jint JNICALL Java_com_sydatec_core_SoundTouch_receive(JNIEnv *env, jobject self, jbyteArray out,
                                                                jint channels) {
    std::vector<float> samples(env->GetArrayLength(out) / 2);
    jint count = get(env, self)->receiveSamples(samples.data(), samples.size() / channels) * channels;
    std::vector<jbyte> bytes(count * 2);
    for (jint i = 0; i < count; i++) {
        float f = samples[i] * 32768.0f;
        short s = f > 32767.0f ? 32767 : f < -32768.0f ? -32768 : (short) f;
        bytes[2 * i] = (jbyte) (s & 0xFF);
        bytes[2 * i + 1] = (jbyte) ((s >> 8) & 0xFF);
    }
    env->SetByteArrayRegion(out, 0, count * 2, bytes.data());
    return count * 2;
}

JNIEXPORT void JNICALL Java_com_sydatec_core_SoundTouch_flush(JNIEnv *env, jobject self) {
    get(env, self)->flush();
}

JNIEXPORT void JNICALL Java_com_sydatec_core_SoundTouch_setPitchSemiTones(JNIEnv *env, jobject self, jfloat v) {
    get(env, self)->setPitchSemiTones((double) v);
}

JNIEXPORT void JNICALL Java_com_sydatec_core_SoundTouch_setSpeed(JNIEnv *env, jobject self, jfloat v) {
    get(env, self)->setRate(v);
}

JNIEXPORT void JNICALL Java_com_sydatec_core_SoundTouch_setTempo(JNIEnv *env, jobject self, jfloat v) {
    get(env, self)->setTempo(v);
}

}
