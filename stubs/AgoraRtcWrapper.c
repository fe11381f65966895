/* Stand-in for the native AgoraRtcWrapper library, which can't be had here: no media, devices or
 * network. Each call answers with a JSON text of what was sent; the engine's and channel's also
 * hand it back as an event. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { ENGINE, CHANNEL, AUDIO, VIDEO };
enum { PLAIN, BYTES, OBJECT };
enum { ERR_HANDLE = -1, ERR_ARGS = -2 };

/* Never freed: the channel and device manager keep the handle after the engine is destroyed. */
typedef struct { int destroyed; jobject targets[4], rtcEngine; } Engine; /* audio and video have no target */

static Engine *live(jlong handle) {
    Engine *engine = (Engine *) handle;
    return engine && !engine->destroyed ? engine : NULL;
}

static void drop(JNIEnv *env, jobject *ref) {
    if (*ref) (*env)->DeleteGlobalRef(env, *ref);
    *ref = NULL;
}

static jint call(JNIEnv *env, jlong handle, int part, int form, jint apiType, jstring parameters,
                 jobject buffer, jobject results) {
    static const char *names[] = {"engine", "channel", "audio", "video"};
    Engine *engine = live(handle);
    if (!engine) return ERR_HANDLE;
    if (!parameters || !results || (form != PLAIN && !buffer)) return ERR_ARGS;
    jlong length = form == BYTES ? (*env)->GetArrayLength(env, buffer)
                 : form == OBJECT ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
    if (length < 0) return ERR_ARGS;

    const char *text = (*env)->GetStringUTFChars(env, parameters, NULL);
    char *json = malloc(strlen(text) + 96);
    int used = sprintf(json, "{\"source\":\"%s\",\"apiType\":%d,\"parameters\":%s", names[part], apiType, text);
    sprintf(json + used, form == PLAIN ? "}" : ",\"length\":%lld}", (long long) length);
    (*env)->ReleaseStringUTFChars(env, parameters, text);
    jstring data = (*env)->NewStringUTF(env, json);
    free(json);

    (*env)->CallObjectMethod(env, results, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, results),
            "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;"), data);
    jobject target = engine->targets[part];
    if (target) {
        jmethodID onEvent = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), "OnEvent",
                form == BYTES ? "(Ljava/lang/String;Ljava/lang/String;[B)V" : "(Ljava/lang/String;Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, target, onEvent, (*env)->NewStringUTF(env, "onApiCall"), data, buffer);
    }
    return 0;
}

static void setTarget(JNIEnv *env, jlong handle, int part, jobject self) {
    Engine *engine = live(handle);
    if (!engine) return;
    drop(env, &engine->targets[part]);
    engine->targets[part] = (*env)->NewGlobalRef(env, self);
}

#define JAVA(cls, name) JNIEXPORT JNICALL Java_io_agora_iris_rtc_##cls##_##name
#define CALL_API(cls, sig) JAVA(cls, CallApi__JILjava_lang_String_2##sig##Ljava_lang_StringBuffer_2)
#define ARGS JNIEnv *env, jobject self, jlong handle
#define PLAIN_CALL(name, part) jint name(ARGS, jint apiType, jstring parameters, jobject results) { \
    return call(env, handle, part, PLAIN, apiType, parameters, NULL, results); }
#define BUFFER_CALL(name, part, form) jint name(ARGS, jint apiType, jstring parameters, \
    jobject buffer, jobject results) { return call(env, handle, part, form, apiType, parameters, buffer, results); }

jlong JAVA(IrisRtcEngine, CreateIrisRtcEngine)(JNIEnv *env, jobject self, jobject context) {
    Engine *engine = calloc(1, sizeof *engine);
    jobject rtcEngine = (*env)->AllocObject(env, (*env)->FindClass(env, "java/lang/Object"));
    engine->rtcEngine = (*env)->NewGlobalRef(env, rtcEngine);
    return (jlong) engine;
}

void JAVA(IrisRtcEngine, DestroyIrisRtcEngine)(ARGS) {
    Engine *engine = live(handle);
    if (!engine) return;
    drop(env, &engine->targets[ENGINE]);
    drop(env, &engine->targets[CHANNEL]);
    drop(env, &engine->rtcEngine);
    engine->destroyed = 1;
}

jobject JAVA(IrisRtcEngine, getRtcEngine)(ARGS) {
    Engine *engine = live(handle);
    return engine ? (*env)->NewLocalRef(env, engine->rtcEngine) : NULL;
}

void JAVA(IrisRtcEngine, nativeSetEventHandlerSelf)(ARGS) { setTarget(env, handle, ENGINE, self); }
void JAVA(IrisRtcChannel, nativeSetEventHandlerSelf)(ARGS) { setTarget(env, handle, CHANNEL, self); }
jlong JAVA(IrisRtcChannel, GetIrisRtcChannel)(ARGS) { return live(handle) ? handle : ERR_HANDLE; }
jlong JAVA(IrisRtcDeviceManager, GetIrisRtcDeviceManager)(ARGS) { return live(handle) ? handle : ERR_HANDLE; }

PLAIN_CALL(CALL_API(IrisRtcEngine, ), ENGINE)
BUFFER_CALL(CALL_API(IrisRtcEngine, _3B), ENGINE, BYTES)
BUFFER_CALL(CALL_API(IrisRtcEngine, Ljava_lang_Object_2), ENGINE, OBJECT)
PLAIN_CALL(CALL_API(IrisRtcChannel, ), CHANNEL)
BUFFER_CALL(CALL_API(IrisRtcChannel, _3B), CHANNEL, BYTES)
PLAIN_CALL(JAVA(IrisRtcDeviceManager, CallAudioApi), AUDIO)
PLAIN_CALL(JAVA(IrisRtcDeviceManager, CallVideoApi), VIDEO)
