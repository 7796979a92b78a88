/*
 * Stand-in for the camera behind the camera P2P SDK (glnk.*), which no registry serves: answers the requests an
 * app sends with GlnkChannel.sendData(type, payload) from the StandInCamera's state (its settings map, password,
 * SD cards and files), as a list of {type, payload} replies. Payloads are little-endian packed records; the
 * image options and the switches (motion detection, planned recording) travel as JSON under the protocol's
 * RC4+Base64 text encoding keyed "GLOPT"+gid.
 * A request it does not know is only noted in the camera's events.
 */
package glnk.client;

import com.pritevo.anycam.utils.RC4_Base64_encode_decode;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

class StandInRequests {

	private static final String IMAGE_DEFAULT = "{\"Color\":50,\"Contrast\":50,\"HorizontalRotation\":false,"
			+ "\"Infrared\":\"auto\",\"Lightness\":50,\"Saturation\":50,\"SceneMode\":\"auto\","
			+ "\"VerticalRotation\":false}";
	private static final int CHUNK = 4096;

	static List<Object[]> answer(StandInCamera c, int type, byte[] data) {
		List<Object[]> out = new ArrayList<Object[]>();
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		synchronized (c) {
			switch (type) {
			case 1237: // capabilities
				reply(out, 1238, c.capabilities.getBytes());
				break;
			case 1007: // time sync: sec, usec, zone, dst, istwelve
				if (data.length >= 20) {
					c.settings.put("time.sec", "" + in.getInt(0));
					c.settings.put("time.zone", "" + in.getInt(8));
					c.settings.put("time.dst", "" + in.getInt(12));
					c.settings.put("time.istwelve", "" + in.getInt(16));
				}
				reply(out, 1008, ints(data.length >= 20 ? 1 : 0));
				break;
			case 465: // reboot
				c.event("reboot");
				reply(out, 466, ints(1));
				break;
			case 1038: // read image options
				image(c, out, data, false);
				break;
			case 1036: // write image options
				image(c, out, data, true);
				break;
			case 1040: // read a switch: motion detection (1040) or planned recording (1044)
			case 1044:
			case 1042: // write it
			case 1046:
				option(c, out, data, type);
				break;
			case 449: { // login password: name[32] oldpwd[16] newpwd[16]
				boolean ok = data.length >= 64 && text(data, 0, 32).equals(c.user)
						&& text(data, 32, 16).equals(c.password);
				if (ok)
					c.password = text(data, 48, 16);
				reply(out, 450, ints(ok ? 1 : 0));
				break;
			}
			case 477: { // unlock password: oldpwd[32] newpwd[32]
				boolean ok = data.length >= 64 && text(data, 0, 32).equals(lockPassword(c));
				if (ok)
					c.settings.put("lock.password", text(data, 32, 32));
				reply(out, 478, ints(ok ? 1 : 0));
				break;
			}
			case 425: { // open the lock: deviceId, action, channel, delayTime, reserve, lockPwd[32]
				boolean ok = data.length >= 48 && text(data, 16, 32).equals(lockPassword(c));
				if (ok)
					c.event("unlock " + in.getInt(8) + " " + in.getShort(12));
				reply(out, 426, ints(ok ? 1 : 0));
				break;
			}
			case 1222: { // storage cards; "no card" is one entry with no capacity
				List<int[]> cards = new ArrayList<int[]>(c.storages);
				if (cards.isEmpty())
					cards.add(new int[3]);
				ByteBuffer b = buffer(4 + 12 * cards.size()).putInt(cards.size());
				for (int[] card : cards)
					b.putInt(card[0]).putInt(card[1]).putInt(card[2]);
				reply(out, 1223, b.array());
				break;
			}
			case 1224: { // format a storage card: StorageID; its recordings go
				int[] card = null;
				for (int[] s : c.storages) {
					if (data.length >= 4 && s[0] == in.getInt(0))
						card = s;
				}
				if (card != null) {
					card[2] = card[1];
					synchronized (c.recordings) {
						c.recordings.clear();
					}
				}
				reply(out, 1225, ints(card != null ? 1 : 0));
				break;
			}
			case 431: // stream quality: channel int16, reserve int16, mode int32
				if (data.length >= 8)
					c.settings.put("stream." + in.getShort(0), "" + in.getInt(4));
				reply(out, 432, ints(data.length >= 8 ? 1 : 0));
				break;
			case 1071: // audio and video of the stream on or off
				if (data.length >= 8) {
					c.settings.put("stream.audio", "" + in.getInt(0));
					c.settings.put("stream.video", "" + in.getInt(4));
				}
				reply(out, 1072, ints(data.length >= 8 ? 1 : 0));
				break;
			case 1247: // floodlight mode query
				reply(out, 1248, ints(number(c, "bulb.mode"), number(c, "bulb.key"), 0));
				break;
			case 1249: { // floodlight mode set: mode, key, reserve
				boolean ok = data.length >= 8 && in.getInt(0) >= 0 && in.getInt(0) <= 3 && in.getInt(4) >= 0
						&& in.getInt(4) <= 100;
				if (ok) {
					c.settings.put("bulb.mode", "" + in.getInt(0));
					c.settings.put("bulb.key", "" + in.getInt(4));
				}
				reply(out, 1250, ints(ok ? 1 : 0));
				break;
			}
			case 1063: { // remote-controlled switch: type, value
				boolean ok = data.length >= 8 && in.getInt(0) >= 1 && in.getInt(0) <= 3;
				if (ok)
					c.settings.put("switch." + in.getInt(0), "" + in.getInt(4));
				reply(out, 1064, ints(ok ? 1 : 0));
				break;
			}
			case 435: { // Wi-Fi: name[32] ssid[128] password[32]
				boolean ok = data.length >= 192 && text(data, 0, 32).equalsIgnoreCase(c.gid)
						&& text(data, 32, 128).length() > 0;
				if (ok) {
					c.settings.put("wifi.ssid", text(data, 32, 128));
					c.settings.put("wifi.password", text(data, 160, 32));
				}
				reply(out, 436, ints(ok ? 1 : 0));
				break;
			}
			case 338: { // file download: fileName[128]
				byte[] file = c.files.get(text(data, 0, Math.min(128, data.length)));
				reply(out, 339, ints(file != null ? 1 : 0, file != null ? file.length : 0));
				if (file == null)
					break;
				for (int i = 0; i < file.length; i += CHUNK) {
					byte[] part = new byte[Math.min(CHUNK, file.length - i)];
					System.arraycopy(file, i, part, 0, part.length);
					reply(out, 456, part);
				}
				reply(out, 471, ints(file.length));
				break;
			}
			case 1067: // 433 sensor learning: op (1 start, 0 stop), sensor type
				if (data.length >= 8 && in.getInt(0) == 1) {
					int learned = number(c, "433.learned") + 1;
					c.settings.put("433.learned", "" + learned);
					reply(out, 1068, String.format("%d%03d", in.getInt(4), learned).getBytes());
				}
				break;
			case 1016: { // 433 sensor list: the server's encoded sen_info answer, NUL-terminated; at most "433.max"
				int n = 0;
				while (n < data.length && data[n] != 0)
					n++;
				String list = new String(data, 0, n);
				int count = sensors(list);
				boolean ok = count >= 0 && (c.settings.get("433.max") == null || count <= number(c, "433.max"));
				if (ok)
					c.settings.put("433.list", list);
				reply(out, 1017, buffer(4).putShort((short) (ok ? 1 : 0)).array());
				break;
			}
			default:
				c.event("request " + type + " " + data.length);
			}
		}
		return out;
	}

