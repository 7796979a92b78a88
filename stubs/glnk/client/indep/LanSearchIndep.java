/*
 * Stand-in for the camera P2P SDK's (glnk.*) LAN search, which no registry serves: each start() reports the
 * StandInCamera registry's cameras marked as on the LAN by onSearched2(gid, ip), then onSearchFinish() once,
 * on the main thread. stop() drops what a search has not reported yet.
 */
package glnk.client.indep;

import android.content.Context;

import glnk.client.OnLanSearchListener;
import glnk.client.StandInCamera;

public class LanSearchIndep {

	private final OnLanSearchListener listener;
	private volatile int search;

	public LanSearchIndep(Context context, OnLanSearchListener listener) {
		this.listener = listener;
	}

	public void start() {
		final int s = ++search;
		StandInCamera.post(new Runnable() {
			public void run() {
				for (StandInCamera c : StandInCamera.all()) {
					if (s != search)
						return;
					if (c.onLan)
						listener.onSearched2(c.gid, c.ip);
				}
				if (s == search)
					listener.onSearchFinish();
			}
		}, 500);
	}

	public void stop() {
		search++;
	}

	public void release() {
		stop();
	}
}
