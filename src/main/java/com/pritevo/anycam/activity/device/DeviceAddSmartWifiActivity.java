package com.pritevo.anycam.activity.device;

import android.os.Bundle;
import android.widget.EditText;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

/**
 * Adds the smart Wi-Fi item that smart link found (extra "gidadd") to the account. The server's
 * answer is shown by returnCodeResolve.addSmartWifiDevice, which closes this screen on success.
 */
public class DeviceAddSmartWifiActivity extends BaseActivity {

	/** Type code of a smart Wi-Fi item as the smart list shows it. */
	private static final String SMART_TYPE = "2";
	/** A new item starts switched off. */
	private static final String SWITCH_OFF = "0";

	private String gid;
	private EditText nameEdit;
	private EditText userEdit;
	private EditText pswdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add_smart_wifi);
		gid = getIntent().getStringExtra("gidadd");
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_adddevice);
		titlebar.setRightText(getString(R.string.save_));
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this) {
			@Override
			public void ClickRight() {
				add();
			}
		});
		EditText gidEdit = (EditText) findViewById(R.id.smart_gid);
		gidEdit.setText(gid == null ? "" : gid);
		gidEdit.setEnabled(false);
		nameEdit = (EditText) findViewById(R.id.smart_name);
		userEdit = (EditText) findViewById(R.id.smart_user);
		pswdEdit = (EditText) findViewById(R.id.smart_pswd);
		initListener();
	}

	@Override
	protected void initListener() {
	}

	private void add() {
		String name = nameEdit.getText().toString().trim();
		if (gid == null || gid.length() == 0) {
			showToast(R.string.gid_blank);
			return;
		}
		if (name.length() == 0) {
			showToast(R.string.name_null_toast);
			return;
		}
		if (!GlnkApplication.HAS_LOGIN) {
			showToast(Constants.loginFail ? R.string.please_login_fail : R.string.please_login);
			return;
		}
		returnCodeResolve.addSmartWifiDevice(this, Constants.userName, gid, name,
				userEdit.getText().toString().trim(), pswdEdit.getText().toString(), SMART_TYPE, SWITCH_OFF);
	}
}
