// Stand-in for EsptouchTask of the EspTouch smart-config library as copied into the app (package esptouch),
// which no registry serves: instead of broadcasting the Wi-Fi settings, it waits (up to TIMEOUT_MS, or until
// interrupt()) for a camera of glnk.client.StandInCamera whose settings hold "provision" = "esptouch" (or "any"); that camera
// joins the Wi-Fi (see voice.StandInAir.joinWifi) and the result carries its gid as the BSSID.
package esptouch;

import android.content.Context;

import glnk.client.StandInCamera;
import voice.StandInAir;

public class EsptouchTask implements IEsptouchTask {

	public static long TIMEOUT_MS = 60000;
	private static final long POLL_MS = 100;

	private final String ssid;
	private final String password;
	private volatile boolean interrupted;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
		this.ssid = apSsid;
		this.password = apPassword;
	}

	@Override
	public IEsptouchResult executeForResult() {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			for (StandInCamera camera : StandInCamera.all()) {
				String provision = camera.settings.get("provision");
				if ("esptouch".equals(provision) || "any".equals(provision)) {
					StandInAir.joinWifi(camera, ssid, password);
					return new Result(true, camera.gid);
				}
			}
			if (interrupted || System.currentTimeMillis() >= end) {
				return new Result(false, null);
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return new Result(false, null);
			}
		}
	}

	@Override
	public void interrupt() {
		interrupted = true;
	}

	private static class Result implements IEsptouchResult {
		private final boolean suc;
		private final String bssid;

		Result(boolean suc, String bssid) {
			this.suc = suc;
			this.bssid = bssid;
		}

		@Override
		public boolean isSuc() {
			return suc;
		}

		@Override
		public String getBssid() {
			return bssid;
		}
	}
}
