/*
 * Holds one user's notification switch in memory. The user name is fixed at construction, and the
 * mode stays false until setNotifyMode changes it.
 */
package com.pritevo.anycam.model.impl;

import com.pritevo.anycam.model.ISetttingModel;

/**
 * A user's notification setting.
 */
public class SettingModel implements ISetttingModel {
	private final String userName;
	private boolean notifyMode;

	public SettingModel(String userName) {
		this.userName = userName;
	}

	@Override
	public boolean getNotifyMode() {
		return notifyMode;
	}

	@Override
	public void setNotifyMode(boolean b) {
		notifyMode = b;
	}

	@Override
	public String getUserName() {
		return userName;
	}
}
