/*
 * Stand-in for the camera P2P SDK's (glnk.*) channel, which no registry serves: a session with one camera of the
 * StandInCamera registry. start() connects (onConnecting, onConnected, then onAuthorized(1) when the user and
 * password match, onAuthorized(2) and onDisconnected(-20) when they don't, onDisconnected(-2) for an unknown or offline camera);
 * sendData() is answered by the camera through onIOCtrl; the record search and the replay cursor of a playback
 * session live here too. Callbacks are posted to the main thread and stop with stop()/release().
 */
package glnk.client;

import java.util.Calendar;
import java.util.List;

public class GlnkChannel {

	private final DataSourceListener2 listener;
	private String gid;
	private String user;
	private String pwd;
	private int channel;
	private int authMode = 1;
	/** Bumped by start/stop, so that callbacks of an older session are dropped. */
	private volatile int session;
	/** The camera once the session may send requests (authorised, or connected with auth mode 0). */
	private StandInCamera camera;

	private StandInReplay replay;

	public GlnkChannel(DataSourceListener2 listener) {
		this.listener = listener;
	}

	public void setMetaData(String gid, String user, String pwd, int channel, int streamType, int dataType) {
		this.gid = gid;
		this.user = user;
		this.pwd = pwd;
		this.channel = channel;
	}

	public void setMetaData(byte[] gid, byte[] user, byte[] pwd, int channel, int streamType, int dataType) {
		setMetaData(text(gid), text(user), text(pwd), channel, streamType, dataType);
	}

	private static String text(byte[] b) {
		if (b == null)
			return null;
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return new String(b, 0, n);
	}

	public void setAuthMode(int mode) {
		authMode = mode;
	}

	public void setModeChangeable(boolean changeable) {
	}

	public void setReconnectable(boolean reconnectable) {
	}

	public synchronized int start() {
		final int s = ++session;
		camera = null;
		replay = null;
		post(s, new Runnable() {
			public void run() {
				listener.onConnecting();
			}
		}, 0);
		post(s, new Runnable() {
			public void run() {
				connect(s);
			}
		}, 50);
		return 0;
	}

	private void connect(int s) {
		final StandInCamera c = StandInCamera.get(gid);
		if (c == null || !c.online) {
			listener.onDisconnected(-2);
			return;
		}
		if (authMode == 0) {
			opened(s, c);
			listener.onConnected(1, c.ip, 0);
			return;
		}
		listener.onConnected(1, c.ip, 0);
		if (c.user == null || !c.user.equals(user) || c.password == null || !c.password.equals(pwd)) {
			listener.onAuthorized(2);
			listener.onDisconnected(-20);
			return;
		}
		if (channel < 0 || channel >= c.channels) {
			listener.onAuthorized(9);
			return;
		}
		opened(s, c);
		listener.onAuthorized(1);
	}

	private synchronized void opened(int s, StandInCamera c) {
		if (s == session)
			camera = c;
	}

	/** The camera this session is open with, or null. */
	public synchronized StandInCamera camera() {
		return camera;
	}

	public int getChannel() {
		return channel;
	}

	public synchronized void stop() {
		session++;
		camera = null;
		replay = null;
	}

	public void release() {
		stop();
	}

	public int keepliveReq() {
		return camera() != null ? 0 : -1;
	}

	public int sendData(final int type, byte[] payload) {
		final StandInCamera c = camera();
		if (c == null)
			return -1;
		final byte[] data = payload == null ? new byte[0] : payload.clone();
		post(session, new Runnable() {
			public void run() {
				List<Object[]> answers = StandInRequests.answer(c, type, data);
				for (Object[] a : answers)
					listener.onIOCtrl((Integer) a[0], (byte[]) a[1]);
			}
		}, 100);
		return 0;
	}

	public int sendPTZCmd(int cmd, int arg) {
		StandInCamera c = camera();
		if (c == null)
			return -1;
		c.event("ptz " + cmd + " " + arg);
		return 0;
	}

	public int getPlayBackVersion() {
		final StandInCamera c = camera();
		if (c == null)
			return -1;
		post(session, new Runnable() {
			public void run() {
				listener.onDevRecVersion(c.playBackVersion, 0);
			}
		}, 50);
		return 0;
	}

	public int searchRemoteFile(int channelMask, int typeMask, int y1, int m1, int d1, int h1, int y2, int m2,
			int d2, int h2) {
		return search(channelMask, StandInCamera.time(y1, m1, d1, h1, 0, 0),
				StandInCamera.time(y2, m2, d2, h2, 59, 59), false);
	}

	public int searchRemoteFile2(int channelMask, int typeMask, int y1, int m1, int d1, int h1, int mi1, int s1,
			int y2, int m2, int d2, int h2, int mi2, int s2) {
		return search(channelMask, StandInCamera.time(y1, m1, d1, h1, mi1, s1),
				StandInCamera.time(y2, m2, d2, h2, mi2, s2), true);
	}

	private int search(int channelMask, long from, long to, final boolean byTime) {
		StandInCamera c = camera();
		if (c == null)
			return -1;
		final List<StandInCamera.Recording> found = StandInCamera.recordings(c.recordings, channelMask, from, to);
		int s = session;
		post(s, new Runnable() {
			public void run() {
				if (byTime)
					listener.onRemoteFileSearchResp2(0, found.size());
				else
					listener.onRemoteFileSearchResp(0, found.size());
			}
		}, 50);
		for (final StandInCamera.Recording r : found) {
			post(s, new Runnable() {
				public void run() {
					int[] a = fields(r.start);
					int[] b = fields(r.end);
					if (byTime)
						listener.onRemoteFileSearchItem2(r.type, a[0], a[1], a[2], a[3], a[4], a[5], 0, b[0], b[1],
								b[2], b[3], b[4], b[5], 0);
					else
						listener.onRemoteFileSearchItem(r.name, r.type, a[0], a[1], a[2], a[3], a[4], a[5], 0, b[0],
								b[1], b[2], b[3], b[4], b[5], 0);
				}
			}, 60);
		}
		return 0;
	}

	private static int[] fields(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
	}

	/** The replay cursor of this playback session (set up by GlnkDataSource.remoteFileRequest), or null. */
	public synchronized StandInReplay replay() {
		return replay;
	}

	public synchronized StandInReplay openReplay() {
		replay = camera == null ? null : new StandInReplay(camera.recordings, channel);
		return replay;
	}

	public int remoteFileCtrlRequest(int ctrl, int arg1, int arg2, int arg3) {
		StandInReplay r = replay();
		if (r == null || r.recording == null)
			return -1;
		if (ctrl == RecPlayCtrl.Play_Ctrl_SeekTo)
			r.seekPercent(arg1);
		return 0;
	}

	public int remoteFileCtrlRequest2(int ctrl, int arg1, int date, int time) {
		StandInReplay r = replay();
		if (r == null)
			return -1;
		if (ctrl == RecPlayCtrl.Play_Ctrl_SeekTo)
			r.seek(StandInCamera.time(date >> 16, (date >> 8) & 0xff, date & 0xff, time >> 16, (time >> 8) & 0xff,
					time & 0xff));
		return 0;
	}

	private void post(final int s, final Runnable r, long delay) {
		StandInCamera.post(new Runnable() {
			public void run() {
				if (s == session)
					r.run();
			}
		}, delay);
	}
}
