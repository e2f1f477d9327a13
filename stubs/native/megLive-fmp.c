/* Stand-in for the closed megLive-fmp liveness engine (JNI): a handle, a model check, and a face/live answer from the NV21 frame's Y plane. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { int model_loaded; } fmp_handle;

JNIEXPORT jlong JNICALL Java_com_megvii_kassilentlive_sdk_FmpLiviness_createApiHandle(JNIEnv *env, jobject self) {
    return (jlong)(intptr_t)calloc(1, sizeof(fmp_handle));
}

JNIEXPORT jboolean JNICALL Java_com_megvii_kassilentlive_sdk_FmpLiviness_loadModelData(JNIEnv *env, jobject self,
        jlong handle, jbyteArray model, jbyteArray param) {
    fmp_handle *h = (fmp_handle *)(intptr_t)handle;
    h->model_loaded = model != NULL && param != NULL
            && (*env)->GetArrayLength(env, model) > 0 && (*env)->GetArrayLength(env, param) > 0;
    return h->model_loaded ? JNI_TRUE : JNI_FALSE;
}

/* {has_face, is_live, fabricate, mask, panorama}: a face when the Y plane is not uniform, live when there is a face. */
JNIEXPORT jfloatArray JNICALL Java_com_megvii_kassilentlive_sdk_FmpLiviness_doDetect(JNIEnv *env, jobject self,
        jlong handle, jbyteArray nv21, jint width, jint height) {
    fmp_handle *h = (fmp_handle *)(intptr_t)handle;
    jfloat out[5] = {0, 0, 0, 0, 0};
    jsize n = nv21 == NULL ? 0 : (*env)->GetArrayLength(env, nv21);
    if (width > 0 && height > 0 && (jlong)width * height < n) {
        n = width * height;
    }
    if (h->model_loaded && n > 0) {
        jbyte *y = (*env)->GetByteArrayElements(env, nv21, NULL);
        int lo = 255, hi = 0;
        for (jsize i = 0; i < n; i++) {
            int v = (unsigned char)y[i];
            if (v < lo) lo = v;
            if (v > hi) hi = v;
        }
        (*env)->ReleaseByteArrayElements(env, nv21, y, JNI_ABORT);
        if (hi - lo > 24) {
            out[0] = 1;
            out[1] = 1;
        }
    }
    jfloatArray result = (*env)->NewFloatArray(env, 5);
    (*env)->SetFloatArrayRegion(env, result, 0, 5, out);
    return result;
}
