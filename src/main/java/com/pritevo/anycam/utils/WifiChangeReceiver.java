package com.pritevo.anycam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Passes the system's Wi-Fi changes on to the app's screens under the names of
 * {@link BroadCastAction}: joined or left a network, Wi-Fi switched on or off. The application
 * registers it once.
 */
public class WifiChangeReceiver extends BroadcastReceiver {

	public static IntentFilter filter() {
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = null;
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				action = info.isConnected() ? BroadCastAction.connectedWifiAction : BroadCastAction.disconnectedWifiAction;
			}
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			if (state == WifiManager.WIFI_STATE_ENABLED) {
				action = BroadCastAction.opentWifiAction;
			} else if (state == WifiManager.WIFI_STATE_DISABLED) {
				action = BroadCastAction.closeWifiAction;
			}
		}
		if (action != null) {
			context.sendBroadcast(new Intent(action));
		}
	}
}
