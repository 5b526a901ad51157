/*
 * Encrypts and decrypts byte arrays with AES in ECB mode without padding, using a 16-byte key
 * derived from a string. Any failure is printed and the method returns null.
 */
package com.valrodor.crowd.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESTest {
    /**
     * With NoPadding the input length must be a multiple of 16 bytes, otherwise doFinal throws and
     * the caller gets null.
     */
    private static final String ALGORITHM = "AES/ECB/NoPadding";

    private static SecretKeySpec getKey(String strKey) throws Exception {
        // Uses the platform default charset; bytes past 16 are dropped and shorter keys are
        // zero-filled, so the key is always AES-128.
        byte[] arrBTmp = strKey.getBytes();
        byte[] arrB = new byte[16]; // 创建一个空的16位字节数组（默认值为0）

        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }
        return new SecretKeySpec(arrB, "AES");
    }

    public static byte[] encrypt(byte[] data, String key) {
        byte[] bs = null;
        try {
            SecretKeySpec skeySpec = getKey(key);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            bs = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }

    public static byte[] decrypt(byte[] data, String key) {
        byte[] bs = null;
        try {
            SecretKeySpec skeySpec = getKey(key);

            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            bs = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }
}
