package com.pritevo.anycam.handle;

import android.app.Activity;

/**
 * Title bar of a screen whose left icon goes back (closes the screen). The right icon does
 * nothing unless a screen overrides ClickRight.
 */
public class BackTitleBarHandler implements TitleBarHandler {

	private final Activity activity;

	public BackTitleBarHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void ClickLeft() {
		activity.finish();
	}

	@Override
	public void ClickRight() {
	}
}
