package com.pritevo.anycam.activity.device;

import java.nio.charset.Charset;

/**
 * Builds the text the sound-wave player sends to a camera to put it on a Wi-Fi network: the SDK's hex form of
 * info type 0x1 followed by the network name and the password, each as one length byte and its UTF-8 bytes
 * (at most 255 bytes each).
 */
public class MyDataEncoder {

	private static final int INFO_WIFI = 0x1;

	public static String encodeSSIDWiFi(String ssid, String password) {
		Charset utf8 = Charset.forName("UTF-8");
		byte[] name = ssid == null ? new byte[0] : ssid.getBytes(utf8);
		byte[] pwd = password == null ? new byte[0] : password.getBytes(utf8);
		if (name.length > 255 || pwd.length > 255) {
			throw new IllegalArgumentException("Wi-Fi name or password longer than 255 bytes");
		}
		StringBuilder hex = new StringBuilder();
		append(hex, INFO_WIFI);
		append(hex, name.length);
		for (byte b : name) {
			append(hex, b);
		}
		append(hex, pwd.length);
		for (byte b : pwd) {
			append(hex, b);
		}
		return hex.toString();
	}

	private static void append(StringBuilder hex, int b) {
		hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
	}
}
