package com.zalrorix.portals_package1376.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编解码（标准字母表，带填充）。Text is taken and given back as UTF-8.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static String encode(String text) {
		// Always UTF-8: "é" becomes bytes C3 A9, encoded as "w6k=".
		return encode(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Decodes Base64 text into the UTF-8 string it holds. Throws IllegalArgumentException when
	 * the text is not valid Base64.
	 */
	public static String decode(String text) {
		// Invalid UTF-8 bytes become replacement characters, not an error.
		return new String(java.util.Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
