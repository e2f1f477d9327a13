/*
 * Derives a stable device sign: the MD5 of the UUID that DeviceUuidFactory keeps, written as 32
 * lowercase hex characters.
 */
package com.galsara.el.util;

import android.content.Context;

import java.security.MessageDigest;

/**
 * 应用工具类
 */
public class AppUtils {

	/**
	 * 设备唯一标识：设备 UUID 的 MD5，同一设备始终相同
	 */
	public static String getOnlySign(Context context) {
		String deviceId = new DeviceUuidFactory(context).getDeviceid();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(deviceId.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails, the raw UUID is returned in place of the hash.
			return deviceId;
		}
	}
}
