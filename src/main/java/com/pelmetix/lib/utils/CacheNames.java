package com.pelmetix.lib.utils;

import java.security.MessageDigest;

/**
 * File names for cached copies of images: a hex hash of the source path, so any source maps to
 * one safe, stable name.
 */
public final class CacheNames {

	private CacheNames() {
	}

	public static String fileNameFor(String path) {
		// Null maps to the same name as an empty path.
		String s = path == null ? "" : path;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2 + 4);
			for (byte b : digest) {
				// Each digest byte becomes two lowercase hex digits: the 16 MD5 bytes give 32
				// characters before ".jpg".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.append(".jpg").toString();
		} catch (Exception e) {
			// Used only if MD5 or UTF-8 is unavailable. The name is shorter and differs from the
			// MD5 name for the same path.
			return Integer.toHexString(s.hashCode()) + ".jpg";
		}
	}
}
