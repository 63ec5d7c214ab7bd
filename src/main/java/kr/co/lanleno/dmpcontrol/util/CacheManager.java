/*
 * Maps each image URL to a fixed file path under the app cache's lgudmp folder, named by the URL's
 * SHA-1; the folder is created once, with the singleton.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Where downloaded ad images are kept: one file in the app's cache folder for each URL.
 */
public class CacheManager {

	private static CacheManager instance;

	private final File folder;

	private CacheManager(Context context) {
		folder = new File(context.getCacheDir(), "lgudmp");
		folder.mkdirs();
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	public String getUri(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
			// %040x zero-pads the 160-bit digest, so every name has 40 hex digits.
			return new File(folder, String.format("%040x", new BigInteger(1, digest))).getPath();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isExist(String url) {
		File file = new File(getUri(url));
		// An empty file counts as not cached.
		return file.isFile() && file.length() > 0;
	}
}
