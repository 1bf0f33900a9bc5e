/*
 * Stand-in for the Sensory wake-up phrase engine (libsensory), the native side of
 * com.belviren.client.phrasespotter.SensoryJNI, which is not rebuilt. Plain: it does not listen
 * to the audio it is given. Initialize takes the model and grammar files (phrasespotter/
 * WakeupPhraseSpotter copies them into the app's "phrasespotter" folder) and keeps that folder;
 * ProcessShortArray reports the wake-up phrase (returns 1) when a run asks for it by leaving a
 * file named "spot" in that folder, which it removes, so one request is one phrase; otherwise 0.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>

static char spot_path[4096];
static int initialized = 0;

JNIEXPORT jboolean JNICALL Java_com_belviren_client_phrasespotter_SensoryJNI_Initialize(
        JNIEnv *env, jobject self, jstring acousticModel, jstring searchGrammar, jint formality,
        jfloat beam, jfloat absBeam, jfloat prior, jfloat garbage, jfloat silGarbage, jfloat delay,
        jstring debugSession, jint doLogging) {
    initialized = 0;
    if (searchGrammar == NULL) return JNI_FALSE;
    const char *grammar = (*env)->GetStringUTFChars(env, searchGrammar, NULL);
    if (grammar == NULL) return JNI_FALSE;
    const char *slash = strrchr(grammar, '/');
    size_t dir = slash ? (size_t) (slash - grammar) : 0;
    if (dir + sizeof "/spot" <= sizeof spot_path) {
        memcpy(spot_path, grammar, dir);
        strcpy(spot_path + dir, dir ? "/spot" : "spot");
        initialized = 1;
    }
    (*env)->ReleaseStringUTFChars(env, searchGrammar, grammar);
    return initialized ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_belviren_client_phrasespotter_SensoryJNI_MakeReady(
        JNIEnv *env, jobject self) {
    return initialized ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_belviren_client_phrasespotter_SensoryJNI_ProcessShortArray(
        JNIEnv *env, jobject self, jshortArray samples, jint sampleCount) {
    return initialized && unlink(spot_path) == 0 ? 1 : 0;
}
