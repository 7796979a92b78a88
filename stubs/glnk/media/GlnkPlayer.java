/*
 * Stand-in for the camera P2P SDK's (glnk.*) player, which no registry serves: starts its data source, whose
 * frames go to the renderer set with setDisplay; player type 1 plays a local file the data source recorded.
 */
package glnk.media;

public class GlnkPlayer {

	private GlnkDataSource source;
	VideoRenderer renderer;
	private boolean playing;

	public void prepare() {
	}

	public void setPlayerType(int type) {
	}

	public void setDataSource(GlnkDataSource source) {
		this.source = source;
	}

	public GlnkDataSource getDataSource() {
		return source;
	}

	public void setDisplay(VideoRenderer renderer) {
		this.renderer = renderer;
	}

	public void start() {
		if (source == null || playing)
			return;
		playing = true;
		source.play(this);
	}

	public void stop() {
		if (source != null && playing)
			source.halt();
		playing = false;
	}

	public void release() {
		stop();
	}

	public boolean isPlaying() {
		return playing;
	}

	public void pause() {
		if (source != null)
			source.pause(true);
	}

	public void resume() {
		if (source != null)
			source.pause(false);
	}

	public void setSpeakerMute(boolean mute) {
	}

	/** While a talk session is open, the camera notes when the phone's voice starts and stops reaching it. */
	public void setMicrophoneMute(boolean mute) {
		if (source != null)
			source.microphone(!mute);
	}

	/** ms from the file start (by file), or since midnight (by time, cloud), of the frame shown. */
	public long getCurrentPosition() {
		return source == null ? 0 : source.position();
	}

	public void seekTo(int ms) {
		if (source != null)
			source.seekLocal(ms);
	}

	public void LocalFilePlay(String path) {
		if (source == null)
			return;
		playing = true;
		source.playLocal(this, path);
	}

	public void LocalFileStop() {
		if (source != null)
			source.stopLocal();
		playing = false;
	}
}
