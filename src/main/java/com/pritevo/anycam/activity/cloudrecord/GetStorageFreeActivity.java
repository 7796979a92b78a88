/*
 * Connects to a device over a GlnkChannel using the gid and device credentials from the launching
 * intent, and keeps the free-trial button disabled until the channel's authorization callback
 * reports success. A click then sends the free-trial request for the gid on the shared thread
 * pool. The reply code becomes an index into the result_status string array, and that text is
 * shown in a dialog on the UI thread. Dismissing the dialog with OK closes the activity.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

public class GetStorageFreeActivity extends Activity implements View.OnClickListener {

	/**
	 * Device id and credentials read from the launching intent in onCreate; connectTo passes them
	 * to the channel.
	 */
	private String gid;
	private String user;
	private String psw;
	private Button btn_free;
	/**
	 * The channel and its listener are fields so they live as long as the activity; the listener's
	 * onAuthorized callback drives the button state.
	 */
	private GlnkChannel settingChannel;
	private MySettingDataSource settingSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_free_storage);
		
		gid = getIntent().getStringExtra("gid");
		user = getIntent().getStringExtra("device_account");
		psw = getIntent().getStringExtra("device_psw");

		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.label_free_cloud_title);
		titleBar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});

		btn_free = (Button) findViewById(R.id.btn_active_freestorage);
		// The button starts disabled with a wait message, and only onAuthorized with value 1
		// enables it, so the request can't be sent before the device accepts the credentials.
		btn_free.setEnabled(false);
		btn_free.setOnClickListener(this);
		btn_free.setText(R.string.please_wait_for_device_connection);
		connectTo(gid, user, psw);
	}

	private void connectTo(String gid, String user, String psw) {
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		settingChannel.setMetaData(gid, user, psw, 0, 3, 0);
		settingChannel.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_active_freestorage:
			if(!btn_free.isEnabled()){
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(this, getString(R.string.please_wait_for_device_connection), 0).show();
			} else {
				// The network request runs on the shared thread pool to stay off the main thread;
				// its result is handled on that pool thread.
				MyThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						String gid = getIntent().getStringExtra("gid");
						String result = returnCodeResolve.submitFreeTrialCloud(gid);
						dealWithGetFreeResult(result);
					}
				});
			}
			break;
		}
	}
	
	private void dealWithGetFreeResult(String result) {
		final String[] array = getResources().getStringArray(R.array.result_status);
		
		// Index 2 is the fallback for a null or blank reply, a number picks that entry of
		// result_status, and any number outside 0..length-1 falls back to 0. Example with a
		// three-entry array: "1" shows entry 1, "7" and "-3" show entry 0, null shows entry 2.
		int index = 2;
		if (result != null) {
			if (result.trim().length() > 0) {
				index = Integer.valueOf(result.trim());
				if (index < 0) {
					index = 0; 
				} else if (index > array.length - 1) {
					index = 0;
				}
			}
		}
		// The index is copied to a final local so the anonymous Runnable can capture it; the
		// dialog is posted to the UI thread because this method runs on the pool thread.
		final int indexTmp = index;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showResultDialog(array[indexTmp]);
			}
		});
	}
	
	private void showResultDialog(String content) {
		// No dialog is built once the activity is finishing, since its window is going away.
		if(isFinishing()) return;
		
		new AlertDialog.Builder(this)
				.setTitle(R.string.label_free_cloud_title)
				.setMessage(content)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GetStorageFreeActivity.this.finish();
					}
				}).create().show();
	}

	class MySettingDataSource extends DataSourceListener2 {

		public void onRecvDevRecVersion(int sd, int i1) {
			
		}

		@Override
		public void onPermision(int ch) {

		}

		@Override
		public void onAuthorized(int val) {
			super.onAuthorized(val);
			// 1 means the credentials were accepted; any other value keeps the button disabled and
			// shows the wrong-password text, leaving the title bar's back action as the way out.
			if (val == 1) {
				btn_free.setText(R.string.label_btn_active_free);
				btn_free.setEnabled(true);
			} else {
				btn_free.setText(R.string.user_pswd_wrong);
				Toast.makeText(GetStorageFreeActivity.this, getString(R.string.user_pswd_wrong), 0).show();
			}
		}

		@Override
		public void onIOCtrl(int ch, byte[] val) {
			super.onIOCtrl(ch, val);
		}
	}
}
