/* Stand-in for the native game library (libgame.so): the callbacks TayoXUtil declares. Each
 * prints one line through Java's System.out. */
#include <jni.h>

static void say(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_net_tormera_TayoX_TayoXUtil_nativeMovieCallBack(JNIEnv *env, jclass cls) {
    say(env, "libgame: movie finished");
}

JNIEXPORT void JNICALL Java_net_tormera_TayoX_TayoXUtil_nativePaintEraseCallBack(JNIEnv *env, jclass cls) {
    say(env, "libgame: painting erased");
}
