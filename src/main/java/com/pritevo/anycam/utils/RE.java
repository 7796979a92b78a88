package com.pritevo.anycam.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import com.pritevo.anycam.R;

import java.util.regex.Pattern;

/**
 * Checks of what the user typed; a failed check tells the user why.
 */
public class RE {
	private static final Pattern SPECIAL = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？]");

	public static boolean isEmail(String text, Context context) {
		if (text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
			return true;
		}
		Toast.makeText(context, R.string.core_email_wrong, Toast.LENGTH_SHORT).show();
		return false;
	}

	/** 6 to 12 characters, none of them special. */
	public static boolean isProperPswd(String pswd, Context context) {
		if (pswd != null && pswd.length() >= 6 && pswd.length() <= 12 && !SPECIAL.matcher(pswd).find()) {
			return true;
		}
		Toast.makeText(context, R.string.error_psw, Toast.LENGTH_SHORT).show();
		return false;
	}
}
