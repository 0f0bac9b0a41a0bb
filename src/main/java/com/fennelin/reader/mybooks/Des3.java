/*
 * Decrypts a Base64 string with Triple DES in CBC mode, using a fixed key and IV built into the
 * class, and returns the plaintext decoded as UTF-8. Each call builds a new key and cipher, so no
 * state is kept between calls.
 */
package com.fennelin.reader.mybooks;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** 3DES解密:加密章节内容(isCiphertext为"2")为Base64编码的DESede/CBC/PKCS5Padding密文 */
public class Des3 {
	// 密钥(24字节)
	private final static String SECRET_KEY = "fennelin@reader#des3key!";
	// 向量(8字节)
	private final static String IV = "01234567";
	private final static String ENCODING = "utf-8";

	/**
	 * 3DES解密
	 * 
	 * @param encryptText Base64编码的密文
	 * @return 明文
	 */
	public static String decode(String encryptText) throws Exception {
		// DESedeKeySpec takes the first 24 bytes of the ASCII key. The 8-byte IV matches the DES
		// block size.
		DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes("US-ASCII"));
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec(IV.getBytes("US-ASCII"));
		cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
		// Bad Base64, a wrong key or broken padding throws here, and the exception goes straight
		// to the caller.
		byte[] decryptData = cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT));
		return new String(decryptData, ENCODING);
	}
}