	/** 1038 read / 1036 write of the image options, a JSON request under the protocol's text encoding. */
	private static void image(StandInCamera c, List<Object[]> out, byte[] data, boolean write) {
		RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();
		String key = "GLOPT" + c.gid;
		JSONObject answer = new JSONObject();
		try {
			String request = codec.decode3(new String(data).trim(), key);
			JSONObject json = request == null ? null : new JSONObject(request);
			boolean ok = json != null && json.optInt("Cmd") == (write ? 1036 : 1038);
			if (ok && write) {
				JSONObject options = new JSONObject(image(c));
				JSONObject set = json.optJSONObject("ImageSetOpt");
				ok = set != null;
				if (ok) {
					for (java.util.Iterator<String> i = set.keys(); i.hasNext();) {
						String name = i.next();
						options.put(name, set.get(name));
					}
					c.settings.put("image", options.toString());
				}
			}
			answer.put("ReSuc", ok);
			if (ok && !write)
				answer.put("ImageGetOpt", new JSONObject(image(c)));
		} catch (JSONException e) {
			c.event("request " + (write ? 1036 : 1038) + " " + e.getMessage());
		}
		reply(out, write ? 1037 : 1039, codec.encode3(answer.toString(), key).getBytes());
	}

	/** A camera switch kept in the settings under its name, read or written by a JSON request as the image options. */
	private static void option(StandInCamera c, List<Object[]> out, byte[] data, int type) {
		RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();
		String key = "GLOPT" + c.gid;
		String name = type < 1044 ? "MotionDetect" : "PlanRecord";
		JSONObject answer = new JSONObject();
		try {
			String request = codec.decode3(new String(data).trim(), key);
			JSONObject json = request == null ? null : new JSONObject(request);
			boolean write = type == 1042 || type == 1046;
			boolean ok = json != null && json.optInt("Cmd") == type && (!write || json.has(name));
			if (ok && write)
				c.settings.put(name, "" + json.getBoolean(name));
			answer.put("ReSuc", ok);
			if (ok && !write)
				answer.put(name, Boolean.parseBoolean(c.settings.get(name)));
		} catch (JSONException e) {
			c.event("request " + type + " " + e.getMessage());
		}
		reply(out, type + 1, codec.encode3(answer.toString(), key).getBytes());
	}

	/** The number of sensors in a sen_info answer, or -1 when it cannot be read. */
	private static int sensors(String answer) {
		try {
			String text = new RC4_Base64_encode_decode().decode(answer);
			JSONObject json = text == null ? null : new JSONObject(text);
			Object list = json == null ? null : json.opt("slist");
			return list == null ? -1 : new org.json.JSONArray(list.toString()).length();
		} catch (JSONException e) {
			return -1;
		}
	}

	private static String image(StandInCamera c) {
		String image = c.settings.get("image");
		return image != null ? image : IMAGE_DEFAULT;
	}

	private static String lockPassword(StandInCamera c) {
		String pwd = c.settings.get("lock.password");
		return pwd != null ? pwd : c.password;
	}

	private static int number(StandInCamera c, String key) {
		try {
			return Integer.parseInt(c.settings.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The zero-terminated text of a fixed field. */
	private static String text(byte[] data, int at, int size) {
		int end = Math.min(data.length, at + size);
		int n = at;
		while (n < end && data[n] != 0)
			n++;
		return n <= at ? "" : new String(data, at, n - at);
	}

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] ints(int... values) {
		ByteBuffer b = buffer(4 * values.length);
		for (int v : values)
			b.putInt(v);
		return b.array();
	}

	private static void reply(List<Object[]> out, int type, byte[] payload) {
		out.add(new Object[] { type, payload });
	}
}
