/*
 * Stand-in for libsharewind.so, the Weibo SDK's native library (its Android-only builds load on no
 * JVM here), which WeiboSsoSdk loads when registerApp starts the SDK's visitor login. riseWind
 * returns nothing, so the SDK sends no request and registerApp still completes.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_weibo_ssosdk_WeiboSsoSdk_riseWind(JNIEnv *env, jobject self,
        jstring a, jstring b, jstring c, jstring d, jstring e, jstring f, jstring g, jstring h,
        jstring i, jstring j, jint k, jint l) {
    return NULL;
}
