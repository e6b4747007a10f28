/* Stand-in for the effect engine's native driver, libexample (stubs/). FMOD and its effects can't be
 * had here: this applies no effect and has no audio device, but does the plain work for real.
 * - main(in, out) runs on the calling (effect) thread until setStateDestroy (or a newer
 *   setStateCreate), serving the requests below; it calls back updateScreen(what, arg1) on that
 *   thread only, with no lock held. It waits for setStateCreate before it starts.
 * - The input's length is taken from its size at 128 kbit/s (16 bytes a millisecond).
 * - playAudio(type): playing is a state that lasts the input's length and then ends by itself,
 *   reporting 4; playAudio with the type that is playing stops it at once and reports 4; another
 *   type takes over from the one playing (no report).
 * - saveAudio(type): copies the input to out in 100 parts, ten times faster than playing,
 *   reporting updateScreen(0, percent) after each part and updateScreen(1, 100) when done, or
 *   2 when a file can't be opened.
 * - cancelDecoding(): stops a save that was asked for or is running, if any, and reports 3 either
 *   way, as the app waits for it to close its cancel dialog (out keeps what was written so far).
 * - setStateStart/setStateStop: no output to resume or suspend.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <sys/stat.h>
#include <time.h>

#define BYTES_PER_MS 16
#define SAVE_SPEED 10
#define PARTS 100

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static int gen, created, playing = -1, ended, saving = -1, cancelled;
static long long length, playEnd;

static long long nowMs(void) {
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void report(JNIEnv *env, jobject self, jmethodID update, int what, int arg1) {
    pthread_mutex_unlock(&mu);
    (*env)->CallVoidMethod(env, self, update, what, arg1);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    pthread_mutex_lock(&mu);
}

static void copy(FILE *src, FILE *dst, long long n) {
    char buf[8192];
    size_t got;
    while (n > 0 && (got = fread(buf, 1, n < (long long) sizeof buf ? (size_t) n : sizeof buf, src)) > 0) {
        fwrite(buf, 1, got, dst);
        n -= got;
    }
}

static void closeBoth(FILE **src, FILE **dst) {
    if (*src) fclose(*src);
    if (*dst) fclose(*dst);
    *src = *dst = NULL;
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_main(JNIEnv *env, jobject self, jstring jin, jstring jout) {
    jmethodID update = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "updateScreen", "(II)V");
    const char *in = (*env)->GetStringUTFChars(env, jin, NULL), *out = (*env)->GetStringUTFChars(env, jout, NULL);
    struct stat st;
    long long size = stat(in, &st) == 0 ? st.st_size : 0, next = 0;
    FILE *src = NULL, *dst = NULL;
    int part = 0, mine;

    pthread_mutex_lock(&mu);
    while (!created) pthread_cond_wait(&cv, &mu);
    mine = created;
    created = 0;
    length = size / BYTES_PER_MS;
    while (gen == mine) {
        long long now = nowMs(), wake = -1;
        if (playing >= 0 && now >= playEnd) {
            playing = -1;
            ended = 1;
        }
        if (ended) {
            ended = 0;
            report(env, self, update, 4, 0);
        } else if (cancelled) {
            closeBoth(&src, &dst);
            saving = -1;
            cancelled = 0;
            report(env, self, update, 3, 0);
        } else if (saving >= 0 && !dst) {
            src = fopen(in, "rb");
            dst = src ? fopen(out, "wb") : NULL;
            part = 0;
            next = now;
            if (!dst) {
                closeBoth(&src, &dst);
                saving = -1;
                report(env, self, update, 2, 0);
            }
        } else if (dst && now >= next) {
            copy(src, dst, size * (part + 1) / PARTS - size * part / PARTS);
            next += length / SAVE_SPEED / PARTS;
            if (++part < PARTS) {
                report(env, self, update, 0, part);
            } else {
                closeBoth(&src, &dst);
                saving = -1;
                report(env, self, update, 1, 100);
            }
        } else {
            if (playing >= 0) wake = playEnd;
            if (dst && (wake < 0 || next < wake)) wake = next;
            if (wake < 0) {
                pthread_cond_wait(&cv, &mu);
            } else {
                struct timespec t = {wake / 1000, wake % 1000 * 1000000};
                pthread_cond_timedwait(&cv, &mu, &t);
            }
        }
    }
    closeBoth(&src, &dst);
    pthread_mutex_unlock(&mu);
    (*env)->ReleaseStringUTFChars(env, jin, in);
    (*env)->ReleaseStringUTFChars(env, jout, out);
}

/* Readies a new run: a waiting main takes it; a run still going from before ends. */
JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateCreate(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    created = ++gen;
    playing = saving = -1;
    ended = cancelled = 0;
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateDestroy(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    gen++;
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateStart(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateStop(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_playAudio(JNIEnv *env, jobject self, jint type) {
    pthread_mutex_lock(&mu);
    if (playing == type) {
        playing = -1;
        ended = 1;
    } else {
        playing = type;
        playEnd = nowMs() + length;
        ended = 0;
    }
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_saveAudio(JNIEnv *env, jobject self, jint type) {
    pthread_mutex_lock(&mu);
    saving = type;
    cancelled = 0;
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_cancelDecoding(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    cancelled = 1;
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
}
