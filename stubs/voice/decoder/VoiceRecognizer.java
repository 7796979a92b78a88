// Stand-in for VoiceRecognizer of the sound-wave provisioning SDK (voice.decoder), which no registry serves:
// between start() and stop() it hears, through voice.StandInAir, what the stand-in cameras answer on its
// frequencies, and tells its listener. stop() is safe at any time.
package voice.decoder;

import voice.StandInAir;

public class VoiceRecognizer {

	private int[] freqs = new int[0];
	private VoiceRecognizerListener listener;
	private float soundCounter;

	public VoiceRecognizer(int sampleRate) {
	}

	public void setFreqs(int[] freqs) {
		this.freqs = freqs.clone();
	}

	public int[] freqs() {
		return freqs;
	}

	public void setListener(VoiceRecognizerListener listener) {
		this.listener = listener;
	}

	public void start() {
		StandInAir.listen(this);
	}

	public void stop() {
		StandInAir.stopListening(this);
	}

	/** A sound heard: its data as hex text. */
	public void hear(String hex) {
		VoiceRecognizerListener l = listener;
		if (l == null) {
			return;
		}
		float counter;
		synchronized (this) {
			counter = ++soundCounter;
		}
		l.onRecognizeStart(counter);
		l.onRecognizeEnd(counter, 0, hex);
	}
}
