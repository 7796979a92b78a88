/*
 * Offers two ways to add a device: a smart item goes to SmartConfigNetworkActivity, and any other
 * device goes to ChoosetoAddActivity.
 */
package com.pritevo.anycam.activity.device;

import android.os.Bundle;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

/**
 * Add a single smart item (put on the Wi-Fi by smart link) or another device (the camera add
 * screens).
 */
public class DeviceAddDanPinOrOthersActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add_dan_pin_or_others);
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_adddevice);
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this));
		initListener();
	}

	@Override
	protected void initListener() {
		findViewById(R.id.add_smart_item).setOnClickListener(this);
		findViewById(R.id.add_other_device).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_smart_item) {
			nextActivity(SmartConfigNetworkActivity.class);
		} else if (v.getId() == R.id.add_other_device) {
			nextActivity(ChoosetoAddActivity.class);
		}
		// Runs after either choice, so this chooser leaves the back stack and is not returned to
		// by Back from the next screen.
		finish();
	}
}
