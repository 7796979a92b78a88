/*
 * Stand-in for the camera P2P SDK's (glnk.*) cloud-recording data source, which no registry serves: plays one
 * day of a StandInCamera's cloud recordings from the time seekTo gives, and calls onEnds at the end of each
 * recording. Positions are ms since midnight of the frame shown.
 */
package glnk.media;

import java.util.Calendar;

import glnk.client.StandInCamera;
import glnk.client.StandInReplay;

public class AliOSSDataSource extends GlnkDataSource {

	public interface AliOSSDataSourceListener {
		void onEnds(AliOSSDataSource source, int reason);
	}

	private AliOSSDataSourceListener ossListener;
	private String day;
	private int seconds;
	private StandInReplay replay;

	public AliOSSDataSource() {
		super(null);
	}

	public void setPlayDate(String yyyyMMdd) {
		day = yyyyMMdd;
	}

	public void setMetaData(String companyId, String gid, String reserved) {
		this.gid = gid;
	}

	public void setAliOSSDataSourceListener(AliOSSDataSourceListener listener) {
		ossListener = listener;
	}

	/** Before the start: where to start; while playing: jump there. */
	public synchronized void seekTo(int hour, int minute, int second) {
		seconds = (hour * 60 + minute) * 60 + second;
		if (replay != null)
			replay.seek(start());
	}

	private long start() {
		Calendar c = Calendar.getInstance();
		c.clear();
		try {
			c.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(4, 6)) - 1,
					Integer.parseInt(day.substring(6, 8)));
		} catch (RuntimeException e) {
			return 0;
		}
		return c.getTimeInMillis() + seconds * 1000L;
	}

	@Override
	synchronized void connect() {
		StandInCamera c = StandInCamera.get(gid);
		replay = null;
		if (c != null) {
			replay = new StandInReplay(c.cloudRecordings, 0);
			replay.seek(start());
		}
	}

	@Override
	StandInCamera camera() {
		return replay == null ? null : StandInCamera.get(gid);
	}

	@Override
	synchronized StandInReplay replay() {
		return replay;
	}

	@Override
	void ended(StandInReplay r) {
		r.recording = null;
		if (ossListener != null)
			ossListener.onEnds(this, 0);
	}

	@Override
	void halt() {
		super.halt();
		synchronized (this) {
			replay = null;
		}
	}
}
