/*
 * Stand-in for the native game (libglujni.so, the JNI bridge, and libgamelib.so, the game).
 * Built twice from this file: without GAMELIB it holds every GluJNI native, with -DGAMELIB it
 * holds GluPlayHaven.callbackEvent. Each call prints one line to stdout (and, when the
 * environment variable GLUJNI_LOG names a file, appends the same line there, so that tests can
 * read what reached native). initJNILink returns 0; systemEvent(11, ...) returns a hash of the
 * payload; every other call returns 0. There is no game here: nothing is drawn or simulated.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(const char *fmt, ...)
{
    char line[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    printf("[native] %s\n", line);
    fflush(stdout);
    const char *path = getenv("GLUJNI_LOG");
    if (path != NULL && path[0] != '\0') {
        FILE *f = fopen(path, "a");
        if (f != NULL) {
            fprintf(f, "%s\n", line);
            fclose(f);
        }
    }
}

/* Copies a Java byte array (up to its first 0) into buf as a C string; "null" for null. */
static const char *bytes(JNIEnv *env, jbyteArray a, char *buf, int size)
{
    if (a == NULL) return "null";
    jsize n = (*env)->GetArrayLength(env, a);
    if (n > size - 1) n = size - 1;
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) buf);
    buf[n] = 0;
    return buf;
}

#ifndef GAMELIB

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_nordanix_android_GluJNI_##name

JNI(jint, initJNILink)(JNIEnv *env, jclass c, jbyteArray libPath, jint flags)
{
    char buf[256];
    say("initJNILink(%s, %d)", bytes(env, libPath, buf, sizeof buf), flags);
    return 0;
}

JNI(void, setJavaGeneratedConstants)(JNIEnv *env, jclass c, jint a0, jint a1, jint a2, jint a3,
        jint a4, jint a5, jint a6, jint a7, jint a8, jint a9, jint a10, jint a11, jint a12,
        jint a13, jint a14)
{
    say("setJavaGeneratedConstants(%d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d)",
        a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14);
}

JNI(jint, systemEvent)(JNIEnv *env, jclass c, jint event, jint param, jbyteArray data)
{
    char buf[256];
    const char *s = bytes(env, data, buf, sizeof buf);
    jint ret = 0;
    if (event == 11 && data != NULL) {
        /* djb2 hash of the payload (up to its first 0) */
        unsigned int h = 5381;
        for (const char *p = s; *p; p++) h = h * 33 + (unsigned char) *p;
        ret = (jint) (h & 0x7fffffff);
    }
    say("systemEvent(%d, %d, %s) -> %d", event, param, s, ret);
    return ret;
}

JNI(void, iapCallbackEvent)(JNIEnv *env, jclass c, jint event, jint param, jbyteArray data)
{
    char buf[256];
    say("iapCallbackEvent(%d, %d, %s)", event, param, bytes(env, data, buf, sizeof buf));
}

JNI(void, keyPressed)(JNIEnv *env, jclass c, jint key) { say("keyPressed(%d)", key); }
JNI(void, keyReleased)(JNIEnv *env, jclass c, jint key) { say("keyReleased(%d)", key); }

JNI(void, pointerPressed)(JNIEnv *env, jclass c, jint x, jint y, jint id)
{
    say("pointerPressed(%d, %d, %d)", x, y, id);
}

JNI(void, pointerReleased)(JNIEnv *env, jclass c, jint x, jint y, jint id)
{
    say("pointerReleased(%d, %d, %d)", x, y, id);
}

JNI(void, pointerDragged)(JNIEnv *env, jclass c, jint x, jint y, jint id)
{
    say("pointerDragged(%d, %d, %d)", x, y, id);
}

JNI(void, initGLAttributes)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e, jint f)
{
    say("initGLAttributes(%d, %d, %d, %d, %d)", a, b, d, e, f);
}

JNI(void, resize)(JNIEnv *env, jclass c, jint w, jint h) { say("resize(%d, %d)", w, h); }

JNI(jint, tick)(JNIEnv *env, jclass c, jint deltaMS)
{
    say("tick(%d)", deltaMS);
    return 0;
}

#else

JNIEXPORT void JNICALL Java_com_nordanix_android_GluPlayHaven_callbackEvent(JNIEnv *env, jclass c,
        jint event, jint p1, jbyteArray p2)
{
    char buf[256];
    say("playHaven callbackEvent(%d, %d, %s)", event, p1, bytes(env, p2, buf, sizeof buf));
}

#endif
