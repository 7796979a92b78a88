/*
 * Fills a multiple-choice list from Constants.listServer and keeps a devices list in the same
 * order, so row i is always devices.get(i). load and save each show a loading dialog and run their
 * request on a pool thread. The result goes back to the handler, which closes the dialog for every
 * message and then checks rows, shows a toast or finishes the screen. Any other mode extra closes
 * the screen before any of this starts.
 */
package com.pritevo.anycam.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.BackTitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The custom alarm scene (extra "mode" = "custom", scene id "3"): which of the user's cameras push
 * alarms while it is active. The cameras come from the device list, the checks from the scene's
 * device list on the server ("sdlist"/"dlist" {devno, flag}); saving sends the same form back.
 */
public class SceneActivity extends BaseActivity {

	private static final String SRID_CUSTOM = "3";
	private static final int LOADED = 1;
	private static final int SAVED = 2;
	private static final int SAVE_FAIL = 3;
	private static final int NETWORK_FAIL = 4;

	private String srid = SRID_CUSTOM;
	private final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private ListView listView;

	/**
	 * Created while the activity's fields are set up on the main thread, so list and toast work
	 * here runs there; the dialog is dismissed first because load and save both open one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog();
			switch (msg.what) {
				case LOADED: {
					@SuppressWarnings("unchecked")
					Set<String> on = (Set<String>) msg.obj;
					// A devno from the server that matches no row is ignored, and any camera not
					// in the set ends up unchecked, so the list shows exactly the server's state.
					for (int i = 0; i < devices.size(); i++) {
						listView.setItemChecked(i, on.contains(devices.get(i).getDevno()));
					}
					break;
				}
				case SAVED:
					showToast(R.string.actionsuc);
					finish();
					break;
				case SAVE_FAIL:
					showToast(R.string.actionfail);
					break;
				case NETWORK_FAIL:
					showToast(R.string.network_fail_try);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene);
		if (!"custom".equals(getIntent().getStringExtra("mode"))) {
			finish();
			return;
		}
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.custommode);
		titlebar.setRightText(getString(R.string.save_));
		titlebar.setTitleBarClickListener(new BackTitleBarHandler(this) {
			@Override
			public void ClickRight() {
				save();
			}
		});
		ArrayList<String> names = new ArrayList<String>();
		// Without a device list the screen shows no rows, load still asks the server, and save
		// sends an empty dlist.
		if (Constants.listServer != null) {
			for (DeviceInfo info : Constants.listServer) {
				devices.add(info);
				// A camera without a name is listed by its device number.
				names.add(info.getDevname() == null ? info.getDevno() : info.getDevname());
			}
		}
		listView = (ListView) findViewById(R.id.scene_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		initListener();
		load();
	}

	@Override
	protected void initListener() {
	}

	private void load() {
		DialogUtil.instance().showLoadingDialog(this, R.string.loading1);
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String[] keys = { "flag", "ua", "srid" };
				String[] values = { "2", Constants.USER_NAME, srid };
				String result = returnCodeResolve.getCameraScenelists(getApplicationContext(), keys, values);
				Set<String> on = new HashSet<String>();
				String sdlist = result == null ? null : JsonGenerator.getInstance().getString(result, "sdlist");
				// A null reply, or one without "sdlist", is reported as a network failure and
				// leaves the current checks as they are.
				if (sdlist == null) {
					handler.sendEmptyMessage(NETWORK_FAIL);
					return;
				}
				// A parse error is only logged: the devices found up to that point are still sent
				// as LOADED. For example, dlist [{devno A, flag 1}, {devno B, flag 0}] gives the
				// set {A}.
				try {
					JSONObject object = new JSONObject(sdlist);
					JSONArray dlist = object.optJSONArray("dlist");
					for (int i = 0; dlist != null && i < dlist.length(); i++) {
						JSONObject device = dlist.getJSONObject(i);
						// Only the string "1" counts as on; a missing flag reads as "" and counts
						// as off.
						if ("1".equals(device.optString("flag"))) {
							on.add(device.optString("devno"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.obtainMessage(LOADED, on).sendToTarget();
			}
		});
	}

	private void save() {
		// In multiple-choice mode this holds one entry per row the user touched; get(i) is false
		// for rows never checked.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		JSONArray dlist = new JSONArray();
		try {
			for (int i = 0; i < devices.size(); i++) {
				JSONObject device = new JSONObject();
				device.put("devno", devices.get(i).getDevno());
				// Every camera is sent, unchecked ones with "0", so the server receives the full
				// scene rather than only the changes.
				device.put("flag", checked.get(i) ? "1" : "0");
				dlist.put(device);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The text is built on the main thread before the worker starts, so taps made while saving
		// do not change what is sent.
		final String dlistText = dlist.toString();
		DialogUtil.instance().showLoadingDialog(this, R.string.commiting);
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String[] keys = { "ua", "srid", "dlist" };
				String[] values = { Constants.USER_NAME, srid, dlistText };
				String result = returnCodeResolve.editCameraScene(getApplicationContext(), keys, values);
				MessageInfo info = JsonGenerator.getInstance().device_edit_response(result);
				// No error code is treated as a network failure; "1" is success and closes the
				// screen; any other code keeps the screen open to try again.
				if (info.getErrCode() == null) {
					handler.sendEmptyMessage(NETWORK_FAIL);
				} else if ("1".equals(info.getErrCode())) {
					handler.sendEmptyMessage(SAVED);
				} else {
					handler.sendEmptyMessage(SAVE_FAIL);
				}
			}
		});
	}
}
