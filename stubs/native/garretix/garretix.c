/*
 * Stand-in for the AR engine's native library, whose Java bindings are cn.garretix and
 * cn.garretix.engine. It has no engine features: it holds reference-counted handles for the
 * RefBase objects, records type and callback registrations and every callback the Java side
 * delivers (permission answers, location and magnetometer updates, frames), and reports no
 * device of its own (no accelerometer, no poses, no calibration). A test reads the records
 * through cn.garretix.EngineRecords.take().
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int refs;
    int bufferSize;
} Object;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **records;
static int count, capacity;

static void record(const char *line)
{
    pthread_mutex_lock(&lock);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 16;
        records = realloc(records, capacity * sizeof(char *));
    }
    records[count++] = strdup(line);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jobjectArray JNICALL Java_cn_garretix_EngineRecords_take(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jobjectArray arr = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, arr, i, (*env)->NewStringUTF(env, records[i]));
        free(records[i]);
    }
    count = 0;
    pthread_mutex_unlock(&lock);
    return arr;
}

static Object *object_of(JNIEnv *env, jobject self)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "cdata_", "J");
    return (Object *)(intptr_t)(*env)->GetLongField(env, self, f);
}

static jlong new_object(const char *kind)
{
    Object *o = calloc(1, sizeof(Object));
    o->refs = 1;
    char line[64];
    snprintf(line, sizeof line, "new %s", kind);
    record(line);
    return (jlong)(intptr_t)o;
}

JNIEXPORT jlong JNICALL Java_cn_garretix_RefBase__1retain(JNIEnv *env, jobject self)
{
    Object *o = object_of(env, self);
    char line[32];
    snprintf(line, sizeof line, "retain %d", ++o->refs);
    record(line);
    return (jlong)(intptr_t)o;
}

JNIEXPORT void JNICALL Java_cn_garretix_RefBase__1dtor(JNIEnv *env, jobject self)
{
    Object *o = object_of(env, self);
    char line[32];
    snprintf(line, sizeof line, "release %d", --o->refs);
    record(line);
    if (o->refs == 0) {
        free(o);
    }
}

/* The list holds the slashed class name, its TypeId, then name, MethodId and descriptor of each method. */
static void registration(JNIEnv *env, const char *what, jobject arr)
{
    jclass listClass = (*env)->GetObjectClass(env, arr);
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, arr, size);
    size_t len = strlen(what) + 1;
    char *line = strdup(what);
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->CallObjectMethod(env, arr, get, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        len += strlen(c) + 1;
        line = realloc(line, len);
        strcat(strcat(line, " "), c);
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
    }
    record(line);
    free(line);
}

JNIEXPORT void JNICALL Java_cn_garretix_RefBase__1t(JNIEnv *env, jclass cls, jclass klass, jobject arr)
{
    registration(env, "type", arr);
}

JNIEXPORT void JNICALL Java_cn_garretix_RefBase__1c(JNIEnv *env, jclass cls, jclass klass, jobject arr)
{
    registration(env, "callback", arr);
}

JNIEXPORT jlong JNICALL Java_cn_garretix_Accelerometer__1ctor(JNIEnv *env, jclass cls)
{
    return new_object("Accelerometer");
}

JNIEXPORT jboolean JNICALL Java_cn_garretix_Accelerometer_isAvailable(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_cn_garretix_Accelerometer_open(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_cn_garretix_Accelerometer_openWithSamplingPeriod(JNIEnv *env, jobject self, jint period)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_cn_garretix_Accelerometer_close(JNIEnv *env, jobject self)
{
}

JNIEXPORT jobject JNICALL Java_cn_garretix_Accelerometer_getCurrentResult(JNIEnv *env, jobject self)
{
    return NULL;
}

JNIEXPORT jlong JNICALL Java_cn_garretix_CalibrationDownloader__1ctor(JNIEnv *env, jclass cls)
{
    return new_object("CalibrationDownloader");
}

JNIEXPORT void JNICALL Java_cn_garretix_CalibrationDownloader_download(JNIEnv *env, jobject self, jobject cameraID, jobject scheduler, jobject statusCallback)
{
    record("download");
}

JNIEXPORT jlong JNICALL Java_cn_garretix_RealTimeCoordinateTransform__1ctor(JNIEnv *env, jclass cls)
{
    return new_object("RealTimeCoordinateTransform");
}

JNIEXPORT jboolean JNICALL Java_cn_garretix_RealTimeCoordinateTransform_insertData(JNIEnv *env, jobject self, jdouble timestamp, jobject deviceT, jobject cameraT)
{
    return JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_cn_garretix_RealTimeCoordinateTransform_getPoseInMap(JNIEnv *env, jobject self, jdouble timestamp, jint extrapolateSize, jobject deviceT)
{
    return NULL;
}

JNIEXPORT void JNICALL Java_cn_garretix_RealTimeCoordinateTransform_setBufferSize(JNIEnv *env, jobject self, jint bufferSize)
{
    object_of(env, self)->bufferSize = bufferSize;
}

JNIEXPORT jint JNICALL Java_cn_garretix_RealTimeCoordinateTransform_getBufferSize(JNIEnv *env, jobject self)
{
    return object_of(env, self)->bufferSize;
}

static void permission(JNIEnv *env, const char *what, jlong ptr, jint status, jstring missing)
{
    const char *c = (*env)->GetStringUTFChars(env, missing, NULL);
    char line[256];
    snprintf(line, sizeof line, "%s %lld %d %s", what, (long long)ptr, (int)status, c);
    (*env)->ReleaseStringUTFChars(env, missing, c);
    record(line);
}

JNIEXPORT void JNICALL Java_cn_garretix_engine_CameraDeviceUtil_onPermissionCallback(JNIEnv *env, jclass cls, jlong ptr, jint status, jstring missing)
{
    permission(env, "camera-permission", ptr, status, missing);
}

JNIEXPORT void JNICALL Java_cn_garretix_engine_LocationManager_onPermissionCallback(JNIEnv *env, jclass cls, jlong ptr, jint status, jstring missing)
{
    permission(env, "location-permission", ptr, status, missing);
}

JNIEXPORT void JNICALL Java_cn_garretix_engine_CameraDeviceUtil_00024InputFrameHandler_nativeInvoke(JNIEnv *env, jclass cls, jlong rawPointer, jobject inputFrame)
{
    char line[64];
    snprintf(line, sizeof line, "frame %lld", (long long)rawPointer);
    record(line);
}

JNIEXPORT void JNICALL Java_cn_garretix_engine_LocationManager_00024NativeOnUpdated_invoke(JNIEnv *env, jobject self,
        jdouble latitude, jdouble longitude, jdouble altitude, jdouble horizontalAccuracy, jdouble verticalAccuracy,
        jboolean hasAltitude, jboolean hasHorizontalAccuracy, jboolean hasVerticalAccuracy)
{
    char line[256];
    snprintf(line, sizeof line, "location %g %g %g %g %g %d %d %d", latitude, longitude, altitude,
             horizontalAccuracy, verticalAccuracy, hasAltitude, hasHorizontalAccuracy, hasVerticalAccuracy);
    record(line);
}

JNIEXPORT void JNICALL Java_cn_garretix_engine_Magnetometer_00024NativeOnUpdated_invoke(JNIEnv *env, jobject self,
        jfloat x, jfloat y, jfloat z, jlong timestamp)
{
    char line[128];
    snprintf(line, sizeof line, "magnetometer %g %g %g %lld", x, y, z, (long long)timestamp);
    record(line);
}
