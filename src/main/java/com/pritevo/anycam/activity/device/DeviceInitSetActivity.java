/*
 * Restarts a camera over a device channel and reports the outcome. reboot() opens a GlnkChannel
 * whose RebootDataSource sends the restart request once authorised; it then sets the waiting flag
 * and schedules a 40 s timeout. The first of reply, disconnect or timeout clears the flag and
 * posts one message to handler. handler stops and releases the channel, closes the dialog and
 * shows a toast, finishing with RESULT_OK only when the device confirms the restart.
 */
package com.pritevo.anycam.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.TLV_V_DeviceRestartRequest;
import com.pritevo.protocol.TLV_V_DeviceRestartResponse;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

/**
 * 设备初始化: restarts the device (request 465, answer 466) with the login given by the extras
 * "gid", "user", "pswd".
 */
public class DeviceInitSetActivity extends BaseActivity {

	private static final int TLV_T_REBOOT_REQ = 465;
	private static final int TLV_T_REBOOT_RSP = 466;
	private static final int REBOOT_OK = 1;
	private static final int REBOOT_FAIL = 2;
	private static final int WRONG_PSWD = 3;
	private static final int DISCONNECTED = 4;
	private static final int TIMEOUT = 5;

	private String gid;
	private String user;
	private String pswd;
	private GlnkChannel channel;
	/** True from a restart request until its first outcome; later channel events are ignored. */
	private final AtomicBoolean waiting = new AtomicBoolean();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A TIMEOUT counts only if it wins the flag. If a reply or disconnect has already
			// cleared the flag, the timeout is stale and is dropped.
			if (msg.what == TIMEOUT && !waiting.compareAndSet(true, false)) {
				return;
			}
			// Any real outcome cancels the pending timeout so that it cannot show a second toast.
			removeMessages(TIMEOUT);
			DialogUtil.dismissDialog();
			stop();
			switch (msg.what) {
				case REBOOT_OK:
					showToast(R.string.device_reboot_success);
					setResult(RESULT_OK);
					finish();
					break;
				case REBOOT_FAIL:
					showToast(R.string.device_reboot_fail);
					break;
				case WRONG_PSWD:
					showToast(R.string.user_pswd_wrong);
					break;
				case DISCONNECTED:
					showToast(R.string.status_zero);
					break;
				case TIMEOUT:
					showToast(R.string.operatetimeout);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_init_set);
		SDKinitUtil.initGlnkSDK();
		gid = getIntent().getStringExtra("gid");
		user = getIntent().getStringExtra("user");
		pswd = getIntent().getStringExtra("pswd");
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.device_init_title);
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this));
		initListener();
	}

	@Override
	protected void initListener() {
		findViewById(R.id.device_reboot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reboot();
			}
		});
	}

	private void reboot() {
		// Releases any channel left from an earlier tap before a new one is made.
		stop();
		DialogUtil.instance().showLoadingDialog(this, R.string.send_order);
		channel = new GlnkChannel(new RebootDataSource());
		channel.setMetaData(gid, user, pswd, 0, 3, 0);
		waiting.set(true);
		channel.start();
		handler.sendEmptyMessageDelayed(TIMEOUT, 40000);
	}

	private void stop() {
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed first so that a late outcome or timeout cannot act on the
		// destroyed screen.
		handler.removeCallbacksAndMessages(null);
		stop();
		super.onDestroy();
	}

	class RebootDataSource extends DataSourceListener2 {
		@Override
		public void onAuthorized(int result) {
			// The field is copied to a local because stop() on the main thread may set it to null
			// while this callback runs.
			GlnkChannel c = channel;
			// Any result other than 1 sends nothing; the attempt then ends by disconnect or by the
			// timeout.
			if (result == 1 && c != null) {
				c.sendData(TLV_T_REBOOT_REQ, new TLV_V_DeviceRestartRequest().serialize());
			}
		}

		@Override
		public void onDisconnected(int errno) {
			if (waiting.compareAndSet(true, false)) {
				// errno -20 is shown as a wrong user or password; every other errno is shown with
				// R.string.status_zero.
				handler.sendEmptyMessage(errno == -20 ? WRONG_PSWD : DISCONNECTED);
			}
		}

		public void onRecvDevRecVersion(int type, int version) {
		}

		@Override
		public void onPermision(int permision) {
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			if (type != TLV_T_REBOOT_RSP) {
				return;
			}
			// If the reply cannot be parsed, reserve stays 0 and the restart is reported as
			// failed.
			int reserve = 0;
			try {
				reserve = TLV_V_DeviceRestartResponse.deserialize(data, 0).reserve;
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (waiting.compareAndSet(true, false)) {
				handler.sendEmptyMessage(reserve == 1 ? REBOOT_OK : REBOOT_FAIL);
			}
		}
	}
}
