/*
 * Deletes alarm messages on the alarm server, either every message of one device id or one message
 * by its numeric id, and reports the outcome to the callback as an int code. Each call builds its
 * JSON request on the caller's thread, then posts it and parses the reply on a MyThreadPool
 * worker, so the callback runs off the calling thread. The by-device path sends plain JSON bytes
 * and decodes the reply with getDecodeString. The by-id path RC4-encrypts the request and decrypts
 * the reply with the same key string. A reply whose "re" is 1 yields the matching success code,
 * while any other value or unparsable JSON yields RESULTFALI.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.presenter.IDelAlarmMsgPresenter;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;

import org.json.JSONException;
import org.json.JSONObject;

public class DelAlarmMsgPresenter implements IDelAlarmMsgPresenter {

	private final PresnenterCallBack callback;
	private Context mContext;
	/**
	 * Result codes passed to callback.onAcivityResult: RESULTBYGID after a by-device delete,
	 * RESULTBYID after a by-id delete and RESULTFALI on any failure.
	 */
	public final static int RESULTBYGID = 0;
	public final static int RESULTBYID = 1;
	public final static int RESULTFALI = 2;

	public DelAlarmMsgPresenter(Context context, PresnenterCallBack callback) {
		mContext = context;
		this.callback = callback;
	}

	@Override
	public void delMsgByDev(String gid) {
		final String jsonString = JsonGenerator.getInstance()
				.delAlrmMsgByGid(gid);

		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
					byte[] returnByte = HttpUtil
							.getInstance()
							.post(Constants.AlarmUrl
									+ Constants.addrMap
											.get(Constants.DELALARMBYGID),
									jsonString.getBytes());

					String result = new String(returnByte);
					String decodeString = JsonGenerator.getInstance()
							.getDecodeString(result);

					try {
						JSONObject jsonObject = new JSONObject(decodeString);
						// optInt returns 0 when "re" is absent or not numeric, so a missing field
						// counts as a failure.
						int re = jsonObject.optInt("re");
						if (1 == re) {
							callback.onAcivityResult(RESULTBYGID);
						} else {
							callback.onAcivityResult(RESULTFALI);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onAcivityResult(RESULTFALI);
					}
			}

		});

	}

	@Override
	public void delMsgById(long alarmId) {
		final String jsonString = JsonGenerator.getInstance().delAlrmMsgById(
				alarmId);

		final byte[] data = RC4Test.RC4(jsonString.getBytes(),
				"67616e796f6e67");
		MyThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				byte[] returnByte = HttpUtil
						.getInstance()
						.post(Constants.AlarmUrl
								+ Constants.addrMap.get(Constants.DELALARMBYID),
								data);

				// The reply is decrypted with the same key string used to encrypt the request
				// before it is parsed as JSON.
				String result = new String(RC4Test.RC4(returnByte,
						"67616e796f6e67"));
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					int re = jsonObject.optInt("re");
					if (1 == re) {
						callback.onAcivityResult(RESULTBYID);
					} else {
						callback.onAcivityResult(RESULTFALI);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onAcivityResult(RESULTFALI);
				}
			}
		});

	}

}
