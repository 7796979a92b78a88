/*
 * Lets the user choose and price a cloud-storage rental for one device before handing off to
 * payment. onCreate reads the device id and credentials from the intent and calls getCloudCombos,
 * which posts an RC4-encrypted, Base64-encoded JSON request and parses the decrypted reply into
 * CloudCombo and CloudRentInfo lists. The reply handler then fills the storage and push grids
 * through initCloudCombosInfo and, for a new purchase, opens a GlnkChannel whose authorization
 * callback enables the pay button. Grid clicks and the count buttons update the shared price, rent
 * type and ids, which onClick passes on to PaySelectActivity.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.v12.wxapi.PaySelectActivity;
import com.pritevo.anycam.views.TitleBarView;
import com.stripe.example.dialog.ErrorDialogFragment;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudRecordFormActivity extends BaseActivity implements
		View.OnClickListener {

	private final static String TAG = CloudRecordFormActivity.class
			.getSimpleName();

	// key for the RC4 encryption of the cloud record request/response
	private final static String RC4_KEY = "RC4_KEY_PLACEHOLDER";

	private Button btn_play;
	private MySettingDataSource settingSource;
	private GlnkChannel settingChannel;
	private String gid;
	private String dname = "";
	RadioGroup radioGroup;
	/**
	 * Per-device value from the "status" preferences keyed by gid; -1 when none is stored.
	 */
	int status = -1;

	private GridView gridViewStorage;
	private GridView gridViewPush;

	private String psw;
	private String user;

	private EditText mEdtBuyNum;
	private TextView mTxtPayNum;

	/**
	 * Filled only by the reply handler in getCloudCombos and null before then.
	 */
	private ArrayList<CloudCombo> cloudCombos;
	/**
	 * Unit price of the selected rent item; updatePayNum multiplies it by the count field.
	 */
	private float mSinglePrice = 0;
	/**
	 * Rent type of the selected item; the add button caps the count by it: "1" at 30, "2" at 11,
	 * "3" at 3.
	 */
	private String renttype = "1";
	private String selectedStoragerid = "1";// remember last selected storage
											// rent id;
	private String storageridPush = "1";
	private String storageridDay = "1";
	/**
	 * Id of the selected rent item, sent to payment as "rentrid".
	 */
	private String renrid = "1";
	private String orderFlag = "1";// 1  sales 2 renewWS

	private String storageDescrip = "test";
	private String pushDescripString = "test";

	private boolean is724 = false;
	/**
	 * Server "re" code from the last combos reply; onClick maps "7" to a renewal and "8" or "9" to
	 * a new sale, and it stays "-1" until a reply arrives.
	 */
	private String mRe = "-1";

	/**
	 * True when opened to renew an existing plan; this skips the device connection and locks the
	 * grid of the other plan type.
	 */
	private boolean cloudcontinue;

	// 设置
	@Override
	protected void initListener() {		
		findViewById(R.id.id_btn_car_form).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloudrecord_form);
		gid = this.getIntent().getStringExtra("gid");
		user = this.getIntent().getStringExtra("device_account");
		psw = this.getIntent().getStringExtra("device_psw");
		cloudcontinue = this.getIntent().getBooleanExtra("cloud_continue",
				false);
		// Combo views stay hidden until initCloudCombosInfo shows them after the server reply.
		findViewById(R.id.scrl_view).setVisibility(View.GONE);
		findViewById(R.id.ll_count_action).setVisibility(View.GONE);
		// Starts the combos request; its reply handler builds the grids and, for a new purchase,
		// connects to the device.
		getCloudCombos();
		// Opflag from "绝卖" 1, from "续费" 2
		orderFlag = this.getIntent().getStringExtra("flag");
		// A missing flag extra defaults to a new sale.
		if (orderFlag == null) {
			orderFlag = "1";
		}

		SharedPreferences myPreferences = getApplicationContext()
				.getSharedPreferences("status", Context.MODE_APPEND);
		status = myPreferences.getInt(gid, -1);
		btn_play = (Button) findViewById(R.id.id_btn_car_form);

		// For a new purchase the pay button stays disabled until MySettingDataSource.onAuthorized
		// reports permission 1.
		if (!cloudcontinue) {
			btn_play.setEnabled(false);
			btn_play.setText(R.string.please_wait_for_device_connection);
		}

		if (Constants.listServer == null) {
			dname = "";
		} else {
			// Linear scan of the server device list; if several entries share the gid, the last
			// one's name wins.
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno()))
					dname = Constants.listServer.get(i).getDevname();

			}
			// A blank or whitespace-only name falls back to showing the gid.
			if (dname.trim().length() < 1) {
				((TitleBarView) findViewById(R.id.titlebar)).setTitle(gid);
			} else {
				((TitleBarView) findViewById(R.id.titlebar)).setTitle(dname);
			}

			// These listeners and view fields are set only when Constants.listServer is non-null,
			// and initCloudCombosInfo, updatePayNum and onClick all read them.
			findViewById(R.id.id_btn_car_form).setOnClickListener(this);
			findViewById(R.id.btn_add_num).setOnClickListener(this);
			findViewById(R.id.btn_des_num).setOnClickListener(this);
			findViewById(R.id.btn_about_alarm_combo).setOnClickListener(this);
			findViewById(R.id.btn_about_storage_combo).setOnClickListener(this);
			mEdtBuyNum = (EditText) findViewById(R.id.txt_num);
			mTxtPayNum = (TextView) findViewById(R.id.txt_pay_sum);
			gridViewStorage = (GridView) findViewById(R.id.grid_order_storage);
			gridViewPush = (GridView) findViewById(R.id.grid_order_push);
			mEdtBuyNum.setText("1");// default buy setting
		}

	}

	/**
	 * Builds both grids from cloudCombos, picks a default item and wires the grid click handlers.
	 * A combo whose targettype contains "7*24" goes to the storage grid (checked first), one
	 * containing "30*24" goes to the push grid, and any other is ignored. Rent items of matching
	 * combos accumulate, while the combo id and description are overwritten by the last match.
	 */
	private void initCloudCombosInfo() {
		// show combos views
		findViewById(R.id.scrl_view).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_count_action).setVisibility(View.VISIBLE);

		try {
			ArrayList<CloudRentInfo> storageList = new ArrayList<CloudRentInfo>();
			ArrayList<CloudRentInfo> pushList = new ArrayList<CloudRentInfo>();
			// An empty list shows a network error dialog and returns before any adapter or click
			// handler is set.
			if (cloudCombos.isEmpty()) {
				Log.d(TAG, "cloud combos is empty");
				String msg = "network Error";
				ErrorDialogFragment errorDialogFragment = ErrorDialogFragment
						.newInstance(R.string.error, msg);
				errorDialogFragment.show(getSupportFragmentManager(), "error");
				return;
			}

			int N = cloudCombos.size();

			// there is only free storage option
			if (N == 1 && cloudCombos.get(0).getRid().equals("xxx")) {
				goToFreeStorageView();
				return;
			}

			for (int i = 0; i < N; i++) {
				CloudCombo combo = cloudCombos.get(i);
				if (combo.getTargettype().contains("7*24")) {
					is724 = true;
					((TextView) findViewById(R.id.txt_serial_storage_combo_title))
							.setText(combo.getTargettype());
					storageList.addAll(combo.getRentInfos());
					storageridDay = combo.getRid();
					storageDescrip = combo.getDescription();
				} else if (combo.getTargettype().contains("30*24")) {
					((TextView) findViewById(R.id.txt_serial_alarm_combo_title))
							.setText(combo.getTargettype());
					pushList.addAll(combo.getRentInfos());
					storageridPush = combo.getRid();
					pushDescripString = combo.getDescription();
				}
			}

			// set item adapter
			OrderAdapter adapterStorage;
			OrderAdapter adapterPush;
			// When renewing, the storage grid receives !is724 and the push grid receives is724 as
			// the third argument, so exactly one of them gets true; for a new purchase both get
			// false.
			if (cloudcontinue) {
				adapterStorage = new OrderAdapter(this, storageList, !is724);
				gridViewStorage.setAdapter(adapterStorage);

				adapterPush = new OrderAdapter(this, pushList, is724);
				gridViewPush.setAdapter(adapterPush);

			} else {
				adapterStorage = new OrderAdapter(this, storageList, false);
				gridViewStorage.setAdapter(adapterStorage);
				adapterPush = new OrderAdapter(this, pushList, false);
				gridViewPush.setAdapter(adapterPush);
			}

			// 显示Free policy

			CloudRentInfo selectedRentInfo = null;
			// Default choice: the first storage item whose rent string is exactly "0.00";
			// otherwise storage item 0, with selectedStoragerid set to the storage combo id. A
			// push item priced "0.00" then replaces that choice for price and ids, though
			// selectedStoragerid is left unchanged.
			if (!storageList.isEmpty()) {
				for (int i = 0; i < storageList.size(); i++) {
					if (storageList.get(i).getRent().equals("0.00")) {
						selectedRentInfo = storageList.get(i);
						adapterStorage.seletedPosition(i);
						break;
					}
				}
				if (selectedRentInfo == null) {
					selectedRentInfo = storageList.get(0);
					selectedStoragerid = storageridDay;
					adapterStorage.seletedPosition(0);
				}

				if (!pushList.isEmpty()) {
					for (int i = 0; i < pushList.size(); i++) {
						if (pushList.get(i).getRent().equals("0.00")) {
							selectedRentInfo = pushList.get(i);
							adapterPush.seletedPosition(i);
							break;
						}
					}
					if (selectedRentInfo == null) {
						selectedRentInfo = pushList.get(0);
						selectedStoragerid = storageridPush;
						adapterPush.seletedPosition(0);
					}
				} else {
					findViewById(R.id.btn_about_alarm_combo).setVisibility(
							View.VISIBLE);
				}
			} else {
				findViewById(R.id.btn_about_storage_combo).setVisibility(
						View.VISIBLE);
			}

			// Each about button is made visible only when its grid's list is empty.
			if (pushList.isEmpty()) {
				findViewById(R.id.btn_about_alarm_combo).setVisibility(
						View.VISIBLE);
			}

			// The rent string is parsed as a float, so "4.99" gives 4.99f; a non-numeric rent
			// throws into the catch below and skips notifyDataSetChanged.
			if (selectedRentInfo != null) {
				mSinglePrice = Float.parseFloat(selectedRentInfo.getRent());
				renttype = selectedRentInfo.getRenttype();
				renrid = selectedRentInfo.getRid();
			}
			adapterStorage.notifyDataSetChanged();
			adapterPush.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a caught failure; the pay label shows storage item 0's rent whatever
		// item was chosen above, e.g. "$4.99", until a click or count change recalculates it.
		gridViewStorage.setSelection(0);
		mTxtPayNum.setText("$"
				+ ((CloudRentInfo) gridViewStorage.getAdapter().getItem(0))
						.getRent());

		gridViewStorage
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// While renewing a plan that isn't 7*24, storage items can't be chosen;
						// the dialog only dismisses itself and nothing changes.
						if (cloudcontinue && !is724) {

							DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(
									CloudRecordFormActivity.this,
									getString(R.string.dont_change_pack),
									new DialogAllCueUtils.onSureListener() {

										@Override
										public void showDialogSure(
												Dialog dialog) {
											dialog.dismiss();
										}
									});
							dialogAllCueUtils.showDialog();
							return;

						}

						// Picking a storage item reprices the current count and records its ids
						// and rent type. Passing -1 clears the push highlight, so only one item
						// looks selected across both grids.
						mSinglePrice = Float
								.parseFloat(((CloudRentInfo) parent
										.getItemAtPosition(position)).getRent());
						updatePayNum(mSinglePrice);
						selectedStoragerid = storageridDay;
						renrid = ((CloudRentInfo) parent.getItemAtPosition(position))
								.getRid();
						renttype = ((CloudRentInfo) parent
								.getItemAtPosition(position)).getRenttype();
						((OrderAdapter) gridViewStorage.getAdapter())
								.seletedPosition(position);
						((OrderAdapter) gridViewPush.getAdapter())
								.seletedPosition(-1);
					}
				});
		gridViewPush.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Mirror of the storage handler: renewing a 7*24 plan locks the push grid.
				if (cloudcontinue && is724) {

					DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(
							CloudRecordFormActivity.this,
							getString(R.string.dont_change_pack),
							new DialogAllCueUtils.onSureListener() {

								@Override
								public void showDialogSure(Dialog dialog) {
									dialog.dismiss();
								}
							});
					dialogAllCueUtils.showDialog();

					return;

				}

				mSinglePrice = Float.parseFloat(((CloudRentInfo) parent
						.getItemAtPosition(position)).getRent());
				renttype = ((CloudRentInfo) parent.getItemAtPosition(position))
						.getRenttype();
				// The push combo id becomes the storage id sent to payment.
				selectedStoragerid = storageridPush;
				renrid = ((CloudRentInfo) parent.getItemAtPosition(position))
						.getRid();
				updatePayNum(mSinglePrice);
				((OrderAdapter) gridViewPush.getAdapter())
						.seletedPosition(position);
				((OrderAdapter) gridViewStorage.getAdapter())
						.seletedPosition(-1);
			}
		});
	}

	// connect to device, get device status, is or not need device password
	private void connectTo(String id, String name, String password) {
		// Each call replaces the previous channel and listener; start() begins the connection and
		// MySettingDataSource receives the outcome.
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		settingChannel.setMetaData(id, name, password, 0, 3, 0);
		settingChannel.start();
	}

	// 点击
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about_storage_combo:
			ErrorDialogFragment storageDialogFragment = ErrorDialogFragment
					.newInstance(R.string.label_storage_combo_title,
							storageDescrip);
			storageDialogFragment.show(getSupportFragmentManager(), "help");
			break;
		case R.id.btn_about_alarm_combo:
			ErrorDialogFragment dialogFragment = ErrorDialogFragment
					.newInstance(R.string.label_alarm_combo_title,
							pushDescripString);
			dialogFragment.show(getSupportFragmentManager(), "help");
			break;
		case R.id.btn_add_num:
			// parseInt throws NumberFormatException on an empty or non-numeric count field.
			int numAdd = Integer.parseInt(mEdtBuyNum.getText().toString());
			// If the count already exceeds the cap for the current rent type, it is first reset to
			// that cap. The increment below then runs in every case; for example, renttype "3"
			// with count 2 becomes 3.
			if (renttype.equals("1")) {
				if (numAdd > 30) {
					mEdtBuyNum.setText(String.valueOf(30));
					updatePayNum(mSinglePrice);
				}

			} else if (renttype.equals("2")) {
				if (numAdd > 11) {
					mEdtBuyNum.setText(String.valueOf(11));
					updatePayNum(mSinglePrice);
				}

			} else if (renttype.equals("3")) {
				if (numAdd > 3) {
					mEdtBuyNum.setText(String.valueOf(3));
					updatePayNum(mSinglePrice);
				}
			}

			mEdtBuyNum
					.setText(String.valueOf(Integer.parseInt(mEdtBuyNum
							.getText().toString()) + 1));
			updatePayNum(mSinglePrice);
			break;
		case R.id.btn_des_num:
			int numDes = Integer.parseInt(mEdtBuyNum.getText().toString());
			// At a count of 1 this button does nothing, so the count never drops below 1 here.
			if (numDes > 1) {
				mEdtBuyNum
						.setText(String.valueOf(Integer.parseInt(mEdtBuyNum
								.getText().toString()) - 1));
				updatePayNum(mSinglePrice);
			}
			break;
		case R.id.id_btn_car_form:
			// While the device isn't authorized, the handler stops here without opening payment.
			if (!btn_play.isEnabled()) {
				Toast toast = Toast.makeText(
						CloudRecordFormActivity.this,
						CloudRecordFormActivity.this
								.getString(R.string.please_wait_for_device_connection),
						Toast.LENGTH_SHORT);
				break;
			}
			Intent intent = new Intent(CloudRecordFormActivity.this,
					PaySelectActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("rentrid", renrid);
			intent.putExtra("storagerid", selectedStoragerid);
			intent.putExtra("renttime", mEdtBuyNum.getText().toString());

			// For "re" 7 the order is a renewal: if the intent carried a previous rentid and a
			// different rent item is selected, payment is refused and the screen stays open. "8"
			// and "9" force a new sale, and any other code keeps the flag from the intent.
			if ("7".equals(mRe)) {
				String rentidOld = getIntent().getStringExtra("rentid");
				if (rentidOld != null && !renrid.equals(rentidOld)) {
					Toast.makeText(getApplicationContext(),
							"Only Renews allow!", Toast.LENGTH_SHORT).show();
					return;
				} else {
					orderFlag = "2";
				}
			} else if ("8".equals(mRe)) {
				orderFlag = "1";
			} else if ("9".equals(mRe)) {
				orderFlag = "1";
			}

			intent.putExtra("flag", orderFlag);// holding for buy or renew
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows count times unit price with exactly two decimals: a count of 3 at 4.99 gives "$14.97".
	 * The ".00" pattern requires no integer digit, so a total below 1 has no leading zero, e.g.
	 * 0.5 gives "$.50".
	 */
	private void updatePayNum(float singleFloat) {
		int num = Integer.parseInt(mEdtBuyNum.getText().toString());
		DecimalFormat decimalFormat = new DecimalFormat(".00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		String p = decimalFormat.format(num * singleFloat);
		mTxtPayNum.setText("$" + p);
	}

	private void goToFreeStorageView() {
		Intent intent = new Intent(this, GetStorageFreeActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("device_account", user);
		intent.putExtra("device_psw", psw);
		startActivity(intent);
		// finish() removes this screen, so back does not return to it.
		finish();

	}

	/**
	 * The request JSON carries the current time in milliseconds as wtoken, the app user and the
	 * device id. It is encrypted with RC4_KEY, Base64-encoded and posted to the cloud-record path
	 * from Constants.addrMap.
	 */
	private void getCloudCombos() {
		JSONObject json = new JSONObject();
		try {
			long curTime = System.currentTimeMillis();
			json.put("wtoken", curTime);
			json.put("ua", Constants.userName);
			json.put("devno", gid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil httpU = HttpUtil.getInstance();
		httpU.post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.CLOUD_RECORD_INFO),
				new String(Base64.encode(RC4Test.RC4(json.toString().getBytes(),
						RC4_KEY))),
				new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String cloudInfo) {
						// The reply is decoded in reverse order: Base64 first, then RC4 with the
						// same key.
						String decrypStr = new String(RC4Test.RC4(
								Base64.decode(cloudInfo.getBytes()),
								RC4_KEY));
						Log.d(TAG, "cloudInfos = " + decrypStr);
						try {
							JSONObject cloudInfosObject = new JSONObject(
									decrypStr);
							String re = cloudInfosObject.optString("re");
							mRe = re;
							// re "6" ends handling: no combos are built, the combo views stay
							// hidden and no device connection is made.
							if (re.equalsIgnoreCase("6")) {
							} else {
								Constants.publicKey = cloudInfosObject
										.optString("strPub");
								// getJSONArray throws when stoservices is missing, and the outer
								// catch then skips every remaining step.
								JSONArray jsonArray = cloudInfosObject
										.getJSONArray("stoservices");
								int serviceCount = jsonArray.length();
								cloudCombos = new ArrayList<CloudCombo>();
								cloudCombos.ensureCapacity(serviceCount);
								for (int i = 0; i < serviceCount; i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									CloudCombo cloudCombo = new CloudCombo();
									cloudCombo.setRid(object.optString("rid"));
									cloudCombo
											.setName(object.optString("name"));
									cloudCombo.setDmaxSize(object
											.optString("dmaxsize"));
									cloudCombo.setRecordDays(object
											.optString("recorddays"));
									cloudCombo.setDescription(object
											.optString("description"));
									cloudCombo.setTargettype(object
											.optString("targettype"));
									ArrayList<CloudRentInfo> rentInfos = new ArrayList<CloudRentInfo>();
									try {
										JSONArray rentArray = object
												.optJSONArray("storents");
										// A service without a storents array is skipped entirely
										// and never added to cloudCombos.
										if (rentArray == null) {
											continue;
										}
										int rentCount = rentArray.length();
										rentInfos.ensureCapacity(rentCount);

										for (int j = 0; j < rentCount; j++) {
											JSONObject rentobj = rentArray
													.getJSONObject(j);
											CloudRentInfo rentInfo = new CloudRentInfo();
											rentInfo.setRid(rentobj
													.optString("rid"));
											rentInfo.setName(rentobj
													.optString("name"));
											rentInfo.setStoragerid(rentobj
													.optString("storagerid"));
											rentInfo.setRent(rentobj
													.optString("rent"));
											rentInfo.setRenttype(rentobj
													.optString("renttype"));
											rentInfo.setDescription(rentobj
													.optString("description"));
											rentInfos.add(rentInfo);
										}
									} catch (Exception e) {
										// A malformed rent entry stops parsing of that combo's
										// rents, but the items read before it are kept.
										e.printStackTrace();
									}

									cloudCombo.setRentInfos(rentInfos);
									cloudCombos.add(cloudCombo);

								}

								// The grids are built only when at least one combo was parsed.
								if (cloudCombos.size() > 0) {
									initCloudCombosInfo();
							}

								// New purchases connect to the device so onAuthorized can enable
								// the pay button; renewals skip this.
								if (!cloudcontinue) {
									connectTo(gid, user, psw);
					}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Receives callbacks from the channel opened in connectTo; only onAuthorized changes the UI.
	 */
	class MySettingDataSource extends DataSourceListener2 {

		public MySettingDataSource() {
			super();
		}

		@Override
		public void onPermision(int permission) {

		}

		public void onRecvDevRecVersion(int devtype, int version) {
		}

		@Override
		public void onAuthorized(int permission) {
			super.onAuthorized(permission);

			// Permission 1 enables the pay button; any other value leaves it disabled and relabels
			// it with the wrong-credentials text.
			if (permission == 1) {
				btn_play.setEnabled(true);
				btn_play.setText(R.string.label_to_pay);

			} else {
				btn_play.setText(R.string.user_pswd_wrong);
				Toast.makeText(CloudRecordFormActivity.this,
						getString(R.string.user_pswd_wrong), Toast.LENGTH_SHORT);

			}

		}

		@Override
		public void onIOCtrl(int cmd, byte[] data) {
			super.onIOCtrl(cmd, data);
			// Device control messages are only logged by their command type.
			Log.v(TAG, "type=" + cmd);

		}
	}
}
