package com.pritevo.anycam.activity.device;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;

/**
 * 定时录像: switches the device's recording (its "recflag" on the server) on or off; same extras
 * and result as the motion detection screen.
 */
public class DevicePlaned_recordUpActivity extends DeviceMotion_detecUpActivity {

	@Override
	protected int titleRes() {
		return R.string.planed_record_title;
	}

	@Override
	protected int switchRes() {
		return R.string.planed_record_switch;
	}

	@Override
	protected String getFlag(DeviceInfo info) {
		return info.getRecflag();
	}

	@Override
	protected void setFlag(DeviceInfo info, String flag) {
		info.setRecflag(flag);
	}
}
