/*
 * Every value is a string in one private preferences file, read with a default and written with a
 * synchronous commit. Each getter reads only the fixed keys that its matching saver writes.
 */
package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The last logged-in account and the auto-registered (no-password) account, kept in preferences
 * "user_info". The user lists hold {name, password}, "" when none is saved.
 */
public class UserInfo {
	private static final String FILE = "user_info";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Commits synchronously, so a read straight after sees the value.
	 */
	private static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Always returns two entries, name at index 0 and password at index 1, each "" when never
	 * saved, so callers can index without a size check.
	 */
	private static ArrayList<String> pair(Context context, String userKey, String pwdKey) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(prefs(context).getString(userKey, ""));
		list.add(prefs(context).getString(pwdKey, ""));
		return list;
	}

	public static void saveLastUser(String user, String pwd, Context context) {
		// Name and password go through one editor and one commit, so they are written together.
		prefs(context).edit().putString("user", user).putString("pwd", pwd).commit();
	}

	public static ArrayList<String> getLastUser(Context context) {
		return pair(context, "user", "pwd");
	}

	public static void saveLastAuthRegUser(String user, String pwd, Context context) {
		prefs(context).edit().putString("auth_user", user).putString("auth_pwd", pwd).commit();
	}

	public static ArrayList<String> getAuthRegUser(Context context) {
		return pair(context, "auth_user", "auth_pwd");
	}

	/** "0": account and password login; "1": third-party login. */
	public static void saveLastSignflag(String flag, Context context) {
		put(context, "signflag", flag);
	}

	public static String getLastSignflag(Context context) {
		// Defaults to "0", so a phone that never saved a flag counts as account and password
		// login.
		return prefs(context).getString("signflag", "0");
	}

	/** The third-party login's profile as sent to the server (JSON text). */
	public static void saveLastUserinfo(String userinfo, Context context) {
		put(context, "userinfo", userinfo);
	}

	public static String getLastUserinfo(Context context) {
		return prefs(context).getString("userinfo", "");
	}

	public static void saveLastNickName(String name, Context context) {
		put(context, "nickname", name);
	}

	public static String getLastNickName(Context context) {
		return prefs(context).getString("nickname", "");
	}
}
