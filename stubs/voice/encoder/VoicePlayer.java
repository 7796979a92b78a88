// Stand-in for VoicePlayer of the sound-wave provisioning SDK (voice.encoder), which no registry serves:
// "plays" a hex text as tones to the stand-in cameras through voice.StandInAir, taking about as long as the
// tones would (20 ms a digit, then the pause between plays).
package voice.encoder;

import voice.StandInAir;

public class VoicePlayer {

	private static final long DIGIT_MS = 20;

	private int[] freqs = new int[0];

	public VoicePlayer() {
	}

	public void setFreqs(int[] freqs) {
		this.freqs = freqs.clone();
	}

	/** Plays the text playCount times with muteInterval ms between; returns when done. */
	public void play(String text, int playCount, int muteInterval) {
		for (int i = 0; i < playCount; i++) {
			try {
				Thread.sleep(text.length() * DIGIT_MS + (i > 0 ? muteInterval : 0));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			StandInAir.play(freqs, text);
		}
	}
}
