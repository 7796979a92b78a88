// Stand-in for VoiceRecognizerListener of the sound-wave provisioning SDK (voice.decoder), which no registry
// serves: what a VoiceRecognizer tells about a sound it heard (result 0 = recognised, with the data as hex).
package voice.decoder;

public interface VoiceRecognizerListener {

	void onRecognizeStart(float soundCounter);

	void onRecognizeEnd(float soundCounter, int result, String hexData);
}
