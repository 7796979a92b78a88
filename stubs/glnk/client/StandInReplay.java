/*
 * Stand-in for the camera P2P SDK's (glnk.*) playback of recordings, which no registry serves: a cursor over a
 * StandInCamera's recordings (SD card or cloud) on one channel, moved on by the frames the data source makes.
 */
package glnk.client;

import java.util.Calendar;
import java.util.List;

public class StandInReplay {

	private final List<StandInCamera.Recording> from;
	private final int channel;
	/** The recording being played, or null (none asked for, or none left). */
	public StandInCamera.Recording recording;
	/** The time of the current frame, ms since the epoch. */
	public long at;
	/** Opened by file name (positions from the file start) rather than by time (positions from midnight). */
	public boolean byName;

	public StandInReplay(List<StandInCamera.Recording> from, int channel) {
		this.from = from;
		this.channel = channel;
	}

	public synchronized boolean open(String name) {
		synchronized (from) {
			for (StandInCamera.Recording r : from) {
				if (r.name.equals(name) && r.channel == channel) {
					recording = r;
					at = r.start;
					byName = true;
					return true;
				}
			}
		}
		return false;
	}

	/** Plays from the time on, or from the next recording when the time falls in a gap. */
	public synchronized void seek(long time) {
		recording = at(time);
		at = recording == null ? time : Math.max(time, recording.start);
	}

	public synchronized void seekPercent(int percent) {
		if (recording != null)
			at = recording.start + (recording.end - recording.start) * Math.max(0, Math.min(100, percent)) / 100;
	}

	/** Moves on by the time; true when that passed the end of the recording. */
	public synchronized boolean advance(long ms) {
		if (recording == null)
			return false;
		at += ms;
		return at >= recording.end;
	}

	/** The recording after the current one, or null. */
	public synchronized StandInCamera.Recording next() {
		return recording == null ? null : at(recording.end);
	}

	/** By file: ms from the file start; by time: ms since midnight of the current frame. */
	public synchronized long position() {
		if (byName)
			return recording == null ? 0 : at - recording.start;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(at);
		return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000
				+ c.get(Calendar.MILLISECOND);
	}

	private StandInCamera.Recording at(long time) {
		StandInCamera.Recording next = null;
		synchronized (from) {
			for (StandInCamera.Recording r : from) {
				if (r.channel != channel)
					continue;
				if (r.start <= time && time < r.end)
					return r;
				if (r.start >= time && (next == null || r.start < next.start))
					next = r;
			}
		}
		return next;
	}
}
