/*
 * Builds the key once from the passphrase and keeps one Cipher per instance. encrypt turns UTF-8
 * text into Base64 of the ciphertext and decrypt reverses that. Each call re-initialises the
 * shared cipher for its own mode, so the two can alternate on one instance.
 */
package com.telvetec.izip.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 encryption of text with a key made from a passphrase; the result is Base64 text.
 */
public class AESCrypt {
	private final Cipher cipher;
	private final SecretKeySpec key;
	private final IvParameterSpec iv = new IvParameterSpec(new byte[16]);

	public AESCrypt(String password) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// The SHA-256 digest of the UTF-8 passphrase is 32 bytes, so equal passphrases always give
		// equal keys.
		key = new SecretKeySpec(digest.digest(password.getBytes("UTF-8")), "AES");
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	}

	public String encrypt(String plainText) throws Exception {
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public String decrypt(String cipherText) throws Exception {
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
		return new String(decrypted, "UTF-8");
	}
}
