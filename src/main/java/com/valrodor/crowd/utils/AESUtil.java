package com.valrodor.crowd.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @类说明 AES加解密（与AESTest同一密码：AES/ECB/NoPadding，密钥取前16字节不足补0）
 */
public class AESUtil {
	private static final String ALGORITHM = "AES/ECB/NoPadding";

	private static byte[] doFinal(int mode, byte[] data, String key) {
		byte[] keyBytes = new byte[16];
		byte[] keyText = key.getBytes();
		System.arraycopy(keyText, 0, keyBytes, 0, Math.min(keyText.length, 16));
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Only a reply whose length is not a multiple of 16 gets here.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The data is zero-filled to a multiple of 16 bytes before it is encrypted.
	 */
	public static byte[] encrypt(byte[] data, String key) {
		byte[] padded = new byte[(data.length + 15) / 16 * 16];
		System.arraycopy(data, 0, padded, 0, data.length);
		return doFinal(Cipher.ENCRYPT_MODE, padded, key);
	}

	/**
	 * Returns the plain bytes with the sender's trailing zeros; callers trim them off the text.
	 */
	public static byte[] decrypt(byte[] data, String key) {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}
}
