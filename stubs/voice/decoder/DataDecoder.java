// Stand-in for DataDecoder of the sound-wave provisioning SDK (voice.decoder), which no registry serves:
// reads the hex text a VoiceRecognizer reports (as its ASCII bytes): two hex digits of info type, then the
// payload in hex.
package voice.decoder;

import java.nio.charset.Charset;

import voice.StandInAir;

public class DataDecoder {

	/** The info type, or -1 when the data is no hex text. */
	public static int decodeInfoType(byte[] data) {
		byte[] raw = StandInAir.unhex(new String(data, Charset.forName("US-ASCII")));
		return raw == null || raw.length < 1 ? -1 : raw[0] & 0xff;
	}

	/** The payload as text (UTF-8), or null when nothing was recognised. */
	public static String decodeString(int result, byte[] data) {
		if (result != 0) {
			return null;
		}
		byte[] raw = StandInAir.unhex(new String(data, Charset.forName("US-ASCII")));
		if (raw == null || raw.length < 1) {
			return null;
		}
		return new String(raw, 1, raw.length - 1, Charset.forName("UTF-8"));
	}
}
