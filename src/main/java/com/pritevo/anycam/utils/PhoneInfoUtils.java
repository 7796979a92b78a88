package com.pritevo.anycam.utils;

import android.content.Context;

import com.pritevo.anycam.GlnkApplication;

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

	/** The phone's token, as the app's other server requests carry it. */
	public static String getPhoneToken(Context context) {
		return GlnkApplication.getApp().getPhoneimei();
	}
}
