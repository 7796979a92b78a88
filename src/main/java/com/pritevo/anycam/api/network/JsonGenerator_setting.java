package com.pritevo.anycam.api.network;

import com.pritevo.anycam.api.bean.VideoInfo;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests for a camera's image options, sent over the camera channel: JSON {"Cmd":<command>, ...},
 * encoded like the camera's answers, RC4 with the key "GLOPT"+gid, then Base64. 1038 reads the options
 * (answer 1039 {"ReSuc", "ImageGetOpt"}); 1036 sets them from "ImageSetOpt" (answer 1037). A camera switch
 * (motion detection, planned recording) is read the same way and set by its command with the switch by name.
 */
public class JsonGenerator_setting {
	private static final JsonGenerator_setting instance = new JsonGenerator_setting();
	private final RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();

	public static JsonGenerator_setting getInstance() {
		return instance;
	}

	public String getVideoPhotoJson(String gid, String cmd) {
		JSONObject json = new JSONObject();
		try {
			json.put("Cmd", Integer.parseInt(cmd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return codec.encode3(json.toString(), "GLOPT" + gid);
	}

	public String setVideoPhotoJson(String gid, VideoInfo info) {
		JSONObject json = new JSONObject();
		JSONObject opt = new JSONObject();
		try {
			opt.put("Color", info.getColor());
			opt.put("Contrast", info.getContrast());
			opt.put("HorizontalRotation", info.isHorizontalRotation());
			opt.put("Infrared", info.getInfrared());
			opt.put("Lightness", info.getLightness());
			opt.put("Saturation", info.getSaturation());
			opt.put("SceneMode", info.getSceneMode());
			opt.put("VerticalRotation", info.isVerticalRotation());
			json.put("Cmd", 1036);
			json.put("ImageSetOpt", opt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return codec.encode3(json.toString(), "GLOPT" + gid);
	}

	public String setSwitchJson(String gid, int cmd, String name, boolean on) {
		JSONObject json = new JSONObject();
		try {
			json.put("Cmd", cmd);
			json.put(name, on);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return codec.encode3(json.toString(), "GLOPT" + gid);
	}
}
