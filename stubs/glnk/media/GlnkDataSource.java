/*
 * Stand-in for the camera P2P SDK's (glnk.*) data source, which no registry serves: the video session with a
 * StandInCamera. Its channel connects when a GlnkPlayer starts it; once authorised it makes a frame every 200 ms
 * (a plain bitmap with the camera id and the frame's time): live, or with stream mode 2 from the recording that
 * remoteFileRequest/remoteFileRequest2 opened. It also records the frames to a file that LocalFilePlay reads back.
 * Listener callbacks come on the main thread.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.StandInCamera;
import glnk.client.StandInReplay;

public class GlnkDataSource {

	static final int FRAME_MS = 200;
	private static final String FILE_MAGIC = "glnk-stand-in-recording";

	GlnkDataSourceListener listener;
	private final GlnkChannel channel;
	String gid;
	private int streamMode;
	/** Bumped when the stream starts or stops, so that frames of an older stream are dropped. */
	private volatile int run;
	private GlnkPlayer player;
	private boolean paused;
	private int frameBytes;
	private int ticks;
	private DataOutputStream record;
	private long recordStart;
	private boolean talking;
	private boolean tracking;
	/** Frames of a local file being played: times from its start and texts. */
	private List<Long> localTimes;
	private List<String> localTexts;
	private int localIndex;

	public GlnkDataSource(GlnkClient client) {
		channel = new GlnkChannel(new Relay());
	}

	public void setMetaData(String gid, String user, String pwd, int channel, int streamMode, int dataType) {
		this.gid = gid;
		this.streamMode = streamMode;
		this.channel.setMetaData(gid, user, pwd, channel, streamMode, dataType);
	}

	/** Connects by address: the camera of the registry at that address. */
	public void setMetaData2(String ip, int port, String user, String pwd, int channel, int streamMode,
			int dataType) {
		String id = ip;
		for (StandInCamera c : StandInCamera.all()) {
			if (c.ip != null && c.ip.equals(ip))
				id = c.gid;
		}
		setMetaData(id, user, pwd, channel, streamMode, dataType);
	}

	public GlnkChannel getGlnkChannel() {
		return channel;
	}

	public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
		this.listener = listener;
	}

	/** The camera's channel count once authorised, else null. */
	public HashMap<String, Object> getDeviceInfo() {
		StandInCamera c = channel.camera();
		if (c == null)
			return null;
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("channelNum", Integer.valueOf(c.channels));
		return info;
	}

	public int remoteFileRequest(String fileName) {
		StandInReplay r = channel.openReplay();
		if (r == null || !r.open(fileName))
			return -1;
		opened();
		return 0;
	}

	public int remoteFileRequest2(int y, int m, int d, int h, int mi, int s) {
		StandInReplay r = channel.openReplay();
		if (r == null)
			return -1;
		r.seek(StandInCamera.time(y, m, d, h, mi, s));
		opened();
		return 0;
	}

	private void opened() {
		final int r = run;
		StandInCamera.post(new Runnable() {
			public void run() {
				if (r == run && listener != null)
					listener.onRemoteFileResp(0, 0, 0);
			}
		}, 50);
	}

	public boolean isRecordingVideo() {
		return record != null;
	}

	/** Records the frames to the file until stopRecordVideo(); 0 when started. */
	public synchronized int startRecordVideo(int type, String path) {
		if (record != null || camera() == null)
			return -1;
		try {
			record = new DataOutputStream(new FileOutputStream(path));
			record.writeUTF(FILE_MAGIC);
			recordStart = -1;
			return 0;
		} catch (IOException e) {
			record = null;
			return -1;
		}
	}

	public synchronized void stopRecordVideo() {
		if (record == null)
			return;
		try {
			record.close();
		} catch (IOException e) {
		}
		record = null;
	}

	public boolean isTalking() {
		return talking;
	}

	/** Asks the camera to take the phone's voice; 0 when sent, answered by onTalkingResp(1). */
	public int startTalking() {
		StandInCamera c = camera();
		if (c == null)
			return -1;
		talking = true;
		c.event("talk start");
		final int r = run;
		StandInCamera.post(new Runnable() {
			public void run() {
				if (r == run && talking && listener != null)
					listener.onTalkingResp(1);
			}
		}, 300);
		return 0;
	}

	public void stopTalking() {
		StandInCamera c = camera();
		if (talking && c != null)
			c.event("talk stop");
		talking = false;
	}

	public boolean isTracking() {
		return tracking;
	}

	/** Plays the camera's sound; 0 when started. */
	public int startTracking() {
		StandInCamera c = camera();
		if (c == null)
			return -1;
		tracking = true;
		c.event("listen start");
		return 0;
	}

	public void stopTracking() {
		StandInCamera c = camera();
		if (tracking && c != null)
			c.event("listen stop");
		tracking = false;
	}

	public void stop() {
		halt();
	}

	public void release() {
		halt();
	}

	/** The camera the stream comes from, once it may be watched. */
	StandInCamera camera() {
		return channel.camera();
	}

	StandInReplay replay() {
		return streamMode == 2 ? channel.replay() : null;
	}

	/**
	 * The recording played ended: by file the app is told at once; by time the camera plays on from the start of
	 * the next recording, and after the last one stops without a word.
	 */
	void ended(StandInReplay r) {
		StandInCamera.Recording next = r.next();
		if (!r.byName && next != null) {
			r.seek(next.start);
			return;
		}
		boolean byName = r.byName;
		r.recording = null;
		if (byName && listener != null)
			listener.onRemoteFileEOF();
	}

	void connect() {
		channel.start();
	}

	void play(GlnkPlayer p) {
		player = p;
		paused = false;
		final int r = ++run;
		connect();
		schedule(r);
	}

	void halt() {
		run++;
		player = null;
		channel.stop();
		talking = false;
		tracking = false;
		stopRecordVideo();
	}

	void pause(boolean pause) {
		paused = pause;
	}

	long position() {
		if (localTimes != null)
			return localIndex < localTimes.size() ? localTimes.get(localIndex) : 0;
		StandInReplay r = replay();
		return r == null ? 0 : r.position();
	}

	private void schedule(final int r) {
		StandInCamera.post(new Runnable() {
			public void run() {
				if (r != run)
					return;
				tick();
				if (r == run)
					schedule(r);
			}
		}, FRAME_MS);
	}

	private void tick() {
		if (!paused) {
			if (localTimes != null)
				localFrame();
			else
				frame();
		}
		if (++ticks % (1000 / FRAME_MS) == 0 && listener != null && camera() != null) {
			listener.onDataRate(frameBytes);
			frameBytes = 0;
		}
	}

	private void frame() {
		StandInCamera c = camera();
		if (c == null)
			return;
		long at = System.currentTimeMillis();
		int color = Color.rgb(20, 40, 90);
		StandInReplay r = replay();
		if (r != null || streamMode == 2) {
			if (r == null || r.recording == null)
				return;
			at = r.at;
			color = Color.rgb(20, 80, 40);
		}
		String text = c.gid + " " + (channel.getChannel() + 1) + " "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at));
		show(text, color);
		write(text);
		if (r != null && r.advance(FRAME_MS))
			ended(r);
	}

	private synchronized void write(String text) {
		if (record == null)
			return;
		long now = System.currentTimeMillis();
		if (recordStart < 0)
			recordStart = now;
		try {
			record.writeLong(now - recordStart);
			record.writeUTF(text);
		} catch (IOException e) {
			stopRecordVideo();
		}
	}

	private void show(String text, int color) {
		GlnkPlayer p = player;
		if (p == null || p.renderer == null)
			return;
		Bitmap b = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(color);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(16);
		canvas.drawText(text, 10, 90, paint);
		frameBytes += b.getByteCount() / 20;
		p.renderer.render(b);
	}

	/** Plays a file that startRecordVideo wrote: onLocalFileOpenResp(0, duration), stamps, then onLocalFileEOF. */
	void playLocal(GlnkPlayer p, String path) {
		List<Long> times = new ArrayList<Long>();
		List<String> texts = new ArrayList<String>();
		int result = 0;
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(path));
			if (!FILE_MAGIC.equals(in.readUTF()))
				result = -1;
			while (result == 0 && in.available() > 0) {
				times.add(in.readLong());
				texts.add(in.readUTF());
			}
		} catch (IOException e) {
			result = times.isEmpty() ? -1 : 0;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		halt();
		player = p;
		paused = false;
		final int r = ++run;
		final int res = result;
		final int duration = times.isEmpty() ? 0 : (int) (times.get(times.size() - 1) + FRAME_MS);
		if (result == 0) {
			localTimes = times;
			localTexts = texts;
			localIndex = 0;
		}
		StandInCamera.post(new Runnable() {
			public void run() {
				if (r == run && listener != null)
					listener.onLocalFileOpenResp(res, duration);
			}
		}, 50);
		if (result == 0)
			schedule(r);
	}

	void stopLocal() {
		halt();
		localTimes = null;
		localTexts = null;
	}

	void seekLocal(int ms) {
		if (localTimes == null)
			return;
		int i = 0;
		while (i < localTimes.size() && localTimes.get(i) < ms)
			i++;
		localIndex = i;
	}

	private void localFrame() {
		if (localIndex >= localTimes.size()) {
			run++;
			if (listener != null)
				listener.onLocalFileEOF();
			return;
		}
		show(localTexts.get(localIndex), Color.rgb(70, 70, 70));
		if (listener != null)
			listener.onLocalFilePlayingStamp(localTimes.get(localIndex).intValue());
		localIndex++;
	}

	/** Hands the channel's callbacks on to the data source listener. */
	private class Relay extends DataSourceListener2 {
		@Override
		public void onConnecting() {
			if (listener != null)
				listener.onConnecting();
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			if (listener != null)
				listener.onConnected(mode, ip, port);
		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {
			if (listener != null)
				listener.onModeChanged(mode, ip, port);
		}

		@Override
		public void onReConnecting() {
			if (listener != null)
				listener.onReConnecting();
		}

		@Override
		public void onDisconnected(int errcode) {
			if (listener != null)
				listener.onDisconnected(errcode);
		}

		@Override
		public void onAuthorized(int result) {
			if (listener != null)
				listener.onAuthorized(result);
		}

		@Override
		public void onPermision(int permission) {
			if (listener != null)
				listener.onPermision(permission);
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			if (listener != null)
				listener.onIOCtrl(type, data);
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			if (listener != null)
				listener.onIOCtrlByManu(data);
		}
	}
}
