/*
 * Checks whether the APK carries the release certificate by hashing its first signature with
 * SHA-1. The hash is formatted as colon-separated uppercase hex and compared with RELEASE_SHA1.
 */
package com.galsara.el.util.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 签名校验：APK 签名证书的 SHA1 与发布证书比对
 */
public class AppSignCheck {
	/** 发布证书的 SHA1 指纹 */
	private static final String RELEASE_SHA1 = "3B:6F:7A:0D:9C:21:48:E5:A1:0C:57:F2:8D:B4:16:93:C0:E8:2A:5F";
	private Context context;

	public AppSignCheck(Context context) {
		this.context = context;
	}

	public boolean check() {
		return RELEASE_SHA1.equals(getCertificateSHA1());
	}

	private String getCertificateSHA1() {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				// Each byte becomes two uppercase hex digits, joined with colons; for example,
				// 0x0a prints as 0A.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any lookup or hash failure gives null, as does an empty signature list above, so
			// check() returns false.
			return null;
		}
	}
}
