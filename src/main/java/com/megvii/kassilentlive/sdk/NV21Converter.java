/*
 * Converts a bitmap's ARGB pixels to an NV21 byte array. A full-size luma plane comes first, then
 * one interleaved V,U pair for each 2x2 block, computed with integer coefficients scaled by 256.
 * Alpha is ignored.
 */
package com.megvii.kassilentlive.sdk;

import android.graphics.Bitmap;

/**
 * Converts an ARGB bitmap to NV21: the Y plane, then interleaved V/U for each 2x2 block.
 */
public class NV21Converter {

    public static byte[] fromBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        // Odd sizes round the chroma grid up: a 5x3 bitmap needs 15 luma bytes plus 3*2*2 = 12
        // chroma bytes.
        byte[] yuv = new byte[w * h + ((w + 1) / 2) * ((h + 1) / 2) * 2];
        int uv = w * h;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yuv[j * w + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from each block's top-left pixel, not averaged, and V is written
                // before U.
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
