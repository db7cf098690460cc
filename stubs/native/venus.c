/*
 * Stand-in for the Venus P2P engine's native library behind com.lantazo.venus.MediaCache
 * (not this project's code). It holds only the natives MediaCache declares: nativeCreate keeps
 * the source address and returns a handle, nativeGetPlayingUrl hands that address back (the
 * stand-in plays the source through), nativeShowInfo describes the handle; the others do nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define HANDLES 64

static char sources[HANDLES][1024];
static int created = 0;

static const char *source(jlong handle)
{
    return handle > 0 && handle <= HANDLES ? sources[handle - 1] : "";
}

JNIEXPORT void JNICALL Java_com_lantazo_venus_MediaCache_nativeSetLibPath(JNIEnv *env, jobject self, jstring path) {}

JNIEXPORT void JNICALL Java_com_lantazo_venus_MediaCache_nativeSetCdnParam(JNIEnv *env, jobject self, jstring key, jstring value) {}

JNIEXPORT void JNICALL Java_com_lantazo_venus_MediaCache_nativeSetSec(JNIEnv *env, jobject self, jstring hash, jlong sec) {}

JNIEXPORT jlong JNICALL Java_com_lantazo_venus_MediaCache_nativeCreate(JNIEnv *env, jobject self, jstring url, jstring appid, jint network, jint cache)
{
    int slot = created++ % HANDLES;
    const char *s = (*env)->GetStringUTFChars(env, url, NULL);
    strncpy(sources[slot], s, sizeof sources[slot] - 1);
    sources[slot][sizeof sources[slot] - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, url, s);
    return slot + 1;
}

JNIEXPORT jstring JNICALL Java_com_lantazo_venus_MediaCache_nativeShowInfo(JNIEnv *env, jobject self, jlong handle)
{
    char info[1100];
    snprintf(info, sizeof info, "handle %ld: %s", (long)handle, source(handle));
    return (*env)->NewStringUTF(env, info);
}

JNIEXPORT jstring JNICALL Java_com_lantazo_venus_MediaCache_nativeGetPlayingUrl(JNIEnv *env, jobject self, jlong handle)
{
    return (*env)->NewStringUTF(env, source(handle));
}

JNIEXPORT jint JNICALL Java_com_lantazo_venus_MediaCache_nativeGetPlayingType(JNIEnv *env, jobject self, jlong handle) { return 0; }

JNIEXPORT jint JNICALL Java_com_lantazo_venus_MediaCache_nativeGetPlayingPort(JNIEnv *env, jobject self, jlong handle) { return 0; }

JNIEXPORT void JNICALL Java_com_lantazo_venus_MediaCache_nativeParameters(JNIEnv *env, jobject self, jlong handle, jint type, jstring dir) {}

JNIEXPORT void JNICALL Java_com_lantazo_venus_MediaCache_nativeFreeze(JNIEnv *env, jclass cls, jlong handle, jint minutes, jint count) {}

JNIEXPORT void JNICALL Java_com_lantazo_venus_MediaCache_nativeStop(JNIEnv *env, jclass cls, jlong handle) {}
