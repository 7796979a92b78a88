// Part of the stand-in for the sound-wave provisioning SDK (voice.encoder / voice.decoder), which no registry
// serves: the "air" between the phone and the stand-in cameras of glnk.client.StandInCamera. What a
// VoicePlayer plays is heard by every camera whose settings hold "provision" = "sound" (or "any"): it decodes
// the Wi-Fi name and password (info type 0x1, see MyDataEncoder), joins that Wi-Fi (settings "wifi.ssid" and
// "wifi.password", on the LAN and online, "provision" removed) and a second later answers its gid by sound
// (info type 0x3) to every VoiceRecognizer that listens on the same frequencies. Data travels as the SDK's
// hex text: two hex digits of info type, then the payload's bytes in hex.
package voice;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import glnk.client.StandInCamera;
import voice.decoder.VoiceRecognizer;

public final class StandInAir {

	public static final int INFO_WIFI = 0x1;
	public static final int INFO_STRING = 0x3;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final long ANSWER_MS = 1000;

	private static final List<VoiceRecognizer> listening = new ArrayList<VoiceRecognizer>();

	private StandInAir() {
	}

	public static void listen(VoiceRecognizer recognizer) {
		synchronized (listening) {
			if (!listening.contains(recognizer)) {
				listening.add(recognizer);
			}
		}
	}

	public static void stopListening(VoiceRecognizer recognizer) {
		synchronized (listening) {
			listening.remove(recognizer);
		}
	}

	/** Nothing listens any more, as in a new process. */
	public static void clear() {
		synchronized (listening) {
			listening.clear();
		}
	}

	/** The phone plays this hex text on these frequencies. */
	public static void play(final int[] freqs, String hex) {
		byte[] data = unhex(hex);
		if (data == null || data.length < 1 || (data[0] & 0xff) != INFO_WIFI) {
			return;
		}
		String[] wifi = wifi(data);
		if (wifi == null) {
			return;
		}
		for (final StandInCamera camera : StandInCamera.all()) {
			String provision = camera.settings.get("provision");
			if (!"sound".equals(provision) && !"any".equals(provision)) {
				continue;
			}
			joinWifi(camera, wifi[0], wifi[1]);
			final String answer = hex(INFO_STRING, camera.gid.getBytes(UTF8));
			StandInCamera.post(new Runnable() {
				@Override
				public void run() {
					answer(freqs, answer);
				}
			}, ANSWER_MS);
		}
	}

	/** A camera put on a Wi-Fi by the phone: it keeps the network and shows up on the LAN and on line. */
	public static void joinWifi(StandInCamera camera, String ssid, String password) {
		camera.settings.put("wifi.ssid", ssid);
		camera.settings.put("wifi.password", password);
		camera.settings.remove("provision");
		camera.setOnLan(true, camera.ip);
		camera.setOnline(true);
	}

	/** A camera answers by sound: every recognizer listening on the same frequencies hears it. */
	public static void answer(int[] freqs, String hex) {
		List<VoiceRecognizer> now;
		synchronized (listening) {
			now = new ArrayList<VoiceRecognizer>(listening);
		}
		for (VoiceRecognizer recognizer : now) {
			if (Arrays.equals(freqs, recognizer.freqs())) {
				recognizer.hear(hex);
			}
		}
	}

	/** {ssid, password} from a Wi-Fi payload: type, ssid length, ssid, password length, password. */
	private static String[] wifi(byte[] data) {
		int at = 1;
		if (data.length < at + 1) {
			return null;
		}
		int n = data[at++] & 0xff;
		if (data.length < at + n + 1) {
			return null;
		}
		String ssid = new String(data, at, n, UTF8);
		at += n;
		int m = data[at++] & 0xff;
		if (data.length < at + m) {
			return null;
		}
		return new String[] { ssid, new String(data, at, m, UTF8) };
	}

	public static String hex(int type, byte[] payload) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%02X", type & 0xff));
		for (byte b : payload) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** The bytes of a hex text (ASCII digits), or null when it is no hex. */
	public static byte[] unhex(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) (hi << 4 | lo);
		}
		return out;
	}
}
