/*
 * Stand-in for the far end of the camera P2P SDK (glnk.*), which no registry serves: a process-wide registry of
 * cameras that the glnk.* stand-ins connect to. A test or the start command sets them up with add(...) and the
 * setters below; the channels, data sources, LAN search and cloud classes read and change them.
 * Every SDK callback is posted to the main looper through post().
 */
package glnk.client;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInCamera {

	/** A recording on the camera's SD card or in the cloud: times are ms since the epoch (local time zone). */
	public static class Recording {
		public final int channel;
		public final String name;
		public final int type;
		public final long start;
		public final long end;

		Recording(int channel, String name, int type, long start, long end) {
			this.channel = channel;
			this.name = name;
			this.type = type;
			this.start = start;
			this.end = end;
		}
	}

	private static final Map<String, StandInCamera> cameras = new LinkedHashMap<String, StandInCamera>();
	private static Handler handler;

	public final String gid;
	public String user;
	public String password;
	public int channels;
	/** Reachable through the P2P network; an offline camera never connects (onDisconnected(-2)). */
	public boolean online = true;
	/** Found by a LAN search, at this address. */
	public boolean onLan;
	public String ip = "127.0.0.1";
	/** Settings the requests read and write (time, image options, stream quality, Wi-Fi, bulb, ...). */
	public final Map<String, String> settings = new HashMap<String, String>();
	/** Answer to the capability request 1237, a JSON object. */
	public String capabilities = "{\"playbackByFileorTime\":1}";
	/** Version the camera answers to getPlayBackVersion(): 1 = recordings searched by time, 0 = by file. */
	public int playBackVersion = 1;
	public final List<Recording> recordings = new ArrayList<Recording>();
	public final List<Recording> cloudRecordings = new ArrayList<Recording>();
	/** Files the camera can send (alarm pictures), by the name the app asks for. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Files of this camera in the cloud (alarm pictures), by object key, e.g. "alarmpic/<gid>/<file>". */
	public final Map<String, byte[]> cloudFiles = new HashMap<String, byte[]>();
	/** SD cards: {id, capacity MB, free MB}. */
	public final List<int[]> storages = new ArrayList<int[]>();
	/** What the app did that the camera only takes note of (PTZ, talk, listen, unanswered requests). */
	public final List<String> events = new ArrayList<String>();

	StandInCamera(String gid, String user, String password, int channels) {
		this.gid = gid;
		this.user = user;
		this.password = password;
		this.channels = channels;
	}

	public static StandInCamera add(String gid, String user, String password, int channels) {
		StandInCamera camera = new StandInCamera(gid, user, password, channels);
		synchronized (cameras) {
			cameras.put(gid, camera);
		}
		GlnkClient.getInstance().statusChanged(gid);
		return camera;
	}

	public static StandInCamera get(String gid) {
		if (gid == null)
			return null;
		synchronized (cameras) {
			return cameras.get(gid);
		}
	}

	public static List<StandInCamera> all() {
		synchronized (cameras) {
			return new ArrayList<StandInCamera>(cameras.values());
		}
	}

	public static void clear() {
		synchronized (cameras) {
			cameras.clear();
		}
	}

	public void setOnline(boolean online) {
		this.online = online;
		GlnkClient.getInstance().statusChanged(gid);
	}

	public void setOnLan(boolean onLan, String ip) {
		this.onLan = onLan;
		this.ip = ip;
	}

	/** An SD-card recording; type is the record type the search reports. */
	public Recording addRecording(int channel, String name, int type, long start, long end) {
		Recording r = new Recording(channel, name, type, start, end);
		synchronized (recordings) {
			recordings.add(r);
		}
		return r;
	}

	/** A cloud recording, listed by GlnkAliOSSMgr under its name and played by AliOSSDataSource. */
	public Recording addCloudRecording(String name, long start, long end) {
		Recording r = new Recording(0, name, 0, start, end);
		synchronized (cloudRecordings) {
			cloudRecordings.add(r);
		}
		return r;
	}

	public synchronized void addStorage(int id, int capacityMb, int freeMb) {
		storages.add(new int[] { id, capacityMb, freeMb });
	}

	public synchronized void event(String what) {
		events.add(what);
	}

	static List<Recording> recordings(List<Recording> from, int channelMask, long start, long end) {
		List<Recording> found = new ArrayList<Recording>();
		synchronized (from) {
			for (Recording r : from) {
				if ((channelMask & (1 << r.channel)) != 0 && r.end > start && r.start <= end)
					found.add(r);
			}
		}
		return found;
	}

	public static long time(int y, int m, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, h, mi, s);
		return c.getTimeInMillis();
	}

	/** Posts a callback to the main looper, after the delay. */
	public static void post(Runnable r, long delayMs) {
		synchronized (cameras) {
			if (handler == null || handler.getLooper() != Looper.getMainLooper())
				handler = new Handler(Looper.getMainLooper());
		}
		handler.postDelayed(r, delayMs);
	}
}
