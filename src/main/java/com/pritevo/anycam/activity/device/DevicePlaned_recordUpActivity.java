package com.pritevo.anycam.activity.device;

import com.pritevo.anycam.R;

/**
 * 定时录像: reads and switches the camera's planned recording; same extras and requests as the motion
 * detection screen, with its own command and option.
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
	protected int command() {
		return 1044;
	}

	@Override
	protected String option() {
		return "PlanRecord";
	}
}
