package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: state, scan, the network it is on, and joining a network (for a camera's
 * hotspot or back to the router). Encryption types: 1 open, 2 WEP, 3 WPA.
 */
public class WifiAdmin {
	private final Context context;
	private final WifiManager wifiManager;

	public WifiAdmin(Context context) {
		this.context = context.getApplicationContext();
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/** The last scan's networks; never null. */
	public List<ScanResult> getWifiList() {
		List<ScanResult> list = wifiManager.getScanResults();
		return list == null ? new ArrayList<ScanResult>() : list;
	}

	/** The saved networks; never null. */
	public List<WifiConfiguration> getConfiguration() {
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		return list == null ? new ArrayList<WifiConfiguration>() : list;
	}

	/** The SSID of the network the phone is on as the system gives it, in quotes; "" when on none. */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		return ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) ? "" : ssid;
	}

	/** The SSID of the network the phone is on, without quotes; "" when on none. */
	public String getCurrentSSID(Context context) {
		String ssid = getSSID();
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The encryption of a network of the last scan: 1 open, 2 WEP, 3 WPA, 0 not found. */
	public int isEncryt(String ssid) {
		for (ScanResult r : getWifiList()) {
			if (r.SSID != null && r.SSID.equals(ssid)) {
				String cap = r.capabilities == null ? "" : r.capabilities.toUpperCase();
				return cap.contains("WPA") ? 3 : cap.contains("WEP") ? 2 : 1;
			}
		}
		return 0;
	}

	/** Joins a saved or new network and waits until the phone is on it (at most 20 s). Blocks. */
	public boolean addNetwork(WifiConfiguration config) {
		int id = config.networkId >= 0 ? config.networkId : wifiManager.addNetwork(config);
		if (id < 0 || !wifiManager.enableNetwork(id, true)) {
			return false;
		}
		wifiManager.reconnect();
		String ssid = config.SSID;
		for (int i = 0; i < 40; i++) {
			if (ssid != null && ssid.equals(getSSID())) {
				context.sendBroadcast(new Intent(BroadCastAction.connectedWifiAction));
				return true;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Joins the network with this password and encryption type (1 open, 2 WEP, 3 WPA). Blocks. */
	public boolean Connect(String ssid, String pwd, int type) {
		openWifi();
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == 3) {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return addNetwork(config);
	}
}
