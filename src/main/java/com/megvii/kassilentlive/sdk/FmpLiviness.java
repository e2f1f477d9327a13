/*
 * Wraps a native liveness detector behind one process-wide instance: the static block loads two
 * native libraries and builds it, init creates a native handle, loadModel gives that handle model
 * and parameter bytes, and detect runs it on an NV21 frame. All three calls share the handle, and
 * loadModel and detect return false or null until init has produced a nonzero one.
 */
package com.megvii.kassilentlive.sdk;

public class FmpLiviness {

    private static FmpLiviness instance;

    /**
     * Zero means no native handle yet; init sets it and nothing here resets it.
     */
    private long handle;

    static {
        System.loadLibrary("bucket2-new");
        System.loadLibrary("megLive-fmp");
        instance = new FmpLiviness();
    }

    private FmpLiviness() {
    }

    public static FmpLiviness getInstance() {
        return instance;
    }

    private native long createApiHandle();

    private native boolean loadModelData(long handle, byte[] modelBytes, byte[] paramBytes);

    private native float[] doDetect(long handle, byte[] nv21, int imageWidth, int imageHeight);

    /**
     * 初始化成功则返回true
     */
    public boolean init() {
        // The first successful call creates the handle; later calls keep it and return true too.
        if (handle == 0) {
            handle = createApiHandle();
            if (handle != 0) {
                return true;
            }
        }
        return handle != 0;
    }

    /**
     * 加载模型数据
     */
    public boolean loadModel(byte[] modelBytes, byte[] paramBytes) {
        if (handle == 0) {
            return false;
        }
        return loadModelData(handle, modelBytes, paramBytes);
    }

    /**
     * 未初始化时返回null
     */
    public float[] detect(byte[] nv21, int imageWidth, int imageHeight) {
        if (handle == 0) {
            return null;
        }
        return doDetect(handle, nv21, imageWidth, imageHeight);
    }
}
