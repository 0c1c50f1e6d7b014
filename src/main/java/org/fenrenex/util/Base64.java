package org.fenrenex.util;

/**
 * Base64 with the standard alphabet and padding, on one line.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		// Characters outside the alphabet, line breaks included, throw IllegalArgumentException.
		return java.util.Base64.getDecoder().decode(data);
	}
}
