/* Stand-in for the LangTao push SDK (com.langtao.ltpushtwo), which no registry serves: the push service, kept on the phone. */
package com.langtao.ltpushtwo.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.langtao.ltpushtwo.net.BeanCollections;
import com.langtao.ltpushtwo.utils.AlarmMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app gives this service no server address, so it works locally: init gives the phone a push
 * device id (kept in preferences), register/modify keep each device's push switch, and
 * {@link #deliverAlarm} pushes an alarm of a device to the app's receiver while its switch is on.
 * Callbacks run on the calling thread.
 */
public class LTAliPushServices {
	private static final String TAG = "LTAliPushServices";
	private static final LTAliPushServices singleton = new LTAliPushServices();

	private boolean debug;
	private String deviceId;
	private String userId;
	private String phoneLang;
	private String systemId;
	private final Map<String, BeanCollections.DeviceBean> devices = new LinkedHashMap<String, BeanCollections.DeviceBean>();

	public static LTAliPushServices getSingleton() {
		return singleton;
	}

	public synchronized void setDebugMode(Context context, boolean debug) {
		this.debug = debug;
	}

	/** Registers the phone with the push service; the callback then finds the id in {@link #getDeviceId()}. */
	public void initLTPush(Context context, String plang, Object thirdParty, String xiaomiAppId, String xiaomiAppKey,
			String fcmProjectNumber, String fcmMobileSdkAppId, LTCallbackAliPushServicesDelegate callback) {
		String id;
		synchronized (this) {
			phoneLang = plang;
			SharedPreferences preferences = context.getSharedPreferences("ltpush", Context.MODE_PRIVATE);
			id = preferences.getString("device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				preferences.edit().putString("device_id", id).commit();
			}
			deviceId = id;
			log("init, device id " + id);
		}
		if (callback != null) {
			callback.callbackExcute_succeed("0", id);
		}
	}

	public synchronized String getDeviceId() {
		return deviceId;
	}

	public synchronized void setUserID(String userId) {
		this.userId = userId;
	}

	public synchronized void setPhoneLang(String phoneLang) {
		this.phoneLang = phoneLang;
	}

	public synchronized void setLTSystemID(String systemId) {
		this.systemId = systemId;
	}

	public void registerDevicesPushService(ArrayList<BeanCollections.DeviceBean> list,
			LTCallbackAliPushServicesDelegate callback) {
		keep(list, callback);
	}

	public void modifyDevicesPushService(ArrayList<BeanCollections.DeviceBean> list,
			LTCallbackAliPushServicesDelegate callback) {
		keep(list, callback);
	}

	/** Keeps a copy of each device with its push switch; fails before initLTPush. */
	private void keep(ArrayList<BeanCollections.DeviceBean> list, LTCallbackAliPushServicesDelegate callback) {
		boolean ready;
		synchronized (this) {
			ready = deviceId != null;
			if (ready && list != null) {
				for (BeanCollections.DeviceBean device : list) {
					if (device == null || device.gid == null) {
						continue;
					}
					BeanCollections.DeviceBean copy = new BeanCollections.DeviceBean();
					copy.gid = device.gid;
					copy.company_id = device.company_id;
					copy.gid_name = device.gid_name;
					copy.alarm_type = device.alarm_type;
					copy.switch_state = device.switch_state;
					devices.put(device.gid, copy);
					log("user " + userId + " (" + systemId + ", lang " + phoneLang + "): " + device.gid + " push "
							+ device.switch_state);
				}
			}
		}
		if (callback == null) {
			return;
		}
		if (ready) {
			callback.callbackExcute_succeed("0", "{\"re\":\"1\"}");
		} else {
			callback.callbackExcute_failed("-1", "push service not initialized");
		}
	}

	/** The push switch ("1" on, "0" off) a device is registered with, or null while it is not registered. */
	public synchronized String getSwitchState(String gid) {
		BeanCollections.DeviceBean device = devices.get(gid);
		return device == null ? null : device.switch_state;
	}

	/**
	 * Pushes an alarm of device gid to the app's receiver as a notification, only while the device
	 * is registered with its switch on ("1"); returns whether it was pushed.
	 */
	public boolean deliverAlarm(Context context, String gid, AlarmMessage message) {
		synchronized (this) {
			BeanCollections.DeviceBean device = devices.get(gid);
			if (deviceId == null || device == null || !"1".equals(device.switch_state)) {
				return false;
			}
		}
		LTAliMessageReceiver.deliver(context, LTAliMessageReceiver.EVENT_NOTIFICATION, message);
		return true;
	}

	private void log(String text) {
		if (debug) {
			Log.d(TAG, text);
		}
	}
}
