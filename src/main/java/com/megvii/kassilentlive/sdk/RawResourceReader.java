/*
 * Reads a raw Android resource fully into memory, copying it into a byte array in 1024-byte
 * chunks.
 */
package com.megvii.kassilentlive.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RawResourceReader {
    /**
     * 从资源中读取model为byte[]
     */
    public static byte[] readRawResource(Context context, int id) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        InputStream is = null;
        // A missing resource id throws an unchecked exception that is not caught here, so it
        // reaches the caller.
        try {
            is = context.getResources().openRawResource(id);
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return baos.toByteArray();
    }
}
