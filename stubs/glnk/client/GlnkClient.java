/*
 * Stand-in for the camera P2P SDK's (glnk.*) client, which no registry serves. Presence: after addGID(gid) the
 * client reports the camera's status from the StandInCamera registry (1 online, -2 offline or unknown) to the
 * status listener, on the main thread, and again whenever the registry changes that camera.
 */
package glnk.client;

import java.util.HashSet;
import java.util.Set;

public class GlnkClient {

	/** Receives the presence of the cameras added with addGID. */
	public interface OnDeviceStatusListener {
		void onChanged(String gid, int status);
	}

	private static final GlnkClient instance = new GlnkClient();
	private final Set<String> gids = new HashSet<String>();
	private volatile OnDeviceStatusListener statusListener;

	public static GlnkClient getInstance() {
		return instance;
	}

	public static boolean supported() {
		return true;
	}

	public static String getGlnkBuildDate() {
		return "stand-in";
	}

	public void setOnDeviceStatusListener(OnDeviceStatusListener listener) {
		statusListener = listener;
	}

	public int addGID(String gid) {
		if (gid == null)
			return -1;
		synchronized (gids) {
			gids.add(gid);
		}
		statusChanged(gid);
		return 0;
	}

	public int addVasId(int id) {
		return 0;
	}

	public int getStatus(String gid) {
		StandInCamera c = StandInCamera.get(gid);
		return c != null && c.online ? 1 : -2;
	}

	void statusChanged(final String gid) {
		synchronized (gids) {
			if (!gids.contains(gid))
				return;
		}
		StandInCamera.post(new Runnable() {
			public void run() {
				OnDeviceStatusListener l = statusListener;
				if (l != null)
					l.onChanged(gid, getStatus(gid));
			}
		}, 0);
	}
}
