// Stand-in for EspWifiAdminSimple of the EspTouch demo as copied into the app (package esptouch.demo_activity),
// which no registry serves: the BSSID of the Wi-Fi network the phone is on.
package esptouch.demo_activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {

	private final Context context;

	public EspWifiAdminSimple(Context context) {
		this.context = context;
	}

	/** The BSSID of the connected Wi-Fi, or null when the phone is not on Wi-Fi. */
	public String getWifiConnectedBssid() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi == null || !wifi.isConnected()) {
			return null;
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}
}
