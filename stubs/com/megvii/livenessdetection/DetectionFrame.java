// Stand-in for the closed liveness SDK's camera frame: a drawn bitmap with its face box and quality.
package com.megvii.livenessdetection;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.io.ByteArrayOutputStream;

public class DetectionFrame {
    private final Bitmap frame;
    private final Rect face;
    private final float quality;

    /** face is null for a frame without a face. */
    public DetectionFrame(Bitmap frame, Rect face, float quality) {
        this.frame = frame;
        this.face = face;
        this.quality = quality;
    }

    public FaceInfo getFaceInfo() {
        if (face == null) {
            return null;
        }
        FaceInfo info = new FaceInfo();
        info.smoothQuality = quality;
        return info;
    }

    /**
     * JPEG of the whole frame, or with crop of the face box and a quarter of its size around it;
     * rect receives the region. The stand-in keeps the frame's scale and orientation.
     */
    public byte[] getImageData(Rect rect, boolean crop, int jpegQuality, int height,
            boolean mirror, boolean rotate, int rotation) {
        rect.set(0, 0, frame.getWidth(), frame.getHeight());
        if (crop && face != null) {
            int mx = face.width() / 4, my = face.height() / 4;
            rect.set(Math.max(0, face.left - mx), Math.max(0, face.top - my),
                    Math.min(frame.getWidth(), face.right + mx), Math.min(frame.getHeight(), face.bottom + my));
        }
        return jpeg(frame, rect, jpegQuality);
    }

    /** JPEG bytes of a region of a bitmap. */
    public static byte[] jpeg(Bitmap src, Rect r, int jpegQuality) {
        int[] pixels = new int[r.width() * r.height()];
        src.getPixels(pixels, 0, r.width(), r.left, r.top, r.width(), r.height());
        Bitmap out = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, r.width(), 0, 0, r.width(), r.height());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, jpegQuality, bytes);
        return bytes.toByteArray();
    }
}
