package com.pritevo.anycam.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 移动侦测: switches the device's motion alarm (its "pushflag" on the server) on or off. Extras
 * "gid", "user", "pswd"; answers RESULT_OK once the server took the change, so the caller reloads
 * the device.
 */
public class DeviceMotion_detecUpActivity extends BaseActivity {

	private static final int SAVED = 1;
	private static final int SAVE_FAIL = 2;
	private static final int NETWORK_FAIL = 3;

	protected String gid;
	private DeviceInfo dinfo;
	private CheckBox flagBox;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog();
			switch (msg.what) {
				case SAVED:
					showToast(R.string.config_sucess);
					setResult(RESULT_OK);
					finish();
					break;
				case SAVE_FAIL:
					showToast(R.string.config_fail);
					break;
				case NETWORK_FAIL:
					showToast(R.string.network_fail);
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
		if (Constants.listServer != null) {
			for (DeviceInfo info : Constants.listServer) {
				if (info.getDevno() != null && info.getDevno().equals(gid)) {
					dinfo = info;
					break;
				}
			}
		}
		flagBox.setChecked(dinfo != null && "1".equals(getFlag(dinfo)));
		initListener();
	}

	@Override
	protected void initListener() {
	}

	/** Title of the screen. */
	protected int titleRes() {
		return R.string.motion_detec_title;
	}

	/** Label of the switch. */
	protected int switchRes() {
		return R.string.motion_detec_switch;
	}

	/** The device flag this screen switches. */
	protected String getFlag(DeviceInfo info) {
		return info.getPushflag();
	}

	protected void setFlag(DeviceInfo info, String flag) {
		info.setPushflag(flag);
	}

	private void save() {
		if (!GlnkApplication.HAS_LOGIN) {
			showToast(Constants.loginFail ? R.string.please_login_fail : R.string.please_login);
			return;
		}
		if (dinfo == null) {
			showToast(R.string.device_not_exist);
			return;
		}
		final DeviceInfo device = dinfo.clone();
		setFlag(device, flagBox.isChecked() ? "1" : "0");
		DialogUtil.instance().showLoadingDialog(this, R.string.configing);
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil.getInstance().post(
						Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_EDIT),
						JsonGenerator.getInstance().device_edit(Constants.userName, device));
				MessageInfo info = JsonGenerator.getInstance().device_edit_response(result);
				if (info.getErrCode() == null) {
					handler.sendEmptyMessage(NETWORK_FAIL);
					return;
				}
				if (!"1".equals(info.getErrCode())) {
					handler.sendEmptyMessage(SAVE_FAIL);
					return;
				}
				setFlag(dinfo, getFlag(device));
				DbUtils utils = DbUtils.create(getApplicationContext(), GlnkApplication.upgradeListener);
				try {
					utils.replace(device);
					Constants.listServer = utils.findAll(DeviceInfo.class);
				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					utils.close();
				}
				handler.sendEmptyMessage(SAVED);
			}
		});
	}
}
