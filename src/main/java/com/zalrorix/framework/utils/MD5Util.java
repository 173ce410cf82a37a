package com.zalrorix.framework.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具
 */
public class MD5Util {

	/**
	 * Returns the MD5 of the UTF-8 bytes of str as 32 lower-case hex digits.
	 */
	public static String StringToMD5(String str) {
		try {
			// A null str throws NullPointerException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each byte to two hex digits; for example, byte -1 gives
				// "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
