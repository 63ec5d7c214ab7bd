/* Stand-in for the native game library (libgame.so): the callbacks TayoXUtil declares. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_net_tormera_TayoX_TayoXUtil_nativeMovieCallBack(JNIEnv *env, jclass cls) {
    fprintf(stderr, "libgame: movie finished\n");
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_net_tormera_TayoX_TayoXUtil_nativePaintEraseCallBack(JNIEnv *env, jclass cls) {
    fprintf(stderr, "libgame: painting erased\n");
    fflush(stderr);
}
