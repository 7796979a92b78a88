package com.pritevo.anycam.utils;

/**
 * Standard Base64 without line breaks, as the server protocol uses it.
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	/** Line breaks and other characters outside the alphabet are skipped; bad padding throws IllegalArgumentException. */
	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
