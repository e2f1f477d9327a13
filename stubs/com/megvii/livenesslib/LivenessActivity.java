// Stand-in for the closed silent-liveness camera screen: draws a few frames of a face, keeps the best and returns its JPEGs.
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenesslib.util.FaceQualityUtil;

public class LivenessActivity extends Activity {
    static final int WIDTH = 480, HEIGHT = 640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceQualityUtil quality = new FaceQualityUtil();
        int frames = frameCount();
        for (int i = 0; i < frames; i++) {
            // the face drifts across the frames; the centred one has the best quality
            int shift = (i - frames / 2) * 12;
            Rect face = new Rect(130 + shift, 180, 350 + shift, 460);
            quality.faceQuality(new DetectionFrame(drawFace(WIDTH, HEIGHT, face), face, 1f - Math.abs(shift) / 100f));
        }
        quality.getBestImage(HEIGHT);
        Intent data = new Intent();
        data.putExtra("crop", quality.dataCrop);
        data.putExtra("full", quality.dataFull);
        data.putExtra("result", quality.dataFull != null ? "检测成功" : "未检测到人脸");
        quality.onDestory();
        setResult(RESULT_OK, data);
        finish();
    }

    int frameCount() {
        return 3;
    }

    /** A grey frame with a skin-coloured oval face, two eyes and a mouth inside the face box (if any). */
    public static Bitmap drawFace(int width, int height, Rect face) {
        int[] px = new int[width * height];
        Rect box = face != null ? face : new Rect(-2, -2, -1, -1);
        float cx = box.exactCenterX(), cy = box.exactCenterY();
        float rx = box.width() / 2f, ry = box.height() / 2f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x - cx) / rx, dy = (y - cy) / ry;
                int color = 0xff808080;
                if (dx * dx + dy * dy <= 1f) {
                    boolean eye = Math.abs(dy + 0.25f) < 0.08f && Math.abs(Math.abs(dx) - 0.38f) < 0.14f;
                    boolean mouth = Math.abs(dy - 0.45f) < 0.06f && Math.abs(dx) < 0.35f;
                    color = eye ? 0xff202020 : mouth ? 0xffa03030 : 0xffe0b090;
                }
                px[y * width + x] = color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
