package com.pritevo.anycam.utils;

/**
 * App-wide flags. exitForPic: the main screen was closed by the user leaving the app.
 */
public class FlagUtils {
	private static final FlagUtils instance = new FlagUtils();
	private volatile boolean exitForPicFlag;

	public static FlagUtils getInstance() {
		return instance;
	}

	public void setExitForPicFlag(boolean flag) {
		exitForPicFlag = flag;
	}
}
