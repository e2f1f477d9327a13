/* Stand-in for the closed bucket2-new support library that FmpLiviness loads first; the detector's natives are in megLive-fmp. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
