package com.zalrorix.portals_package1376.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Reads the stream to its end and decodes it as UTF-8. Returns null if reading fails. The
	 * stream is closed.
	 */
	public static String inputStream2String(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoded once at the end, so a multi-byte character split across two reads stays
			// whole.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// A failed close is ignored so it cannot replace the result.
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
