/*
 * Encrypts and decrypts text with AES and converts between bytes and Base64 text. bytes16 cuts or
 * zero-pads the key, and the CBC offset in encryptOldAES, to 16 UTF-8 bytes, so any string gives a
 * 128-bit key. encryptAES and decryptAES are a matching pair in ECB mode, while encryptOldAES uses
 * CBC.
 */
package com.galsara.el.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密（128 位密钥，结果为 Base64 文本）
 */
public class AESUtils {

	private static final String CHARSET = "UTF-8";

	/** AES 加密，返回 Base64 文本 */
	public static String encryptAES(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
		return Base64.encodeToString(cipher.doFinal(text.getBytes(CHARSET)), Base64.NO_WRAP);
	}

	/** AES 解密 encryptAES 的结果 */
	public static String decryptAES(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
		// Base64.DEFAULT also accepts line breaks from a wrapping encoder, though encryption
		// writes without them (NO_WRAP); a wrong key or damaged text makes doFinal throw, usually
		// BadPaddingException.
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), CHARSET);
	}

	/** AES/CBC 加密（偏移量 iv 与密钥同样补齐为 16 字节），返回 Base64 文本 */
	public static String encryptOldAES(String text, String key, String iv)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			UnsupportedEncodingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(bytes16(iv)));
		return Base64.encodeToString(cipher.doFinal(text.getBytes(CHARSET)), Base64.NO_WRAP);
	}

	private static SecretKeySpec keySpec(String key) throws UnsupportedEncodingException {
		return new SecretKeySpec(bytes16(key), "AES");
	}

	/** UTF-8 字节，不足 16 位补 0，超出则截断 */
	private static byte[] bytes16(String value) throws UnsupportedEncodingException {
		// For example, a 5-byte key gets 11 zero bytes appended, and a 20-byte key keeps only its
		// first 16 bytes.
		return Arrays.copyOf(value.getBytes(CHARSET), 16);
	}
}
