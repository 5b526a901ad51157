package com.valrodor.crowd.registration;

/**
 * Base64 with the standard alphabet. encode writes one line; decode skips line breaks.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
