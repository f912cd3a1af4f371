/*
 * Turns a string into its MD5 digest written as hex text, one byte at a time.
 */
package com.brinoto.jyou.watch.utils;

import java.security.MessageDigest;

/**
 * Lowercase 32-character MD5 hex of the UTF-8 bytes; null gives null.
 */
public class Md5Util {

	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// & 0xFF gives the int 0..255, so byte -1 becomes 255 and prints as ff.
				hex.append(String.format("%02x", digest[i] & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
