/*
 * Stand-in for libsharewind.so, the Weibo SDK's native part (its Android-only builds load on no
 * JVM here). WeiboSsoSdk.riseWind packs the device report for the Weibo visitor login; the
 * stand-in packs nothing, so the SDK sends no report and sharing goes on without it.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_weibo_ssosdk_WeiboSsoSdk_riseWind(JNIEnv *env, jobject self,
        jstring a, jstring b, jstring c, jstring d, jstring e, jstring f, jstring g, jstring h,
        jstring i, jstring j, jint k, jint l) {
    return NULL;
}
