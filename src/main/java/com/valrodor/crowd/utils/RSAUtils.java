package com.valrodor.crowd.utils;

import com.valrodor.crowd.registration.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * @类说明 RSA公钥加密与AES密钥生成
 */
public class RSAUtils {

	/**
	 * A fresh random AES key string: a random UUID without its dashes (32 hex characters).
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * @param key
	 *            the X.509 public key as Base64 text (line breaks allowed, PEM lines removed)
	 */
	public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
}
