/*
 * JNI glue of com.belviren.client.android.core.audio.SpeexJNI, over Debian's libspeex.
 *
 * Initialize(mode, quality, complexity, vbr, useSilenceDetection, silenceThreshold,
 *            minVoiceDuration, voicePortion, minVoiceLevel), as recognizer/RecordControl calls it,
 * sets up a narrowband (0) or wideband (1) encoder and returns its frame size in samples.
 * Encode(pcm, out, outSize, isEnd) encodes one frame of pcm into out and returns the number of
 * encoded bytes; after them it leaves two little-endian ints that RecordControl reads and does
 * not send: the index of the last sample judged to be speech, and the frame's energy in dB.
 */
#include <jni.h>
#include <math.h>
#include <string.h>
#include <speex/speex.h>

typedef struct {
    void *enc;
    SpeexBits bits;
    int frame_size;
    int rate;
    int detect;
    float threshold, min_voice, portion, min_level;
    float noise;          /* running noise floor, dB */
    int have_noise;
    long samples;         /* samples encoded since Initialize */
    long voiced_run;      /* samples of voice in the current run */
    long last_speech;     /* sample index of the last speech */
} Encoder;

static Encoder g;

static void release(void) {
    if (g.enc) {
        speex_encoder_destroy(g.enc);
        speex_bits_destroy(&g.bits);
        g.enc = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_belviren_client_android_core_audio_SpeexJNI_Initialize(
        JNIEnv *env, jobject self, jint mode, jint quality, jint complexity, jint vbr,
        jint detect, jfloat threshold, jfloat minVoice, jfloat portion, jfloat minLevel) {
    release();
    memset(&g, 0, sizeof g);
    g.enc = speex_encoder_init(mode == 0 ? &speex_nb_mode : &speex_wb_mode);
    if (!g.enc) return -1;
    speex_bits_init(&g.bits);
    int q = quality, c = complexity > 0 ? complexity : 1, v = vbr ? 1 : 0;
    float vq = (float) quality;
    speex_encoder_ctl(g.enc, SPEEX_SET_QUALITY, &q);
    speex_encoder_ctl(g.enc, SPEEX_SET_COMPLEXITY, &c);
    speex_encoder_ctl(g.enc, SPEEX_SET_VBR, &v);
    if (v) speex_encoder_ctl(g.enc, SPEEX_SET_VBR_QUALITY, &vq);
    speex_encoder_ctl(g.enc, SPEEX_GET_FRAME_SIZE, &g.frame_size);
    speex_encoder_ctl(g.enc, SPEEX_GET_SAMPLING_RATE, &g.rate);
    g.detect = detect;
    g.threshold = threshold;
    g.min_voice = minVoice;
    g.portion = portion;
    g.min_level = minLevel;
    return g.frame_size;
}

/* A frame is voice when it stands threshold dB above the noise floor and above min_level; the
 * speech mark moves once voice has lasted min_voice seconds. The floor follows quiet frames, and
 * rises by a portion of the gap otherwise, so that steady noise stops counting as voice. */
static void detect_speech(float db) {
    if (!g.have_noise) { g.noise = db; g.have_noise = 1; }
    int voice = db > g.noise + g.threshold && db > g.min_level;
    if (voice) {
        g.voiced_run += g.frame_size;
        if (g.voiced_run >= (long) (g.min_voice * g.rate)) g.last_speech = g.samples;
        g.noise += g.portion * (db - g.noise);
    } else {
        g.voiced_run = 0;
        g.noise = db < g.noise ? db : g.noise + 0.1f * (db - g.noise);
    }
}

static void put_int(jbyte *p, int v) {
    for (int i = 0; i < 4; i++) p[i] = (jbyte) ((v >> (8 * i)) & 0xFF);
}

JNIEXPORT jint JNICALL Java_com_belviren_client_android_core_audio_SpeexJNI_Encode(
        JNIEnv *env, jobject self, jshortArray pcm, jbyteArray out, jint outSize, jint isEnd) {
    if (!g.enc) return -1;
    if ((*env)->GetArrayLength(env, pcm) < g.frame_size) return -1;
    jint cap = (*env)->GetArrayLength(env, out);
    if (outSize < cap) cap = outSize;
    jshort *in = (*env)->GetShortArrayElements(env, pcm, NULL);
    double sum = 0;
    for (int i = 0; i < g.frame_size; i++) sum += (double) in[i] * in[i];
    speex_bits_reset(&g.bits);
    speex_encode_int(g.enc, in, &g.bits);
    (*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
    if (isEnd) speex_bits_insert_terminator(&g.bits);
    g.samples += g.frame_size;
    float db = (float) (10.0 * log10(sum / g.frame_size + 1.0));
    if (g.detect) detect_speech(db);

    jbyte *buf = (*env)->GetByteArrayElements(env, out, NULL);
    int n = speex_bits_nbytes(&g.bits);
    if (n + 8 > cap) {
        (*env)->ReleaseByteArrayElements(env, out, buf, JNI_ABORT);
        return -1;
    }
    n = speex_bits_write(&g.bits, (char *) buf, cap - 8);
    put_int(buf + n, (int) g.last_speech);
    put_int(buf + n + 4, (int) db);
    (*env)->ReleaseByteArrayElements(env, out, buf, 0);
    return n;
}
