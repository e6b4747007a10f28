/* Stand-in for the effect engine's native driver (stubs/). TODO(issue 4). */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_main(JNIEnv *env, jobject self, jstring in, jstring out) {}
JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateCreate(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateDestroy(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateStart(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_setStateStop(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_playAudio(JNIEnv *env, jobject self, jint type) {}
JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_saveAudio(JNIEnv *env, jobject self, jint type) {}
JNIEXPORT void JNICALL Java_com_fennero_voicechanger_ResultActivity_cancelDecoding(JNIEnv *env, jobject self) {}
