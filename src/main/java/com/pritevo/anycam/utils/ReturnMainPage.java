package com.pritevo.anycam.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of a flow (adding a camera, logging in, paying) that are closed together when it ends.
 */
public class ReturnMainPage {
	private static final ReturnMainPage instance = new ReturnMainPage();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ReturnMainPage getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** Finishes every listed screen and empties the list. */
	public synchronized void killAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
