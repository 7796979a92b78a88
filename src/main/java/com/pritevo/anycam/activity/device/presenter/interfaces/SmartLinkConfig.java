package com.pritevo.anycam.activity.device.presenter.interfaces;

import android.app.Activity;

import com.pritevo.anycam.activity.device.PresnenterCallBack;

/**
 * Puts a smart device on the phone's Wi-Fi; the callback gets the device's id.
 */
public interface SmartLinkConfig {
	void startConfig(String apSsid, String apBssid, String apPassword, PresnenterCallBack callBack, Activity activity);
}
