// JNI glue of com.sydatec.core.NoiseSuppression: the noise suppressor of Debian's
// webrtc-audio-processing on mono 16-bit frames of 10 ms (160 samples at 16 kHz).
#include <jni.h>
#include <stdint.h>
#include <webrtc/modules/audio_processing/include/audio_processing.h>
#include <webrtc/modules/interface/module_common_types.h>

using webrtc::AudioProcessing;

struct Ns {
    AudioProcessing *apm;
    int sampleRate;
};

extern "C" {

JNIEXPORT jlong JNICALL Java_com_sydatec_core_NoiseSuppression_create(JNIEnv *env, jclass cls) {
    Ns *ns = new Ns();
    ns->apm = AudioProcessing::Create();
    ns->apm->noise_suppression()->Enable(true);
    ns->sampleRate = 16000;
    return (jlong) (intptr_t) ns;
}

// level: 0 low, 1 moderate, 2 high, 3 very high.
JNIEXPORT void JNICALL Java_com_sydatec_core_NoiseSuppression_config(JNIEnv *env, jclass cls, jlong handle,
                                                                     jint sampleRate, jint level) {
    Ns *ns = (Ns *) (intptr_t) handle;
    ns->sampleRate = sampleRate;
    ns->apm->noise_suppression()->set_level((webrtc::NoiseSuppression::Level) level);
}

JNIEXPORT jint JNICALL Java_com_sydatec_core_NoiseSuppression_prepare(JNIEnv *env, jclass cls, jlong handle) {
    Ns *ns = (Ns *) (intptr_t) handle;
    return ns->apm->Initialize(ns->sampleRate, ns->sampleRate, ns->sampleRate, AudioProcessing::kMono,
                               AudioProcessing::kMono, AudioProcessing::kMono);
}

JNIEXPORT jint JNICALL Java_com_sydatec_core_NoiseSuppression_process(JNIEnv *env, jclass cls, jlong handle,
                                                                      jshortArray in, jshortArray out) {
    Ns *ns = (Ns *) (intptr_t) handle;
    webrtc::AudioFrame frame;
    frame.sample_rate_hz_ = ns->sampleRate;
    frame.num_channels_ = 1;
    frame.samples_per_channel_ = ns->sampleRate / 100;
    env->GetShortArrayRegion(in, 0, frame.samples_per_channel_, frame.data_);
    int result = ns->apm->ProcessStream(&frame);
    env->SetShortArrayRegion(out, 0, frame.samples_per_channel_, frame.data_);
    return result;
}

JNIEXPORT void JNICALL Java_com_sydatec_core_NoiseSuppression_close(JNIEnv *env, jclass cls, jlong handle) {
    Ns *ns = (Ns *) (intptr_t) handle;
    delete ns->apm;
    delete ns;
}

}
