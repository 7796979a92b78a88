package com.pritevo.anycam.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Facts about the phone that the server requests carry.
 */
public class PhoneInfoUtils {
	public static String getSystemLanuage() {
		return Locale.getDefault().getLanguage();
	}

	/** The server's language code for the app's language, saved at start in share_file/language; "2" when unknown. */
	public static String getLanguageType(Context context) {
		return context.getSharedPreferences("share_file", Context.MODE_PRIVATE).getString("language", "2");
	}

	/** The phone's token: "v12/" and the device id, or ANDROID_ID when the phone gives none. */
	public static String getPhoneToken(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return "v12/" + id;
	}
}
