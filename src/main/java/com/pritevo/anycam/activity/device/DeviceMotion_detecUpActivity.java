/*
 * Reads and writes one on/off setting of a camera over a GlnkChannel, and subclasses choose the
 * title, label, command and option name. onCreate starts the channel and shows a loading dialog.
 * Once the channel is authorized, SwitchListener sends the read request command(); a successful
 * answer sets the checkbox and marks the screen loaded. save() sends command() + 2 with the
 * checkbox state, and the command() + 3 answer ends as SAVED, which shows a toast and closes, or
 * as SAVE_FAIL. Listener callbacks reach the UI through the handler or runOnUiThread.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动侦测: reads and switches the camera's motion detection over a GlnkChannel opened with the extras
 * "gid", "user", "pswd", as the image screen does with the image options: command() reads the switch
 * (answer command() + 1 {"ReSuc", option()}), command() + 2 writes it (answer command() + 3 {"ReSuc"}).
 */
public class DeviceMotion_detecUpActivity extends BaseActivity {

	private static final int SAVED = 1;
	private static final int SAVE_FAIL = 2;
	private static final int NETWORK_FAIL = 3;
	/**
	 * Sent when the channel disconnects with error -20; any other disconnect sends NETWORK_FAIL.
	 */
	private static final int WRONG_LOGIN = 20;

	protected String gid;
	private GlnkChannel channel;
	private CheckBox flagBox;
	/**
	 * Set only on the UI thread, when a read answer reports success; until then save() refuses to
	 * write.
	 */
	private boolean loaded;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the loading or saving dialog first.
			DialogUtil.dismissDialog();
			switch (msg.what) {
				case SAVED:
					showToast(R.string.config_sucess);
					finish();
					break;
				case SAVE_FAIL:
					showToast(R.string.config_fail);
					break;
				case NETWORK_FAIL:
					showToast(R.string.network_fail);
					break;
				case WRONG_LOGIN:
					// The dialog cannot be cancelled or dismissed by a touch outside it, so its
					// confirm button, which closes this screen, is the only way out.
					DialogAllCueUtils dUtils = new DialogAllCueUtils(DeviceMotion_detecUpActivity.this,
							getString(R.string.user_pswd_wrong), new DialogAllCueUtils.onSureListener() {
						@Override
						public void showDialogSure(Dialog dialog) {
							DeviceMotion_detecUpActivity.this.finish();
							dialog.dismiss();
						}
					});
					dUtils.setContentTextCenter();
					dUtils.setCancelable(false);
					dUtils.setCanceledOnTouchOutside(false);
					dUtils.showDialog();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_motion_detec_up);
		SDKinitUtil.initGlnkSDK();
		gid = getIntent().getStringExtra("gid");
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(titleRes());
		titlebar.setRightText(getString(R.string.save_));
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this) {
			@Override
			public void ClickRight() {
				save();
			}
		});
		flagBox = (CheckBox) findViewById(R.id.device_flag_box);
		flagBox.setText(switchRes());
		channel = new GlnkChannel(new SwitchListener());
		// The channel logs in with the user and password extras; the other arguments are passed as
		// they stand.
		channel.setMetaData(gid, getIntent().getStringExtra("user"), getIntent().getStringExtra("pswd"), 0, 3, 0);
		channel.start();
		DialogUtil.instance().showLoadingDialog(this, getString(R.string.loading1));
		initListener();
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		channel.stop();
		channel.release();
	}

	/** Title of the screen. */
	protected int titleRes() {
		return R.string.motion_detec_title;
	}

	/** Label of the switch. */
	protected int switchRes() {
		return R.string.motion_detec_switch;
	}

	/** The camera's request that reads this switch. */
	protected int command() {
		// With 1040, the read answer is 1041, the write request 1042 and its answer 1043; the
		// planned-recording subclass uses 1044 to 1047 the same way.
		return 1040;
	}

	/** The switch's name in the requests and answers. */
	protected String option() {
		return "MotionDetect";
	}

	private void save() {
		if (!loaded) {
			showToast(R.string.network_fail);
			return;
		}
		DialogUtil.instance().showLoadingDialog(this, R.string.configing);
		// The checkbox is read on the UI thread before the worker thread starts, so the worker
		// does not touch the view.
		final boolean on = flagBox.isChecked();
		// sendData runs off the UI thread, and the handler takes the device's answer later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				channel.sendData(command() + 2,
						JsonGenerator_setting.getInstance().setSwitchJson(gid, command() + 2, option(), on).getBytes());
			}
		}).start();
	}

	class SwitchListener extends DataSourceListener2 {

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			// -20: wrong user name or password
			handler.sendEmptyMessage(errcode == -20 ? WRONG_LOGIN : NETWORK_FAIL);
		}

		@Override
		public void onAuthorized(int arg0) {
			super.onAuthorized(arg0);
			new Thread(new Runnable() {
				@Override
				public void run() {
					channel.sendData(command(), JsonGenerator_setting.getInstance().getVideoPhotoJson(gid, "" + command()).getBytes());
				}
			}).start();
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			// Only this screen's two answers are handled; other TLV types from the device are
			// ignored.
			if (type != command() + 1 && type != command() + 3) {
				return;
			}
			// The answer is decoded with a key made of "GLOPT" followed by the device id.
			String result = new RC4_Base64_encode_decode().decode3(new String(data), "GLOPT" + gid);
			try {
				// A null decode becomes an empty object, in which ReSuc reads false, so it ends as
				// SAVE_FAIL or NETWORK_FAIL.
				final JSONObject json = new JSONObject(result == null ? "{}" : result);
				if (type == command() + 3) {
					handler.sendEmptyMessage(json.optBoolean("ReSuc") ? SAVED : SAVE_FAIL);
				} else if (json.optBoolean("ReSuc")) {
					// loaded and the checkbox are set on the UI thread from the parsed answer, and
					// the dialog is dismissed there, since no handler message is sent.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loaded = true;
							flagBox.setChecked(json.optBoolean(option()));
							DialogUtil.dismissDialog();
						}
					});
				} else {
					// A read answer without ReSuc true shows the network failure and leaves loaded
					// false, so save() keeps refusing.
					handler.sendEmptyMessage(NETWORK_FAIL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
