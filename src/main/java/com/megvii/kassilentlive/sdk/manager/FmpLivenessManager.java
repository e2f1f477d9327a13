/*
 * Gives one shared entry point to the native liveness detector. init creates the handle, then
 * reads the model and parameter raw resources and loads them. doDetect converts a bitmap to NV21,
 * runs detection and wraps the five returned floats in a result item. init must succeed first,
 * because doDetect uses the detector it sets.
 */
package com.megvii.kassilentlive.sdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.megvii.kassilentlive.sdk.FmpLiviness;
import com.megvii.kassilentlive.sdk.RawResourceReader;
import com.megvii.kassilentlive.sdk.NV21Converter;
import com.megvii.kassilentlive.sdk.entity.FaceIDFMPLiveItem;

public class FmpLivenessManager {

    private static FmpLivenessManager fmpManager = new FmpLivenessManager();
    private FmpLiviness fmpLiviness;

    public static FmpLivenessManager getInstanse() {
        return fmpManager;
    }

    private FmpLivenessManager() {

    }

    /**
     * 初始化 megLive
     */
    public boolean init(Context context, int modelResID, int paramResID) {
        boolean isInited = false;
        try {
            byte[] modelData = null;
            byte[] paramData = null;

            fmpLiviness = FmpLiviness.getInstance();
            // A second call keeps the handle and loads the model again, so a failed load is retried.
            if (fmpLiviness.init()) {
                modelData = RawResourceReader.readRawResource(context, modelResID);
                paramData = RawResourceReader.readRawResource(context, paramResID);
                isInited = fmpLiviness.loadModel(modelData, paramData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInited;
    }

    /**
     * 通过bitmap进行活体检测
     */
    public FaceIDFMPLiveItem doDetect(Bitmap bitmap) {
        // Before init runs, fmpLiviness is null; with no native handle, detect returns null
        // instead of an array.
        float[] liveItemInfo = fmpLiviness.detect(NV21Converter.fromBitmap(bitmap), bitmap.getWidth(), bitmap.getHeight());
        //返回结果的参数顺序：是否有人脸，是否为活体，是否图片伪造，是否遮挡，是否全景。

        Log.w("LiveItem hasFace", "" + liveItemInfo[0]);
        Log.w("LiveItem is_live", "" + liveItemInfo[1]);
        Log.w("LiveItem fabricate", "" + liveItemInfo[2]);
        Log.w("LiveItem mask", "" + liveItemInfo[3]);
        Log.w("LiveItem panorama", "" + liveItemInfo[4]);

        // A flag is true only when its float is exactly 1, so 0.99 gives false; the three scores
        // are copied as they are.
        return new FaceIDFMPLiveItem(liveItemInfo[0] == 1, liveItemInfo[1] == 1, liveItemInfo[2], liveItemInfo[3], liveItemInfo[4]);
    }
}
