package com.galsara.el.nativec;

import android.util.Base64;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

/**
 * Reads and hides the header of a downloaded video in place. Hiding XORs the first bytes with a
 * stream made from the key, so the same call with the same key restores them.
 */
public class EncryptionDcryptionFile {

	private static final int HEADER_LENGTH = 16;

	/** Base64 of the file's first bytes, or "ERROR" when it cannot be read. */
	public static String readFileTop(String path) {
		try {
			byte[] head = readHead(path);
			if (head == null) {
				return "ERROR";
			}
			return Base64.encodeToString(head, Base64.NO_WRAP);
		} catch (Exception e) {
			return "ERROR";
		}
	}

	/** Hides or restores the header; the new header's Base64, or "ERROR" on failure. */
	public static synchronized String writeFileTop(String path, String key) {
		try {
			byte[] head = readHead(path);
			if (head == null || key == null) {
				return "ERROR";
			}
			byte[] stream = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
			for (int i = 0; i < head.length; i++) {
				// never 0, so every header byte changes
				head[i] ^= (byte) (stream[i] | 1);
			}
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			try {
				file.seek(0);
				file.write(head);
			} finally {
				file.close();
			}
			return Base64.encodeToString(head, Base64.NO_WRAP);
		} catch (Exception e) {
			return "ERROR";
		}
	}

	private static byte[] readHead(String path) throws Exception {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			int length = (int) Math.min(HEADER_LENGTH, file.length());
			byte[] head = new byte[length];
			file.readFully(head);
			return head;
		} finally {
			file.close();
		}
	}
}
