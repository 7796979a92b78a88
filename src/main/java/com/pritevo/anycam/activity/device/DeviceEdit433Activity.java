/*
 * Shows one 433 sensor that belongs to a gateway. The gateway's owner can rename the sensor,
 * toggle its push flag or delete it, and the result is then pushed to the gateway. onCreate fills
 * the fields from the json_value433 extra and from the matching DeviceInfo in
 * Constants.listServer, and it snapshots the original values for a later undo. toEdit and toDel
 * post encoded JSON to the server; on success an owner fetches sen_info.php and sends it to the
 * gateway over a GlnkChannel, whose callbacks report back through the shared handler. If the
 * gateway rejects authorization or replies with anything but success, message 4 undoes the server
 * change once through toAdd or toEditRollback, chosen by nowAction. postServer separately adds a
 * gateway, either to the local database or through returnCodeResolve.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.stripe.android.compat.AsyncTask;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the QR button and the delete button share one onClick.
 */
public class DeviceEdit433Activity extends BaseActivity implements
		OnClickListener {
	private TitleBarView titleBar;
	private EditText device_gid, device_code;
	EditText devicename, mEtVendorName;
	View delBtn;
	private RelativeLayout remberLayout;
	/**
	 * Current push-flag state: true means pushflag "1", and it decides whether right_layout or
	 * left_layout is visible.
	 */
	private boolean isOpen;
	/**
	 * gid is the gateway number from the intent; _433jsonValue is the sensor record read for
	 * senname, comname, acode, tcode, pushflag and senid.
	 */
	String gid, _433jsonValue;
	/**
	 * Ownerflag of the matching DeviceInfo. Only the value "1" gives the edit icon and the gateway
	 * push after a change.
	 */
	String owner;
	private Spinner mSpinnerTypeCode;
	private EditText mEtTypeCode;
	/**
	 * Sensor id from the JSON; it identifies the sensor in the delete, edit and edit-undo
	 * requests.
	 */
	private String senid;

	/**
	 * Parallel arrays built by initData: index i pairs a type code key with the display name shown
	 * in the spinner.
	 */
	private String[] type433Keys;
	private String[] type433Values;

	private String TAG = "DeviceEdit433Activity";

	/**
	 * Request keys for re-adding the sensor in toAdd. Each key pairs with rollbackDelValues at the
	 * same index, so both arrays must keep 7 entries in this order.
	 */
	String[] rollbackDelKeys = { "ua", "gwdevno", "comname", "acode", "tcode",
			"senname", "pushflag" };
	String[] rollbackDelValues = new String[7];
	/**
	 * Request keys for restoring the sensor in toEditRollback, paired by index with the 5
	 * rollbackEditValues.
	 */
	String[] rollbackEditKeys = { "ua", "gwdevno", "senid", "senname",
			"pushflag" };
	String[] rollbackEditValues = new String[5];
	private HashMap<String, Object> dev = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_device_edit433);
		initListener();
		titleBar = (TitleBarView) findViewById(R.id.titlebar);

		// The right title button toggles edit mode. Entering it unlocks the name field and the
		// push toggle; leaving it locks them again and submits through toEdit, so the same tap
		// confirms and sends.
		titleBar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
				editting = !editting;
				if (editting) {
					remberLayout.setEnabled(true);
					devicename.setEnabled(true);
					// Non-owners never get the delete button while editing.
					if (owner == null || !owner.equals("1")) {
						delBtn.setVisibility(View.GONE);
					}
					titleBar.setRightIncon(R.drawable.ok);
				} else {
					devicename.setEnabled(false);
					remberLayout.setEnabled(false);
					delBtn.setVisibility(View.GONE);
					titleBar.setRightIncon(R.drawable.edit);
					toEdit();

				}
			}

			@Override
			public void ClickLeft() {
				finish();
			}

		});

		delBtn = findViewById(R.id.to_del);
		delBtn.setOnClickListener(this);
		device_gid = (EditText) findViewById(R.id.device_gid);
		device_gid.setEnabled(false);
		device_code = (EditText) findViewById(R.id.device_code);
		devicename = (EditText) findViewById(R.id.device_name);

		mEtVendorName = (EditText) findViewById(R.id.et_vendor_name);
		mEtTypeCode = (EditText) findViewById(R.id.et_device_type_code);

		// Both extras are required: gid is compared against every listed device, and the JSON
		// supplies every sensor field.
		Intent extra = getIntent();
		gid = extra.getStringExtra("gid");
		_433jsonValue = extra.getStringExtra("json_value433");
		System.out.println("_433jsonValue:" + _433jsonValue);
		device_gid.setText(gid);
		titleBar.setTitle(gid);
		// Everything below depends on Constants.listServer. When it is null, the fields stay empty
		// and initData never runs, so mSpinnerTypeCode and remberLayout stay unassigned.
		if (Constants.listServer != null) {
			Log.v("test", "------------------>listserver local---------->"
					+ Constants.listServer.toString());
			// Linear search for the gateway's DeviceInfo. If no entry matches gid, dinfo remains
			// the empty DeviceInfo created at field initialization.
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}

			}
			// optString yields an empty string for any missing key, so an absent field shows as
			// blank.
			JSONObject json = JsonGenerator.castStringToJson(_433jsonValue);

			devicename.setText(json.optString("senname"));
			mEtVendorName.setText(json.optString("comname"));
			device_code.setText(json.optString("acode"));
			mEtTypeCode.setText(json.optString("tcode"));
			// Only "1", in any case, turns push on; a missing pushflag reads as an empty string
			// and means off.
			isOpen = "1".equalsIgnoreCase(json.optString("pushflag"));
			senid = json.optString("senid");
			remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
			if (isOpen) {
				((RelativeLayout) findViewById(R.id.right_layout))
						.setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.left_layout))
						.setVisibility(View.GONE);
			} else {
				((RelativeLayout) findViewById(R.id.left_layout))
						.setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.right_layout))
						.setVisibility(View.GONE);
			}
			// A tap flips isOpen and swaps the two layouts. The new value reaches the server only
			// when toEdit runs.
			remberLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isOpen = !isOpen;
					if (isOpen) {
						((RelativeLayout) findViewById(R.id.right_layout))
								.setVisibility(View.VISIBLE);
						((RelativeLayout) findViewById(R.id.left_layout))
								.setVisibility(View.GONE);
					} else {
						((RelativeLayout) findViewById(R.id.left_layout))
								.setVisibility(View.VISIBLE);
						((RelativeLayout) findViewById(R.id.right_layout))
								.setVisibility(View.GONE);
					}
				}
			});
			// Snapshot of the values before any edit, used only if the gateway push fails.
			// typeCode is read before initData runs, and addressCode comes from the JSON rather
			// than from the editable field.
			String name = devicename.getText().toString();
			String vendorName = mEtVendorName.getText().toString();
			String addressCode = json.optString("acode");
			String typeCode = mEtTypeCode.getText().toString();
			String pushflag = isOpen ? "1" : "0";
			rollbackDelValues[0] = Constants.USER_NAME;
			rollbackDelValues[1] = gid;
			rollbackDelValues[2] = vendorName;
			rollbackDelValues[3] = addressCode;
			rollbackDelValues[4] = typeCode;
			rollbackDelValues[5] = name;
			rollbackDelValues[6] = pushflag;

			rollbackEditValues[0] = Constants.USER_NAME;
			rollbackEditValues[1] = gid;
			rollbackEditValues[2] = senid;
			rollbackEditValues[3] = name;
			rollbackEditValues[4] = pushflag;

			// initData must run before the owner check below, because it assigns mSpinnerTypeCode,
			// which the non-owner branch restyles and disables.
			initData();

			// The push toggle stays locked until the title button enters edit mode.
			remberLayout.setEnabled(false);
			owner = dinfo.getOwnerflag();
			// Owners get the edit icon. Everyone else gets grey-lined, disabled fields and a
			// disabled alarm setting, and has no edit icon to tap.
			if (owner != null && owner.equals("1")) {
				titleBar.setRightIncon(R.drawable.edit);
			} else {
				mSpinnerTypeCode
						.setBackgroundResource(R.drawable.bg_edittext_linegray);
				device_code
						.setBackgroundResource(R.drawable.bg_edittext_linegray);
				devicename
						.setBackgroundResource(R.drawable.bg_edittext_linegray);

				mSpinnerTypeCode.setEnabled(false);
				device_code.setEnabled(false);
				devicename.setEnabled(false);

				findViewById(R.id.alarm_set).setEnabled(false);
			}
		}

	}

	/**
	 * Fills the type-code spinner from the application's types433 JSON object, whose keys are
	 * codes and whose values are the names shown. If types433 is null or an empty object, the
	 * spinner gets no adapter.
	 */
	private void initData() {
		mSpinnerTypeCode = (Spinner) findViewById(R.id.spinner_type_code);
		// The spinner is disabled here, and nothing in this class enables it again.
		mSpinnerTypeCode.setEnabled(false);
		GlnkApplication application = (GlnkApplication) getApplication();
		String types433 = application.getTypes433();
		if (types433 != null) {
			JSONObject types433Json = JsonGenerator
					.castStringToJson(types433);
			if (types433Json != null && types433Json.length() > 0) {
				JSONArray array = types433Json.names();
				type433Keys = new String[array.length()];
				type433Values = new String[array.length()];
				// Index to preselect; it stays 0 when no key equals the current tcode text.
				int select = 0;
				try {
					for (int i = 0; i < array.length(); i++) {
						String key = array.get(i).toString();
						String value = types433Json.optString(key);
						type433Keys[i] = key;
						type433Values[i] = value;
						System.out.println("key:::" + key + "   value:::"
								+ value);
						// With types433 {"01":"A","02":"B"} and tcode "02", select becomes
						// whichever index key "02" landed at in names().
						if (key.equals(mEtTypeCode.getText().toString())) {
							select = i;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The spinner lists the display names, while type433Keys at the same index holds
				// the code that is written back.
				ArrayAdapter<String> sinnerAdapter = new ArrayAdapter<>(this,
						android.R.layout.simple_spinner_dropdown_item,
						type433Values);
				mSpinnerTypeCode.setAdapter(sinnerAdapter);
				mSpinnerTypeCode
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								// Writes the chosen code into the tcode field. The spinner's first
								// selection report also lands here, so a tcode that matched no key
								// is overwritten with the key at index 0.
								mEtTypeCode.setText(type433Keys[position]);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
				mSpinnerTypeCode.setSelection(select);
			}
		}
	}

	/**
	 * 接收二维码扫描返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the QR scanner result is handled. Its "scanresult" string becomes the address code,
		// and data is read only when the result is RESULT_OK.
		switch (requestCode) {
		case SCANQR_REQUEST:
			if (requestCode == SCANQR_REQUEST && resultCode == RESULT_OK) {
				String str = data.getStringExtra("scanresult");
				device_code.setText(str);
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.QRcode).setOnClickListener(this);
	}

	/**
	 * QR opens ScanQRCode for a result under SCANQR_REQUEST. Delete only asks for confirmation;
	 * toDel runs from the dialog's yes button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.QRcode:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ScanQRCode.class);
			startActivityForResult(intent, SCANQR_REQUEST);
			break;
		case R.id.to_del:// 删除
			showCustomDialog(
					null,
					getResources()
							.getString(R.string.dialog_delete_device), this);
			break;

		}
	}

	/**
	 * Deletes the sensor on the server. On success, an owner also fetches sen_info.php into
	 * strjson and opens a gateway channel that pushes it after authorization. A non-owner is done
	 * at once. Every non-success code hides the loading dialog through message 1. Both HTTP posts
	 * run on the calling thread, a pool thread, so its toasts go through showToast.
	 */
	private void toDel() {
		nowAction = "toDel";
		// The loading dialog is requested through the handler, so it is shown on the main thread
		// even though toDel runs on a pool thread.
		handler.sendEmptyMessage(0);
		String[] keys = { "gwdevno", "ua", "senid" };
		String[] values = new String[3];
		values[0] = gid;
		values[1] = Constants.USER_NAME;
		values[2] = senid;
		// The request body is the JSON text encoded by JsonGenerator.encode_decode.
		// device_edit_response turns the server reply into an error code string.
		JSONObject json = JsonGenerator.getInstance().create(keys, values);
		String postChar = new String(
				JsonGenerator.encode_decode.encode(json.toString().trim()));
		String url = Constants.ServerURL + "/sen_devdel.php";
		String result = HttpUtil.getInstance().post(url, postChar);

		MessageInfo info = JsonGenerator.getInstance().device_edit_response(
				result);
		boolean succuess1 = false;
		switch (info.getErrCode()) {
		case "1":
			succuess1 = true;
			if (owner != null && owner.equals("1")) {
				String[] keys2 = { "gwdevno", "ua" };
				String[] values2 = new String[2];
				values2[0] = gid;
				values2[1] = Constants.USER_NAME;
				JSONObject json2 = JsonGenerator.getInstance().create(keys2,
						values2);
				String postChar2 = new String(
						JsonGenerator.encode_decode.encode(json2.toString()
								.trim()));
				String url2 = Constants.ServerURL + "/sen_info.php";
				result = HttpUtil.getInstance().post(url2, postChar2);
				// strjson is read later by onAuthorized, so it must be set before connectTo starts
				// the channel.
				strjson = result;
				connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd());
			} else {
				handler.sendEmptyMessage(3);
				finish();
			}
			break;

		case "4":
			showToast(R.string.device_not_exist);
			break;
		case "6":
			showToast(R.string.already_add);
			break;
		case "2":
			showToast(R.string.delete_device_fail);
			break;
		case "7":
			showToast(R.string.notgateway);
			break;
		default:
			showToast(R.string.delete_device_fail_other);
			break;
		}

		// On success the loading dialog stays up for the owner path; the channel callbacks remove
		// it later with message 1, or the TIMEOUT message does.
		if (!succuess1) {
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * Case-insensitive hex check that needs at least one digit: "1aF" passes, while "" and "0x1"
	 * fail.
	 */
	public static boolean isHexNumberRex(String str) {
		String validate = "(?i)[0-9a-f]+";
		return str.matches(validate);
	}

	/**
	 * The * lets an empty string pass, unlike isHexNumberRex: "" and "042" return true, "4.2"
	 * returns false.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * Sends the new name and push flag to sen_devedit.php. ClickRight calls it directly, so the
	 * post runs in an AsyncTask that receives url and body as params[0] and params[1], and
	 * onPostExecute shows its toasts directly.
	 */
	private void toEdit() {
		nowAction = "toEdit";
		final String name = devicename.getText().toString();
		final String pushflag = isOpen ? "1" : "0";

		// An empty name stops here with a toast and no loading dialog, although ClickRight has
		// already locked the fields.
		if (name.isEmpty()) {
			String errorInfo = getResources().getString(R.string.error_name_null);
			Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
		} else {
			handler.sendEmptyMessage(0);
			// This local gid shadows the field and uses the trimmed text of device_gid, which
			// onCreate filled from the same extra.
			final String gid = device_gid.getText().toString().trim();
			String[] keys = { "ua", "gwdevno", "senid", "senname", "pushflag" };
			String[] values = { Constants.USER_NAME, gid, senid, name, pushflag };
			JSONObject json = JsonGenerator.getInstance().create(keys, values);
			String postChar = new String(
					JsonGenerator.encode_decode.encode(json.toString().trim()));
			final String url = Constants.ServerURL + "/sen_devedit.php";
			final DeviceEdit433Activity activity = this;
			new AsyncTask<String, Integer, String>() {

				@Override
				protected String doInBackground(String... params) {
					String result = HttpUtil.getInstance().post(params[0],
							params[1]);
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
					// Logs the decoded server reply before device_edit_response parses it.
					Log.v(TAG, encode_decode.decode(result));
					MessageInfo info = JsonGenerator.getInstance()
							.device_edit_response(result);
					boolean succuess1 = false;

					switch (info.getErrCode()) {

					case "1":// 成功

						succuess1 = true;
						// The owner's gateway push needs two more blocking steps, the sen_info.php
						// post and the channel setup, so they move to a pool thread.
						if (owner != null && owner.equals("1")) {

							String[] keys2 = { "gwdevno", "ua" };
							String[] values2 = { gid, Constants.USER_NAME };
							JSONObject json2 = JsonGenerator.getInstance()
									.create(keys2, values2);
							Log.v(TAG, "json2=" + json2);
							final String postChar2 = new String(
									JsonGenerator.encode_decode.encode(json2
											.toString().trim()));
							final String url2 = Constants.ServerURL
									+ "/sen_info.php";
							MyThreadPool.getInstance().execute(new Runnable() {

								@Override
								public void run() {
									strjson = HttpUtil.getInstance().post(url2,
											postChar2);
									connectTo(gid, dinfo.getDevuser(),
											dinfo.getDevpwd());
								}
							});
						} else {
							handler.sendEmptyMessage(3);
							finish();
						}
						break;

					case "4":

						Toast.makeText(activity, R.string.device_not_exist,
								Toast.LENGTH_SHORT).show();
						break;
					case "6":
						Toast.makeText(activity, R.string.already_add,
								Toast.LENGTH_SHORT).show();
						break;
					case "2":
						Toast.makeText(activity, R.string.edit_device_fail,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(activity, R.string.edit_device_fail_other,
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (!succuess1) {
						handler.sendEmptyMessage(1);
					}
				}

			}.execute(url, postChar);
		}
	}

	DeviceInfo dinfo = new DeviceInfo();

	boolean editting = false;
	/**
	 * Main-thread dispatcher for every UI effect; worker threads and channel callbacks post codes
	 * here. 0 shows loading, 1 hides it and cancels TIMEOUT, 2, 3 and 8 toast by nowAction (8 also
	 * finishes), 4 starts the undo, 5 and 6 report the undo and finish, 7 reports bad gateway
	 * credentials and posts 4, and 999 reports a network failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:// 显示提交中的加载框
				// Dismissing first keeps repeated message 0 posts from stacking loading dialogs.
				DialogUtil.instance().dismissDialog();
				DialogUtil.instance().showLoadingDialog(
						DeviceEdit433Activity.this, R.string.commiting);
				DialogUtil.instance().showDialog();
				break;
			case 1:
				// Cancelling TIMEOUT here prevents a late timeout toast once the gateway has
				// answered or disconnected.
				DeviceEdit433Activity.this.handler.removeMessages(TIMEOUT);
				DialogUtil.dismissDialog();
				break;

			case 2:
				if (nowAction.equals("toDel")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.delete_device_fail, Toast.LENGTH_SHORT)
							.show();
				} else if (nowAction.equals("toEdit")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.edit_device_fail, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case 3:
				if (nowAction.equals("toDel")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.delete_device_success, Toast.LENGTH_SHORT)
							.show();
				} else if (nowAction.equals("toEdit")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.edit_device_success, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case 999:// 网络连接失败
				Toast.makeText(getApplicationContext(), R.string.network_fail,
						Toast.LENGTH_SHORT).show();
				break;

			case 4:
				// HAVEROLLBACK makes the undo run at most once, even if a bad reply and a failed
				// authorization both post message 4.
				if (!HAVEROLLBACK) {
					if (nowAction.equals("toDel")) {
						Toast.makeText(DeviceEdit433Activity.this,
								R.string.nowdelrollback, Toast.LENGTH_SHORT)
								.show();
					} else if (nowAction.equals("toEdit")) {
						Toast.makeText(DeviceEdit433Activity.this,
								R.string.noweditrollback, Toast.LENGTH_SHORT)
								.show();
					}
					HAVEROLLBACK = true;
					// The undo does a blocking HTTP post, so it runs on a pool thread, and its
					// outcome returns as message 5 or 6.
					MyThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							rollbackOperation();
						}
					});
				}

				break;
			case 5:
				Toast.makeText(DeviceEdit433Activity.this,
						R.string.nowrollbacksuc, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 6:
				Toast.makeText(DeviceEdit433Activity.this,
						R.string.nowrollbackfail, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 7: // 用户名或者密码错误
				handler.sendEmptyMessage(4);
				Toast.makeText(DeviceEdit433Activity.this,
						R.string.wronguserpass, Toast.LENGTH_LONG).show();
				break;
			case 8:
				if (nowAction.equals("toDel")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.delete_device_success, Toast.LENGTH_SHORT)
							.show();
				} else if (nowAction.equals("toEdit")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.edit_device_success, Toast.LENGTH_SHORT)
							.show();
				}
				finish();
				break;
			// Posted 30 s after data is sent to the gateway. It only hides the dialog and warns;
			// the server change is not undone.
			case TIMEOUT:
				DialogUtil.dismissDialog();
				Toast.makeText(DeviceEdit433Activity.this,
						R.string.operatetimeout, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	private boolean HAVEROLLBACK = false;

	/**
	 * Adds gid as a new device under the typed name. Without login it writes to the local xUtils
	 * database and returns to MainActivity. With login it checks names against
	 * Constants.listServer and hands the request to returnCodeResolve.deviceadd on a pool thread,
	 * which reports through handler.
	 */
	public void postServer(final String gid, final String deviceaccount,
			final String devicepswd) {
		final String name = devicename.getText().toString();
		if (name == null || name.equals("")) {

			Toast.makeText(getApplicationContext(), R.string.name_null_toast,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!GlnkApplication.HAS_LOGIN) {
			DbUtils utils = DbUtils.create(getApplicationContext(),
					GlnkApplication.upgradeListener);
			try {
				// 当前数据库内不能存在相同的名字
				DeviceInfo info_name = utils.findFirst(Selector.from(

				DeviceInfo.class).where("devname", "=", name));
				if (info_name != null) {
					Toast.makeText(this, R.string.device_name_same,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 当前库内不能存在相同的设备
				DeviceInfo info = utils
						.findFirst(Selector.from(DeviceInfo.class).where(
								"devno", "=", gid));
				if (info != null) {
					Toast.makeText(this, R.string.already_add,
							Toast.LENGTH_SHORT).show();
					return;
				}

			} catch (DbException e2) {
				// A failed lookup is only printed, so the save below still runs.
				e2.printStackTrace();
			}

			DeviceInfo deviceInfo = new DeviceInfo();

			deviceInfo.setDevno(gid);
			deviceInfo.setDevname(name);
			deviceInfo.setDevuser(deviceaccount);
			deviceInfo.setDevpwd(devicepswd);
			try {
				utils.save(deviceInfo);

				// Reloads the shared list from the database so the device list includes the new
				// entry.
				Constants.listServer = utils.findAll(DeviceInfo.class);

				// 需要将该数据添加到界面的设备列表中
				GlnkClient.getInstance().addGID(gid);
				Intent intent = new Intent(DeviceEdit433Activity.this,
						MainActivity.class);
				startActivity(intent);
				DeviceEdit433Activity.this.finish();
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				// The database handle is closed whether or not the save succeeded.
				utils.close();
			}
		} else {
			if (Constants.listServer != null && Constants.listServer.size() > 0) {
				// 设备名称不能重复
				for (int i = 0; i < Constants.listServer.size(); i++) {
					// Exact, case-sensitive name match; a duplicate aborts before the loading
					// dialog is shown.
					if (Constants.listServer.get(i).getDevname().equals(name)) {
						Toast.makeText(DeviceEdit433Activity.this,
								R.string.device_name_same, Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
			}
			handler.sendEmptyMessage(0);

			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					returnCodeResolve.deviceadd(
							DeviceEdit433Activity.this, Constants.userName,
							gid, name, deviceaccount, devicepswd, "1", handler);
				}
			});
		}

	}

	/**
	 * Shows a confirmation dialog from the custom2_dialog layout, with an optional title that
	 * stays hidden unless given. Touches outside do not cancel it. Yes runs toDel on a pool thread
	 * and closes the dialog; no only closes it.
	 */
	public void showCustomDialog(String title, String msg, Activity activity) {
		View view = View.inflate(activity, R.layout.custom2_dialog, null);
		TextView textview = (TextView) view.findViewById(R.id.textview);
		textview.setText(msg);
		if (title != null) {
			((TextView) view.findViewById(R.id.title)).setText(title);
			view.findViewById(R.id.title).setVisibility(View.VISIBLE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		mCustomDialog = new Dialog(activity, R.style.custom2dialog);
		mCustomDialog.setContentView(view);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
		View yes = view.findViewById(R.id.yes);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						toDel();
					}
				});
				mCustomDialog.dismiss();
			}
		});
		View no = view.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});

	}

	/**
	 * The null check covers calls made before any dialog was shown.
	 */
	public void dismissCustomDialog() {
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}

	Dialog mCustomDialog;

	private String strjson;
	/**
	 * Last authorization result reported by the channel; it is -1 until onAuthorized runs.
	 */
	private int authorized = -1;

	/**
	 * Receives the gateway channel callbacks. Only onDisconnected, onAuthorized and onIOCtrl
	 * affect the flow; the rest only log or do nothing.
	 */
	private MySettingDataSource settingSource = null;
	/**
	 * Channel opened by connectTo and used by onAuthorized to send strjson; stop releases it.
	 */
	private GlnkChannel settingChannel = null;

	// remote setting channel
	class MySettingDataSource extends DataSourceListener2 {
		@Override
		public void onConnecting() {
			String s = "onConnecting";
			System.out.println(s);
		}

		@Override
		public void onPermision(int permission) {
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			String s = "\nonConnected:\n mode: " + mode + ", ip: " + ip
					+ ", port: " + port;
			System.out.println(s);
		}

		/**
		 * 收到设备类型和版本号
		 * 
		 * @param deviceType
		 *            设备类型
		 * @param version
		 *            版本号
		 */
		public void onRecvDevRecVersion(int deviceType, int version) {
		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {
			String s = "\nonModeChanged:\n mode: " + mode + ", ip: " + ip
					+ ", port: " + port;
			System.out.println(s);
		}

		/**
		 * Every disconnect hides the dialog and cancels TIMEOUT. Only errcode -2 is then treated
		 * as success, through message 8, which toasts and finishes; other codes leave the activity
		 * open without an undo.
		 */
		@Override
		public void onDisconnected(int errcode) {
			handler.sendEmptyMessage(1);
			String s = "\nonDisconnected (" + errcode + ")";
			System.out.println(s);
			if (errcode == -2)
				handler.sendEmptyMessage(8);
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onAuthorized(int result) {
			authorized = result;
			String s = "\nonAuthorized: " + result;
			System.out.println(s);
			// On result 1, strjson is sent with a trailing NUL, so a 10-character ASCII reply goes
			// out as 11 bytes, and a 30 s TIMEOUT then waits for onIOCtrl. Any other result posts
			// 7, which leads to the undo.
			if (result == 1) {
				settingChannel.sendData(TLV_T_CODE_REQ,
						(strjson + "\0").getBytes());

				handler.sendEmptyMessageDelayed(TIMEOUT, 30000);
			} else
				handler.sendEmptyMessage(7);
		}

		@Override
		public void onDataRate(int bytesPersecond) {
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
		}

		/**
		 * Type under which the sensor info is sent; onIOCtrl expects its answer under type 0x03f9.
		 */
		final static int TLV_T_CODE_REQ = 0x03f8;

		@Override
		public void onIOCtrl(int type, byte[] data) {
			handler.sendEmptyMessage(1);
			// The first two bytes of data, read little-endian, are the result code: {0x01, 0x00}
			// gives rs 1, while {0x00, 0x01} gives 256. With fewer than two bytes, getShort throws
			// BufferUnderflowException.
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short rs = (short) bb.getShort();
			String s = "\nonIOCtrl, type:" + type + ":::::rs:" + rs;
			System.out.println(s);
			// Only type 0x03f9 with rs 1 counts as applied. Any other reply, including other
			// types, undoes the server change through message 4.
			if (type == 0x03f9 && rs == 1) {
				handler.sendEmptyMessage(3);
				finish();
			} else {
				handler.sendEmptyMessage(4);
			}
		}

	}

	/**
	 * Creates a fresh data source and channel for gid with the device account from dinfo, then
	 * starts connecting; results arrive later in MySettingDataSource. It replaces settingSource
	 * and settingChannel, and onAuthorized reads the channel.
	 */
	private void connectTo(final String gid, final String user,
			final String passwd) {
		System.out.println("connect: " + gid);

		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);

		settingChannel.setMetaData(gid, user, passwd, 0, 3, 0);
		settingChannel.setModeChangeable(false);
		settingChannel.start();
	}

	/**
	 * Stops and releases the channel, then clears the field so a second call does nothing.
	 */
	private void stop() {
		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}

	}

	/**
	 * Inverse of toDel: re-adds the sensor with the fields captured in onCreate. It posts 5 or 6,
	 * and both finish the activity whatever the outcome. The request runs on the calling thread, a
	 * pool thread (see message 4).
	 */
	public void toAdd() {
		// Once nowAction is "toAdd", handler messages 2, 3 and 8 show no toast, and message 4
		// finds nothing to undo.
		nowAction = "toAdd";
		handler.sendEmptyMessage(0);
		// Uses the values captured in onCreate, so the re-added sensor gets its original name,
		// vendor, codes and push flag rather than edited ones.
		JSONObject json = JsonGenerator.getInstance().create(rollbackDelKeys,
				rollbackDelValues);
		String postChar = new String(
				JsonGenerator.encode_decode.encode(json.toString().trim()));
		String url = Constants.ServerURL + "/sen_devadd.php";
		String result = HttpUtil.getInstance().post(url, postChar);
		System.out.println(result);

		MessageInfo info = JsonGenerator.getInstance().device_edit_response(
				result);
		boolean succuess1 = false;
		switch (info.getErrCode()) {
		case "1":
			succuess1 = true;
			break;
		case "4":
			showToast(R.string.device_not_exist);
			break;
		case "6":
			showToast(R.string.already_add);
			break;
		case "2":
			showToast(R.string.add_device_fail);
			break;
		case "7":
			showToast(R.string.notgateway);
			break;
		default:
			showToast(R.string.add_device_fail_other);
			break;
		}
		if (succuess1) {
			handler.sendEmptyMessage(5);
		} else {
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Restores the name and push flag captured in onCreate through the same sen_devedit.php
	 * request that toEdit uses. It runs on a pool thread from message 4 and ends the activity
	 * through message 5 or 6; code 7 has no toast of its own here and falls to the generic
	 * failure.
	 */
	private void toEditRollback() {
		nowAction = "toEditRollback";
		handler.sendEmptyMessage(0);
		JSONObject json = JsonGenerator.getInstance().create(rollbackEditKeys,
				rollbackEditValues);
		String postChar = new String(
				JsonGenerator.encode_decode.encode(json.toString().trim()));
		String url = Constants.ServerURL + "/sen_devedit.php";
		String result = HttpUtil.getInstance().post(url, postChar);
		System.out.println(result);

		MessageInfo info = JsonGenerator.getInstance().device_edit_response(
				result);
		boolean succuess1 = false;

		switch (info.getErrCode()) {

		case "1":// 成功

			succuess1 = true;

			break;

		case "4":

			showToast(R.string.device_not_exist);
			break;
		case "6":
			showToast(R.string.already_add);
			break;
		case "2":
			showToast(R.string.edit_device_fail);
			break;
		default:
			showToast(R.string.edit_device_fail_other);
			break;
		}
		if (succuess1) {
			handler.sendEmptyMessage(5);
		} else {
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Set at the start of toDel, toEdit, toAdd and toEditRollback; the handler and
	 * rollbackOperation compare it by exact string.
	 */
	String nowAction = "";

	/**
	 * Picks the undo for the last started operation. Any other value, such as an empty string or
	 * "toAdd", does nothing.
	 */
	private void rollbackOperation() {
		if (nowAction.equals("toDel")) {
			toAdd();
		} else if (nowAction.equals("toEdit")) {
			toEditRollback();
		}
	}

	Set<String> list1 = new HashSet<String>();
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Request code matched in onActivityResult when the QR scanner returns.
	 */
	public final int SCANQR_REQUEST = 99;
	public final int SEARCH_REQUEST = 98;

	/**
	 * Handler message code for the 30 s gateway wait. The value 10 stays clear of the codes 0 to 8
	 * and 999 that the handler also uses.
	 */
	public final int TIMEOUT = 10;

}
