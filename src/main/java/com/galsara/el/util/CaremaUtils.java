/*
 * Launches the camera app to write a photo into a new file in the external cache, and later
 * returns that file's bytes as Base64. The static photoFile carries the path from takePhotos to
 * handleActivityResult, so the two must be called in that order. A second takePhotos replaces the
 * path.
 */
package com.galsara.el.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import imagepicker.ProviderUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 调用相机拍照，结果转为 base64
 */
public class CaremaUtils {
	public static final int REQUEST_CODE_CAMERA = 102;
	private static File photoFile;

	public static void takePhotos(Activity activity) {
		photoFile = new File(activity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The FileProvider uri and the write grant let the camera app write into this app's file.
		Uri uri = FileProvider.getUriForFile(activity, ProviderUtil.getFileProviderName(activity), photoFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	public static String handleActivityResult() {
		if (photoFile == null || !photoFile.exists()) {
			// No photo, or a read error, gives an empty string rather than null.
			return "";
		}
		try {
			InputStream in = new FileInputStream(photoFile);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
