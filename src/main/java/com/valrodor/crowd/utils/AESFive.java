package com.valrodor.crowd.utils;

import java.nio.charset.StandardCharsets;

/**
 * @类说明 JSON文本的AES加解密，同AESUtil的密码
 */
public class AESFive {

	public static byte[] encrypt(String text, String key) {
		return AESUtil.encrypt(text.getBytes(StandardCharsets.UTF_8), key);
	}

	public static byte[] decrypt(byte[] data, String key) {
		return AESUtil.decrypt(data, key);
	}

	/**
	 * The JSON object in a decrypted reply: the text from the first '{' to the last '}'. Text
	 * without one is returned as it is.
	 */
	public static String filter(String text) {
		int start = text.indexOf('{');
		int end = text.lastIndexOf('}');
		return start < 0 || end < start ? text : text.substring(start, end + 1);
	}
}
