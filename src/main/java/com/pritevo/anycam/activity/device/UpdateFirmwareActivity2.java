/*
 * Fetches and shows a device's info. It opens a GlnkChannel to the device with empty credentials
 * and, once connected, sends the device-info request. The answer is turned into key-value lines
 * and posted as INFO. A FAIL message is queued 30 seconds after start, so the answer or the
 * timeout, whichever is handled first, closes the channel and sets the text.
 */
package com.pritevo.anycam.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

/**
 * Firmware of the device named by the extra "gid": asks the device for its maker, hardware model
 * and software build (request 1237, answer 1238) and shows them.
 */
public class UpdateFirmwareActivity2 extends BaseActivity {

	private static final int TLV_T_GETDEVICEINFO_REQ = 0x000004D5;
	private static final int TLV_T_GETDEVICEINFO_RSP = 0x000004D6;
	private static final int INFO = 1;
	private static final int FAIL = 2;

	private String gid;
	private GlnkChannel channel;
	private TextView infoText;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removing a pending FAIL keeps the timeout from overwriting the info after an answer.
			removeMessages(FAIL);
			DialogUtil.dismissDialog();
			// stop() runs for both outcomes and sets channel to null, so onConnected afterwards
			// sends nothing.
			stop();
			if (msg.what == INFO) {
				infoText.setText((String) msg.obj);
			} else {
				infoText.setText(R.string.obtain_data_fail);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_firmware2);
		SDKinitUtil.initGlnkSDK();
		gid = getIntent().getStringExtra("gid");
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.firmware_title);
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this));
		infoText = (TextView) findViewById(R.id.firmware_info);
		initListener();
		DialogUtil.instance().showLoadingDialog(this, R.string.obtain_data);
		channel = new GlnkChannel(new InfoDataSource());
		channel.setMetaData(gid, "", "", 0, 3, 0);
		channel.setAuthMode(0);
		channel.start();
		// 30000 ms: if no answer is posted within 30 seconds, FAIL shows the failure text.
		handler.sendEmptyMessageDelayed(FAIL, 30000);
	}

	@Override
	protected void initListener() {
	}

	private void stop() {
		if (channel != null) {
			channel.stop();
			channel.release();
			// Clearing the field makes a second stop() do nothing.
			channel = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages, the timeout among them, are dropped before stopping, so the handler
		// does not touch the views of a destroyed screen.
		handler.removeCallbacksAndMessages(null);
		stop();
		super.onDestroy();
	}

	/** One "key: value" line per field of the device's JSON answer. */
	private static String describe(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				text.append(key).append(": ").append(object.opt(key)).append('\n');
			}
		} catch (JSONException e) {
			// An answer that is not a JSON object is shown as its raw text.
			return json;
		}
		return text.toString();
	}

	class InfoDataSource extends DataSourceListener2 {
		@Override
		public void onConnected(int mode, String ip, int port) {
			// The field is read once into a local, so a stop() that sets it to null between the
			// check and the send does not matter.
			GlnkChannel c = channel;
			if (c != null) {
				// The request body is a single zero byte.
				c.sendData(TLV_T_GETDEVICEINFO_REQ, "\0".getBytes());
			}
		}

		@Override
		public void onAuthorized(int result) {
		}

		public void onRecvDevRecVersion(int type, int version) {
		}

		@Override
		public void onPermision(int permision) {
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			if (type == TLV_T_GETDEVICEINFO_RSP) {
				// The bytes become a string and are trimmed, which drops surrounding whitespace
				// and control characters such as trailing zero bytes.
				handler.obtainMessage(INFO, describe(new String(data).trim())).sendToTarget();
			}
		}
	}
}
