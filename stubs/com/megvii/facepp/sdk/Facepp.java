// Stand-in for the closed Megvii face engine: finds the one region that differs from the frame's background, and compares faces by their brightness grids.
package com.megvii.facepp.sdk;

import android.content.Context;
import android.graphics.Rect;

public class Facepp {
    public static final int IMAGEMODE_NV21 = 1;
    /** Luma difference from the background that counts as part of a face. */
    private static final int TOLERANCE = 24;
    private static final int GRID = 16;

    private FaceppConfig config = new FaceppConfig();

    public static class FaceppConfig {
        public int minFaceSize;
        public int one_face_tracking;
        public int detectionMode;
    }

    public static class Face {
        public Rect rect;
        public byte[] feature;
        private byte[] luma;
        private int width;
    }

    /** Returns 0 when the model is loaded, 1 for a missing or empty model. */
    public int init(Context context, byte[] model) {
        return model != null && model.length > 0 ? 0 : 1;
    }

    public FaceppConfig getFaceppConfig() {
        return config;
    }

    public void setFaceppConfig(FaceppConfig config) {
        this.config = config;
    }

    /** One face: the bounding box of the pixels whose luma differs from the top-left pixel's. */
    public Face[] detect(byte[] nv21, int width, int height, int imageMode) {
        int bg = nv21[0] & 0xff;
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs((nv21[y * width + x] & 0xff) - bg) > TOLERANCE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0 || Math.min(right - left, bottom - top) + 1 < config.minFaceSize) {
            return new Face[0];
        }
        Face face = new Face();
        face.rect = new Rect(left, top, right + 1, bottom + 1);
        face.luma = nv21;
        face.width = width;
        return new Face[] { face };
    }

    /** The feature is the face box's mean luma on a 16x16 grid. */
    public void getExtractFeature(Face face) {
        Rect r = face.rect;
        byte[] feature = new byte[GRID * GRID];
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                int x0 = r.left + r.width() * gx / GRID, x1 = r.left + r.width() * (gx + 1) / GRID;
                int y0 = r.top + r.height() * gy / GRID, y1 = r.top + r.height() * (gy + 1) / GRID;
                long sum = 0;
                int n = 0;
                for (int y = y0; y < Math.max(y1, y0 + 1); y++) {
                    for (int x = x0; x < Math.max(x1, x0 + 1); x++) {
                        sum += face.luma[y * face.width + x] & 0xff;
                        n++;
                    }
                }
                feature[gy * GRID + gx] = (byte) (sum / n);
            }
        }
        face.feature = feature;
    }

    /** 100 for equal features, falling with their mean luma difference. */
    public double faceCompare(byte[] feature1, byte[] feature2) {
        long diff = 0;
        for (int i = 0; i < feature1.length; i++) {
            diff += Math.abs((feature1[i] & 0xff) - (feature2[i] & 0xff));
        }
        return 100.0 - 100.0 * diff / feature1.length / 255;
    }
}
