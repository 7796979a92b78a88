package com.pritevo.anycam.utils;

/**
 * The server protocol's text encoding: RC4 with a key, then Base64. encode/decode are the main
 * server's form, encode2/decode2 the alarm push server's, encode3/decode3 take the key, decode4
 * reads the version server's answers. A decode that fails gives "" (decode3: null).
 */
public class RC4_Base64_encode_decode {
	private static final String KEY = "RC4_KEY_PLACEHOLDER";
	private static final String KEY_PUSH = "RC4_KEY_PLACEHOLDER";
	private static final String KEY_VERSION = "VERSION_CHECK_KEY_PLACEHOLDER";

	public String encode(String text) {
		return encode3(text, KEY);
	}

	public String decode(String text) {
		return orEmpty(decode3(text, KEY));
	}

	public String encode2(String text) {
		return encode3(text, KEY_PUSH);
	}

	public String decode2(String text) {
		return orEmpty(decode3(text, KEY_PUSH));
	}

	public String encode3(String text, String key) {
		return new String(Base64.encode(RC4Test.RC4(text.getBytes(), key)));
	}

	public String decode3(String text, String key) {
		if (text == null) {
			return null;
		}
		try {
			return new String(RC4Test.RC4(Base64.decode(text.trim().getBytes()), key));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public String decode4(String text) {
		return orEmpty(decode3(text, KEY_VERSION));
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
