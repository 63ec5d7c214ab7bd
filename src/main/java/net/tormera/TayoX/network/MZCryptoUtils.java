/*
 * Both directions build a fresh Cipher from the same key and IV, so text from aesEncode
 * round-trips through aesDecode. Any Cipher or encoding failure is thrown to the caller as its
 * checked exception.
 */
package net.tormera.TayoX.network;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import android.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) of the request fields, as Base64 text. The IV is the key's first
 * 16 bytes.
 */
public class MZCryptoUtils {

	private static final String KEY = "MZIconixTayoXStatsKey256bitAES!!";

	public String aesEncode(String str) throws UnsupportedEncodingException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException,
			BadPaddingException, InvalidKeyException {
		// The UTF-8 bytes are padded to whole 16-byte blocks, so a 5-byte string becomes 16 bytes
		// and 24 Base64 characters, kept on one line by NO_WRAP.
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * The server's side of aesEncode. It keeps the JDK's Base64, as the server runs outside Android.
	 */
	public String aesDecode(String str) throws UnsupportedEncodingException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException,
			BadPaddingException, InvalidKeyException {
		// Invalid Base64 makes the decoder throw IllegalArgumentException before any decryption.
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(java.util.Base64.getDecoder().decode(str));
		return new String(decrypted, "UTF-8");
	}

	private Cipher cipher(int mode) throws UnsupportedEncodingException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException {
		// The key string's UTF-8 bytes, 32 of them, make this AES-256; a length other than 16, 24
		// or 32 would fail in init with InvalidKeyException.
		byte[] key = KEY.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
		return cipher;
	}
}
