package com.pritevo.anycam.utils;

import android.content.Intent;

import com.pritevo.anycam.GlnkApplication;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Each camera's presence as the camera SDK reports it, by gid. Every change is kept here and then
 * broadcast as "com.langtao.DeviceStatusManager.OnChanged.CALL" with extra "devId". Status 1, 2, 3:
 * online. The SDK reports no push-server address, so that part of a camera's state stays empty.
 */
public class DeviceStatusManager {
	public static final String ACTION_CHANGED = "com.langtao.DeviceStatusManager.OnChanged.CALL";

	private static final DeviceStatusManager instance = new DeviceStatusManager();
	private final ConcurrentHashMap<String, DeviceStatusObject> statusMap = new ConcurrentHashMap<String, DeviceStatusObject>();

	public static class DeviceStatusObject {
		private volatile int devStatus;
		private String devPushSvrIp;
		private int devPushSvrPort;

		public int getDevStatus() {
			return devStatus;
		}

		public String getDevPushSvrIp() {
			return devPushSvrIp;
		}

		public int getDevPushSvrPort() {
			return devPushSvrPort;
		}
	}

	public static DeviceStatusManager getInstance() {
		return instance;
	}

	public ConcurrentHashMap<String, DeviceStatusObject> getStatusMap() {
		return statusMap;
	}

	void onChanged(String gid, int status) {
		object(gid).devStatus = status;
		send(ACTION_CHANGED, gid);
	}

	private DeviceStatusObject object(String gid) {
		statusMap.putIfAbsent(gid, new DeviceStatusObject());
		return statusMap.get(gid);
	}

	/** Sent through the running application, which is the only context the SDK's callbacks reach. */
	private void send(String action, String gid) {
		GlnkApplication app = GlnkApplication.getApp();
		if (app != null) {
			app.sendBroadcast(new Intent(action).putExtra("devId", gid));
		}
	}
}
