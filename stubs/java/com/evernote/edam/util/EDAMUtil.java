/*
 * Stand-in for the Evernote SDK's EDAMUtil: the MD5 hash a resource is known by, and its hex form
 * for en-media tags.
 */
package com.evernote.edam.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class EDAMUtil {

	/**
	 * Reads the stream to its end; the caller closes it.
	 */
	public static byte[] hash(InputStream in) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			digest.update(buffer, 0, len);
		}
		return digest.digest();
	}

	/**
	 * Lower-case hex, two digits a byte.
	 */
	public static String bytesToHex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}
}
