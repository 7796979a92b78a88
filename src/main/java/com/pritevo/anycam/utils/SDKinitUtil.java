package com.pritevo.anycam.utils;

import glnk.client.GlnkClient;

/**
 * Starts the camera SDK's use by the app: the cameras' presence goes to DeviceStatusManager. Screens
 * call initGlnkSDK in their onCreate, so a second call changes nothing; release undoes it.
 */
public class SDKinitUtil {
	private static boolean inited;

	public static synchronized void initGlnkSDK() {
		if (inited) {
			return;
		}
		GlnkClient.getInstance().setOnDeviceStatusListener(new GlnkClient.OnDeviceStatusListener() {
			@Override
			public void onChanged(String gid, int status) {
				DeviceStatusManager.getInstance().onChanged(gid, status);
			}
		});
		inited = true;
	}

	public static synchronized void release() {
		GlnkClient.getInstance().setOnDeviceStatusListener(null);
		inited = false;
	}
}
