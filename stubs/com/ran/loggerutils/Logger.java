/* Stand-in for the com.ran.loggerutils logging library, which no registry serves: writes to android.util.Log. */
package com.ran.loggerutils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logger {
	private static final String TAG = "Logger";

	public static void v(String message) {
		Log.v(TAG, String.valueOf(message));
	}

	/** Logs a JSON object or array indented; other text as it is. */
	public static void json(String json) {
		String text = json == null ? "" : json.trim();
		try {
			if (text.startsWith("{")) {
				text = new JSONObject(text).toString(2);
			} else if (text.startsWith("[")) {
				text = new JSONArray(text).toString(2);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Invalid Json: " + e.getMessage());
		}
		Log.d(TAG, text);
	}
}
