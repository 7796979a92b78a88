/*
 * Builds and reads the encrypted JSON messages for three alarm queries: a count over a time range,
 * a page of alarm records, and the files tied to given alarm ids. Each request method puts its
 * arguments into a JSONObject, turns the text into bytes and passes them through RC4Test.RC4 with
 * one fixed key string. Each response method runs the received bytes through the same call, parses
 * the text and packs rc, id and the payload into a MessageInfo. The methods share no state, so
 * request and response calls can come in any order.
 */
package com.pritevo.anycam.api.network;

import android.util.Log;

import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.utils.RC4Test;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGenerator_alarm {
	private static JsonGenerator_alarm instance;
	private String TAG = "JsonGenerator_alarm";

	private JsonGenerator_alarm() {}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static JsonGenerator_alarm getInstance() {
		if (instance == null) {
			instance = new JsonGenerator_alarm();
		}
		return instance;
	}
	
	/* -- get_alarm_count -- */
	public byte[] get_alarm_count(int id, String devId, String startTime, String endTime) {
		JSONObject jsonObj = new JSONObject();

		// Any exception here is printed, and the request is still encrypted with the keys added
		// before it.
		try {
			jsonObj.put("id",id);
			jsonObj.put("devId",devId);
			jsonObj.put("startTime",startTime);
			jsonObj.put("endTime", endTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.v("test", jsonObj.toString());
		// getBytes uses the platform default charset, and the response methods decode with new
		// String, which uses the same default.
		byte[] data = RC4Test.RC4(jsonObj.toString().getBytes(), 
    				"RC4_KEY_PLACEHOLDER");
		return data;
	}
	
	public MessageInfo response_get_alarm_count(byte[] jsonStr) {
		String jsonString = new String(RC4Test.RC4(jsonStr,"RC4_KEY_PLACEHOLDER"));
		Log.v("test","------------->" +  jsonString);
		MessageInfo info = new MessageInfo();

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// getString and getInt throw JSONException when a key is missing, so a reply without
			// count comes back with only rc and id set.
			info.setErrCode(jsonObj.getString("rc"));
			info.setBean1(jsonObj.getInt("id"));
			info.setBean2(jsonObj.getInt("count"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	
	/* -- get_alarm_info -- */
	public byte[] get_alarm_info(int id, String devId, String startTime, String endTime, int startIndex, int limit) {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("id",id);
			jsonObj.put("devId",devId);
			jsonObj.put("startTime",startTime);
			jsonObj.put("endTime", endTime);
			jsonObj.put("startIndex", startIndex);
			// The page size goes out under the key len, not limit; for example startIndex 20 and
			// limit 10 send startIndex 20 and len 10.
			jsonObj.put("len", limit);
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] data = RC4Test.RC4(jsonObj.toString().getBytes(), 
				"RC4_KEY_PLACEHOLDER");
		return data;
	}
	
	public MessageInfo response_get_alarm_info(byte[] jsonStr) {
		String jsonString = new String(RC4Test.RC4(jsonStr,"RC4_KEY_PLACEHOLDER"));
		MessageInfo info = new MessageInfo();

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			info.setErrCode(jsonObj.getString("rc"));
			info.setBean1(jsonObj.getInt("id"));
			JSONArray alarmInfoList = jsonObj.getJSONArray("alarmInfoList");
			ArrayList<AlarmInfo> list = new ArrayList<AlarmInfo>();
			for (int i = 0;i < alarmInfoList.length();i++) {
				AlarmInfo alarm = new AlarmInfo();
				alarm.setAlarmId(alarmInfoList.getJSONObject(i).getLong("alarmId"));
				// optString gives an empty string when devId is absent, but a missing alarmId or
				// alarmTime throws, and then setBean2 is never reached, so no list is returned.
				alarm.setDevRid(alarmInfoList.getJSONObject(i).optString("devId"));
				alarm.setAlarmTime(alarmInfoList.getJSONObject(i).getString("alarmTime"));
				
				list.add(alarm);
			}
			info.setBean2(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	

	/* -- get_alarm_file -- */
	public byte[] get_alarm_file(int id, List<Long> alarmIdList) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id",id);
			JSONArray ja = new JSONArray();
			// A null alarmIdList throws here; the catch prints it and the request carries only id.
			// An empty list sends an empty alarmIdList array.
			for (int i = 0;i < alarmIdList.size();i++) {
				ja.put(alarmIdList.get(i));
			}
			jsonObj.put("alarmIdList", ja);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.v("test", jsonObj.toString());
		byte[] data = RC4Test.RC4(jsonObj.toString().getBytes(), 
				"RC4_KEY_PLACEHOLDER");
		return data;
	}
	
	public MessageInfo response_get_alarm_file(byte[] jsonStr) {
		String jsonString = new String(RC4Test.RC4(jsonStr,"RC4_KEY_PLACEHOLDER"));
		MessageInfo info = new MessageInfo();

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			info.setErrCode(jsonObj.getString("rc"));
			info.setBean1(jsonObj.getInt("id"));
			JSONArray fileInfoList = jsonObj.getJSONArray("fileInfoList");
			ArrayList<FileInfo> list = new ArrayList<FileInfo>();
			for (int i = 0;i < fileInfoList.length();i++) {
				FileInfo file = new FileInfo();
				file.setAlarmId(fileInfoList.getJSONObject(i).getLong("alarmId"));
				file.setFileName(fileInfoList.getJSONObject(i).getString("fileName"));
				file.setFileType(fileInfoList.getJSONObject(i).getInt("fileType"));
				file.setTriggerType(fileInfoList.getJSONObject(i).getInt("triggerType"));
				file.setChannelNo(fileInfoList.getJSONObject(i).getInt("channelNo"));
				file.setBucket(fileInfoList.getJSONObject(i).getString("bucket"));
				// All seven keys are required for each entry; one missing key stops the loop and
				// leaves bean2 unset.
				file.setLocation(fileInfoList.getJSONObject(i).getInt("location"));
				list.add(file);
			}
			info.setBean2(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

}
