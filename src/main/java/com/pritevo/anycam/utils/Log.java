/*
 * Each method hands its tag and message unchanged to the android.util.Log call of the same level,
 * with no filtering.
 */
package com.pritevo.anycam.utils;

/**
 * The app's log, written through android.util.Log.
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}
