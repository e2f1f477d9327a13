/*
 * Writes face-related data under one folder on external storage, and wraps two SDK helpers for
 * bitmap conversion and raw resource reading. Both writers build a path from externalUrl plus a
 * name and go through write, which creates missing parent folders and then overwrites the file.
 */
package com.galsara.el.face.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.megvii.kassilentlive.sdk.RawResourceReader;
import com.megvii.kassilentlive.sdk.NV21Converter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 人脸相关的文件工具：人脸照片保存在 externalUrl + userid + ".png"
 */
public class ConUtil {
	/** 外部存储上的人脸目录，以 "/" 结尾 */
	public static String externalUrl = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/face/";

	/** 把文本写到人脸目录下的 name.txt */
	public static void saveToSDCard(String name, String content) throws IOException {
		write(new File(externalUrl + name + ".txt"), content.getBytes("UTF-8"));
	}

	/** 把人脸照片写到 externalUrl + userid + ".png"，目录不存在时创建 */
	public static void createFileNameWithByte(byte[] data, String userid,
			Context context) throws IOException {
		write(new File(externalUrl + userid + ".png"), data);
	}

	private static void write(File file, byte[] data) throws IOException {
		// The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream throws
		// FileNotFoundException, which is an IOException passed to the caller.
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(data);
		} finally {
			// In finally, so the stream is closed even when write throws.
			fos.close();
		}
	}

	/** ARGB 位图转 NV21 */
	public static byte[] NV21(Bitmap bitmap) {
		return NV21Converter.fromBitmap(bitmap);
	}

	/** 读取 raw 资源 */
	public static byte[] getFileContent(Context context, int rawId) {
		return RawResourceReader.readRawResource(context, rawId);
	}
}
