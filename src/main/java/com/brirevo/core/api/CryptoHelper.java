/*
 * Provides MD5 and SHA-1 hex digests and AES/CBC/PKCS5 decryption of URL-safe Base64 text. The
 * constructor derives the AES key from the MD5 of a string chosen by key variant, while decrypt
 * picks its IV from the static keyVariant. Callers therefore pass CryptoHelper.keyVariant to the
 * constructor, as AdRepository does, to keep key and IV from the same variant.
 */
package com.brirevo.core.api;

import android.util.Base64;

import com.brirevo.core.util.VMLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

	private static final String TAG = CryptoHelper.class.getName();

	// === Encryption keys ====================================================

	static public int keyVariant = 0;

	// Key variant of the "sdk" build flavor
	static {
		// The comparisons are between fixed literals, so this block always sets keyVariant to 104.
		if ("alfaplayer".equals("sdk") || "alfaplayerDevOnly".equals("sdk")) {
			keyVariant = 100;
		}
		else if ("sdk".equals("sdk")) {
			keyVariant = 104;
		}
	}

	public CryptoHelper(int keyVariant) {
		// MD5 yields 16 bytes, so the key is an AES-128 key.
		cipherKey = md5Bytes(keyForVariant(keyVariant));
		secretKey = new SecretKeySpec(cipherKey, CIPHERING_TRANSFORM);
	}

	private byte[] md5Bytes(String s) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			VMLog.e(e.getMessage(), e);
		}
		digest.update(s.getBytes());
		return digest.digest();
	}

	public String md5Hex(String s) {
		if (s == null)
			return null;

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			VMLog.e(e.getMessage(), e);
		}
		digest.update(s.getBytes());
		BigInteger bigInt = new BigInteger(1,digest.digest());
		// BigInteger drops leading zero bytes, so %032X pads back to 32 uppercase hex digits; a
		// digest starting with byte 0x0A prints as 0A rather than A.
		return String.format("%1$032X", bigInt);
	}

	public String sha1Hex(String s) {
		if (s == null)
			return null;

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			VMLog.e(e.getMessage(), e);
		}
		digest.update(s.getBytes());
		BigInteger bigInt = new BigInteger(1,digest.digest());
		// Same padding for SHA-1's 20-byte digest, giving 40 hex digits.
		return String.format("%1$040X", bigInt);
	}

	// === Cipher decryption support ==========================================

	private byte[] cipherKey = null;
	private SecretKeySpec secretKey = null;

	private static String keyForVariant(int keyVariant) {
		switch (keyVariant) {

			case 104:
				return "YOUR_KEY_VARIANT_104";

			case 100:
				return "YOUR_KEY_VARIANT_100";

			// Unknown key variant
			default:
				return null;
		}
	}

	// 16 byte
	private static final byte[] ivFirst = {
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00
	};

	// 16 byte
	private static final byte[] ivSecond = {
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00
	};

	private static byte[] ivForVariant(int keyVariant) {
		switch (keyVariant) {

			case 104:
				return ivSecond;

			case 100:
				return ivFirst;

			// Unknown IV
			default:
				return null;
		}
	}

	public static final String CIPHERING_TRANSFORM = "AES/CBC/PKCS5Padding";

	/**
	 * These counters are static, so every instance adds to the same totals.
	 */
	static private long hashCount = 0;
	static private long decryptCount = 0;
	static private long callCount = 0;
	static private long decryptMillis = 0;

	public String decrypt(final String base64Encoded) {
		// The count rises even for null input, but time is added only when the method runs to the
		// end.
		++decryptCount;
		long decryptStart = System.currentTimeMillis();

		if (base64Encoded == null)
			return null;

		byte[] raw = base64Decode(base64Encoded);
		byte[] decrypted = null;
		try {
			Cipher cipher = Cipher.getInstance(CIPHERING_TRANSFORM);
			// The IV comes from the static keyVariant, not from the variant given to the
			// constructor.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivForVariant(keyVariant)));
			decrypted = cipher.doFinal(raw);
		} catch (Throwable e) {
			VMLog.e(e.getMessage(), e);
		}

		String result = null;
		if (decrypted != null) {
			// The decrypted bytes become text in the platform default charset.
			result = new String(decrypted);
		}
		long decryptEnd = System.currentTimeMillis();
		decryptMillis += decryptEnd - decryptStart;
		return result;
	}

	public byte[] base64Decode(final String s) {
		// URL_SAFE expects '-' and '_' in place of '+' and '/'.
		return Base64.decode(s, Base64.URL_SAFE);
	}
}
