/*
 * Lets the user learn a 433 sensor's address code from a gateway and then register the sensor with
 * the server. The search icon opens a cue dialog. Starting connects a GlnkChannel to the gateway;
 * once authorized, the channel sends a start-learn request while a pool thread drives a 50-second
 * countdown through the handler. An address-code reply fills a result dialog, and picking it
 * writes the code into the form and reconnects to send a stop request. The OK button posts the
 * form, fetches the sensor list and reconnects to push that reply to the gateway. The flags
 * TIME_FLAG, STOP_FLAG and LOGIN_AGAIN_FLAG tell the worker threads and channel callbacks which
 * phase is running.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.MyUtil;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device433LearnActivity extends Activity implements
		View.OnClickListener {

	private String TAG = "Device433LearnActivity";
	/**
	 * Message codes for the handler below; each one selects a single case there.
	 */
	private static final int LOGIN_STATE = 0;
	private static final int TIMER_STATE = 1;
	private static final int ADDRESS_CODE_STATE = 3;
	private static final int NETWORK_REQUEST_STATE = 4;
	private static final int NETWORK_INIT_LIST433= 5;
	private static final int NETWORK_SUCCESSFUL= 6;
	private static final int ADD_DEVIC_STATE = 7;
	// 操作类型为开始
	private static final int OPERATE_TYPE_START = 1;
	// 操作类型为停止
	private static final int OPERATE_TYPE_STOP = 0;
	// gid
	private String gid;
	// 打开关闭的标志位
	private boolean TIME_FLAG = true;
	/**
	 * TIME_FLAG keeps the countdown loop running. STOP_FLAG chooses between a start and a stop
	 * request when the channel is authorized. LOGIN_AGAIN_FLAG is true during learning and false
	 * while the server's sensor list is pushed to the gateway.
	 */
	private boolean STOP_FLAG= true;
	private boolean LOGIN_AGAIN_FLAG= true;
	// 为物联网登录的密码
	private DeviceInfo info;
	// 页面中的titlebar
	private TitleBarView title;
	// 两个按钮
	private RelativeLayout left_RL,right_RL;
	// 设备类型筛选框
	private Spinner deviceType_SP;
	// 扫描编码按钮
	private ImageView deviceCode_IV;
	// 第二个Dialog的显示控件时间
	private TextView time_TV;
	// 添加的控件
	private EditText deviceName_ET, deviceCode_TV;
	/**
	 * The field's original colors, kept so it can go back to them after being shown in red.
	 */
	private ColorStateList deviceCodeColors;
	/**
	 * Put in front of every learned code for display, and cut off again before comparing or
	 * posting, e.g. "011234" becomes "1234".
	 */
	private String prefix = "01";
	private String address_Code;
	private String addressCode;
	/**
	 * Set to 1 or 0 by switchFlag and sent as "pushflag"; it starts at 1 to match switchFlag(true)
	 * in initView.
	 */
	private int pushFlag = 1;
	// 提交消息
	private String deviceOrderJson = null;
	/**
	 * Each element is one sensor JSON object as a string; only its "acode" field is read.
	 */
	private List<String> device433List;
	// 自定义对话框,
	private Dialog dialogStartCue, dialogImgDialog, dialogResult,
			dialogAgainCue;
	/** glink登录参数相关 **/
	private GlnkChannel channel;
	private MyDataSource myDataSource;
	/**
	 * Parallel arrays: type433Keys[i] is the type code sent to the server, and type433Values[i] is
	 * the label shown in the spinner.
	 */
	private String type433Values[];
	private String type433Keys[];
	private static final int LOGIN_OVER_TIME_STATE = 10;
	/**
	 * Both timeouts are in milliseconds: 30 s to log in, 50 s to add.
	 */
	private static final int LOGIN_OVER_TIME = 1000 * 30;
	private static final int ADD_DEVICE_TIME = 1000*50;
	//网关消息
	private static final int TLV_T_GET_433DEVICE_ADDRCODE_REQ = 0x42b;
	private static final int TLV_T_GET_433DEVICE_ADDRCODE_RSP = 0x42c;
	private static final int TLV_T_CODE_REQ = 0x3f8;
	private static final int TLV_T_CODE_RSP = 0x3f9;

	/**
	 * Created along with the activity, so it runs on that thread; pool threads and channel
	 * callbacks post here to touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_STATE:
				DialogUtil.dismissDialog();
				handler.removeMessages(LOGIN_STATE);
				showIngCudeDialog();
				break;
			case TIMER_STATE:
				// msg.obj is the tick count. At 10, 20, 30 and 40 a keepalive is sent, and 50 ends
				// the session. Any other value updates the label, e.g. 7 shows "(07/50)".
				int time = (Integer) msg.obj;
				if(time == 10||time==20||time==30||time==40){
					channel.keepliveReq();
				}
				// Timeout: stop the loop, close the channel and offer to learn again.
				if (time == 50) {
					TIME_FLAG = false;
					dialogImgDialog.dismiss();
					stop();
					showAgainCueDialog();
				} else {
					String timeText = "(" + (time < 10 ? "0" + time : time + "")
							+ "/" + 50 + ")";
					time_TV.setText(timeText);
				}
				break;
			case ADDRESS_CODE_STATE:
				dialogImgDialog.dismiss();
				addressCode = (String) msg.obj;
				showResultDialgo(prefix + addressCode);
				break;
			case NETWORK_INIT_LIST433:
				DialogUtil.dismissDialog();
				break;
			case NETWORK_REQUEST_STATE:
				// A reply arrived, so the pending 50 s add timeout is dropped first.
				handler.removeMessages(ADD_DEVIC_STATE);
				String error_code = (String) msg.obj;
				// error_code comes from the server's "re" field, or "-1" if that field is missing.
				// 6 means the sensor is already added; the codes listed below show a generic
				// error.
				if ((Integer.parseInt(error_code) == 6)) {
					DialogUtil.dismissDialog();
					Toast.makeText(Device433LearnActivity.this,
							getString(R.string.already_add_433_alarm), Toast.LENGTH_SHORT)
							.show();
				}
				if ((Integer.parseInt(error_code) == (-1))
						|| (Integer.parseInt(error_code) == 2)
						|| (Integer.parseInt(error_code) == 3)
						|| (Integer.parseInt(error_code) == 4)
						|| (Integer.parseInt(error_code) == 5)
						|| (Integer.parseInt(error_code) == 8|| (Integer.parseInt(error_code) == 7))) {
					DialogUtil.dismissDialog();
					Toast.makeText(Device433LearnActivity.this,
							getString(R.string.unknow_erro), Toast.LENGTH_SHORT).show();
				}
				break;
			// Reached through TLV_T_CODE_RSP or a -2 disconnect during the list push; it closes
			// the channel and leaves the screen.
			case NETWORK_SUCCESSFUL:
				handler.removeMessages(ADD_DEVIC_STATE);
				stop();
				DialogUtil.dismissDialog();
				Toast.makeText(Device433LearnActivity.this,
						getString(R.string.add_433_alarm_success), Toast.LENGTH_SHORT).show();
				finish();
				Log.v(TAG, "finish");
				break;
			// Posted 30 s after reLearn433Device unless onAuthorized removes it first.
			case LOGIN_OVER_TIME_STATE:
				DialogUtil.dismissDialog();
				stop();
				Toast.makeText(Device433LearnActivity.this,
						getString(R.string.login_over_time), Toast.LENGTH_SHORT).show();
				break;
			case ADD_DEVIC_STATE:
				DialogUtil.dismissDialog();
				Toast.makeText(Device433LearnActivity.this,
						getString(R.string.operatetimeout), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * Type code used until the spinner picks one; it goes to the gateway through getDevicType and
	 * to the server as "tcode".
	 */
	private String TypeStr = "0x05";
	private void initView() {
		left_RL = (RelativeLayout) findViewById(R.id.left_layout);
		right_RL = (RelativeLayout) findViewById(R.id.right_layout);
		deviceName_ET = (EditText) findViewById(R.id.device_433_name_et);
		deviceCode_TV = (EditText) findViewById(R.id.address_code_et);
		deviceCodeColors = deviceCode_TV.getTextColors();
		deviceType_SP = (Spinner) findViewById(R.id.spinner_type_code);
		deviceCode_IV = (ImageView) findViewById(R.id.search_code_img);
		title = (TitleBarView) findViewById(R.id.titlebar);

		// Starts with the right layout visible, matching pushFlag's initial 1.
		switchFlag(true);
		deviceCode_IV.setOnClickListener(this);
		left_RL.setOnClickListener(this);
		right_RL.setOnClickListener(this);
		title.setTitle(R.string.title_adddevice);
		title.setRightIncon(R.drawable.ok);
		title.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {

				// Validates the form and starts the add request.
				getPostJson();
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		ArrayList<String> list433Device = intent
				.getStringArrayListExtra("list");

		// A list passed by the caller is used as is; otherwise it is fetched from the server.
		if(list433Device != null ){
			device433List=list433Device;
		}else{
			get433tDeviceList();
		}
		// The stored types string is a JSON object whose names become the type codes and whose
		// values become the labels, in the order names() returns them.
		String types433 = ((GlnkApplication)getApplication()).getTypes433();
			if(types433!=null){
				JSONObject types433Json=JsonGenerator.castStringToJson(types433);
				if(types433Json!=null && types433Json.length() > 0){
					JSONArray array=types433Json.names();
					type433Keys=new String[array.length()];
					type433Values=new String[array.length()];
					try{
					for(int i=0;i<array.length();i++){
						String key=array.get(i).toString();
						String value=types433Json.optString(key);
						type433Keys[i]=key;
						type433Values[i]=value;
					}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
			// With no types an empty array is used, so the spinner shows nothing and TypeStr keeps
			// its default.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item,
					type433Values != null ? type433Values : new String[0]);
			deviceType_SP.setAdapter(adapter);
			deviceType_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int position, long id) {
					 // The position indexes type433Keys because both arrays were filled in the
					 // same loop.
					 TypeStr=type433Keys[position];
					Log.v(TAG,TypeStr);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});
		// Finds the gateway's DeviceInfo by number; its user and password are used for every later
		// connectTo.
		for (int i = 0; i < Constants.listServer.size(); i++) {
			if (gid.equals(Constants.listServer.get(i).getDevno())) {
				info = Constants.listServer.get(i);
				break;
			}
		}
	}

	/**
	 * Shows a loading dialog, then on a pool thread posts the encoded {gwdevno, ua} to
	 * sen_info.php. Each element of the reply's "slist" is added to a fresh device433List as a
	 * string, and NETWORK_INIT_LIST433 closes the dialog.
	 */
	public void get433tDeviceList() {
		DialogUtil.instance().showLoadingDialog(Device433LearnActivity.this,
				getString(R.string.get_alarm_433));
		String[] keys = { "gwdevno", "ua" };
		String[] values = { gid, Constants.USER_NAME };
		device433List = new ArrayList<String>();
		JSONObject json = JsonGenerator.getInstance().create(keys, values);
		final String postChar = new String(
				JsonGenerator.encode_decode.encode(json.toString().trim()));
		final String url = Constants.ServerURL + "/sen_info.php";
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil.getInstance().post(url, postChar);
				Log.v(TAG,
						result);
				JsonGenerator.getInstance().device_edit_response(result);
				String jsonStr = JsonGenerator.getInstance().getString(result,
						"slist");
				// A missing "slist", or one given as the text "null", is treated as an empty
				// array.
				if (jsonStr == null || jsonStr.toLowerCase().equals("null")) {
					jsonStr = "[]";
				}
				try {
					Log.v(TAG, jsonStr.toString());
					JSONArray array = new JSONArray(jsonStr);
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							// Each element is expected to be a JSON object; its string form is
							// what the acode check later parses.
							JSONObject obj = (JSONObject) array.opt(i);
							device433List.add(obj.toString());
							Log.v(TAG,obj.toString());
						}
					}
					handler.sendEmptyMessage(NETWORK_INIT_LIST433);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One listener serves the screen's views and the buttons of every dialog, since each
		// dialog registers this activity.
		switch (v.getId()) {
		case R.id.search_code_img:
			showStartCueDialog();
			break;
		case R.id.left_layout:
			// Tapping the visible layout swaps it with the other one: left gives pushFlag 1, right
			// gives 0.
			pushFlag = switchFlag(true);
			break;
		case R.id.right_layout:
			pushFlag = switchFlag(false);
			break;
		case R.id.cancel_again_bt:
			dialogAgainCue.dismiss();
			stop();
			break;
		case R.id.learn_again_bt:
			dialogAgainCue.dismiss();
			reLearn433Device();
			break;
		case R.id.cancel_start_leanr_bt:
			dialogStartCue.dismiss();
			stop();
			break;
		case R.id.start_learn_bt:
			dialogStartCue.dismiss();
			reLearn433Device();
			break;
		case R.id.cancel_learn_bt:
			// Cancel during learning: stop the countdown, then reconnect so a stop request reaches
			// the gateway.
			TIME_FLAG = false;
			stopLearn433Device();
			dialogImgDialog.dismiss();
			break;
		case R.id.research_code_iv:
			dialogResult.dismiss();
			reLearn433Device();
			break;
		case R.id.sing_out_learn_bt:
			stopLearn433Device();
			dialogResult.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * true hides the left layout, shows the right one and returns 1; false does the reverse and
	 * returns 0.
	 */
	public int switchFlag(boolean flag) {
		if (flag) {
			left_RL.setVisibility(View.GONE);
			right_RL.setVisibility(View.VISIBLE);
			return 1;
		} else {
			left_RL.setVisibility(View.VISIBLE);
			right_RL.setVisibility(View.GONE);
		}
		return 0;
	}

	/**
	 * Closes the current channel, then reconnects on a pool thread. STOP_FLAG false makes the next
	 * authorization send OPERATE_TYPE_STOP, and LOGIN_AGAIN_FLAG true keeps the callback in the
	 * learning branch. No login timeout is armed here.
	 */
	public void stopLearn433Device() {
		stop();
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				//控制再次登录过程中循环停止
				STOP_FLAG=false;
				LOGIN_AGAIN_FLAG=true;
				connectTo(gid, info.getDevuser(), info.getDevpwd());
			}
		});
	}

	/**
	 * Resets all three flags to the learning-start state, closes any open channel, shows a loading
	 * dialog and arms the 30 s login timeout before connecting. Authorization then shows the
	 * countdown dialog and sends the start request.
	 */
	public void reLearn433Device() {
		TIME_FLAG = true;
		STOP_FLAG=true;
		LOGIN_AGAIN_FLAG=true;
		stop();
		DialogUtil.instance().showLoadingDialog(Device433LearnActivity.this, "");
		handler.sendEmptyMessageDelayed(LOGIN_OVER_TIME_STATE, LOGIN_OVER_TIME);
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				connectTo(gid, info.getDevuser(), info.getDevpwd());
			}
		});
	}

	/**
	 * A modal cue whose start and cancel buttons are handled in onClick.
	 */
	public void showStartCueDialog() {
		dialogStartCue = new Dialog(this, R.style.custom2dialog);
		dialogStartCue.setCanceledOnTouchOutside(false);
		dialogStartCue.setCancelable(false);

		View view = View.inflate(this, R.layout.dialog_433learn_start_cue,
				null);
		dialogStartCue.setContentView(view);
		dialogStartCue.show();
		view.findViewById(R.id.start_learn_bt).setOnClickListener(this);
		view.findViewById(R.id.cancel_start_leanr_bt).setOnClickListener(this);
	}

	public void showAgainCueDialog() {
		dialogAgainCue = new Dialog(this, R.style.custom2dialog);
		dialogAgainCue.setCanceledOnTouchOutside(false);
		dialogAgainCue.setCancelable(false);
		View view = View.inflate(this, R.layout.dialog_433learn_agian_cue,
				null);
		view.findViewById(R.id.learn_again_bt).setOnClickListener(this);
		view.findViewById(R.id.cancel_again_bt).setOnClickListener(this);
		dialogAgainCue.setContentView(view);
		dialogAgainCue.show();
	}

	/**
	 * Shows the modal countdown dialog and starts a pool thread. The thread posts the tick count
	 * about once per second: the message holding 0 arrives after the first sleep, and the one
	 * holding 50 after about 51 s. TIME_FLAG is checked only before each tick, so one more tick
	 * can still arrive after it is cleared.
	 */
	public void showIngCudeDialog() {
		dialogImgDialog = new Dialog(this, R.style.custom2dialog);
		View view = View.inflate(this, R.layout.dialog_device_433learn_ing,
				null);
		view.findViewById(R.id.cancel_learn_bt).setOnClickListener(this);
		time_TV = (TextView) view.findViewById(R.id.time_tv);
		dialogImgDialog.setContentView(view);
		dialogImgDialog.setCanceledOnTouchOutside(false);
		dialogImgDialog.setCancelable(false);
		dialogImgDialog.show();
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				while (TIME_FLAG) {
					Message msg = new Message();
					try {
						msg.what = TIMER_STATE;
						msg.obj = i;
						Thread.sleep(1000);
						i++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * The list always holds the single learned code, so the count label shows 1.
	 */
	public void showResultDialgo(final String addressCode) {
		final List<String> list = new ArrayList<String>();
		list.add(addressCode);
		Adapter433Learn adapter = new Adapter433Learn(this, list);
		dialogResult = new Dialog(this, R.style.custom2dialog);
		View view = View.inflate(this, R.layout.dialog_device_433learn_result,
				null);
		view.findViewById(R.id.sing_out_learn_bt).setOnClickListener(this);
		view.findViewById(R.id.research_code_iv).setOnClickListener(this);
		TextView addressCodeCount_TV = (TextView) view
				.findViewById(R.id.address_code_count_tv);
		addressCodeCount_TV.setText("" + list.size());
		ListView listView = (ListView) view.findViewById(R.id.learn_433_listview);
		listView.setAdapter(adapter);
		dialogResult.setContentView(view);
		dialogResult.setCanceledOnTouchOutside(false);
		dialogResult.setCancelable(false);
		dialogResult.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					final int position,
					long id) {
				// address_Code includes the prefix; it is stripped before being matched against
				// each known sensor's "acode", e.g. "011234" is looked up as "1234".
				address_Code=list.get(position);
				dialogResult.dismiss();
				List<String> acodeList=new ArrayList<String>();
				for(int i= 0;i<device433List.size();i++){
					String str = device433List.get(i);
					JSONObject jsonObject= null;
					try {
						jsonObject = new JSONObject(str);
						acodeList.add(jsonObject.optString("acode"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 地址码已被添加时标红
				if(acodeList.contains(address_Code.substring(prefix.length(), address_Code.length()))){
					deviceCode_TV.setTextColor(getResources().getColor(R.color.RED));
				} else {
					deviceCode_TV.setTextColor(deviceCodeColors);
				}

				deviceCode_TV.setText(address_Code);
				// stopLearn433Device calls stop again, and repeated calls only log; it then
				// reconnects to send the stop request.
				stop();
				stopLearn433Device();
			}
		});
	}
	/**
	 * Receives GlnkChannel callbacks and only reads flags and posts to the handler, so every view
	 * change happens on the handler's thread.
	 */
	class MyDataSource extends DataSourceListener2 {

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			// A disconnect counts as success only during the list push (LOGIN_AGAIN_FLAG false)
			// and only with errcode -2.
			if(LOGIN_AGAIN_FLAG==false){
				if(errcode==-2){
					handler.sendEmptyMessage(NETWORK_SUCCESSFUL);
				}

			}
		}


		@Override
		public void onPermision(int permission) {
		}

		public void onRecvDevRecVersion(int version, int revision) {

		}

		@Override
		public void onAuthorized(final int result) {
			super.onAuthorized(result);
			Log.v(TAG,"result_code="+result);
			MyThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					if (result == 1) {
						if(LOGIN_AGAIN_FLAG==true){
							// Start path: drop the login timeout, show the countdown dialog and
							// request learning for the selected type.
							if (STOP_FLAG) {
								handler.removeMessages(LOGIN_OVER_TIME_STATE);
								handler.sendEmptyMessage(LOGIN_STATE);
								channel.sendData(TLV_T_GET_433DEVICE_ADDRCODE_REQ,
										get433Byte(OPERATE_TYPE_START,
												getDevicType(TypeStr)));
								Log.v(TAG,"return typestr="+TypeStr);
							} else {
								channel.sendData(
										TLV_T_GET_433DEVICE_ADDRCODE_REQ,
										get433Byte(OPERATE_TYPE_STOP,
												getDevicType(TypeStr)));
							}
						}else{
							// List-push path: the stored server reply is sent as a NUL-terminated
							// string.
							channel.sendData(TLV_T_CODE_REQ, (deviceOrderJson+"\0" ).getBytes());
						}
					}
				}
			});
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			try{
				// Address replies are used only while learning has not been told to stop; the
				// trimmed text goes to the handler and ends the countdown.
				if (type == TLV_T_GET_433DEVICE_ADDRCODE_RSP) {
					if (STOP_FLAG) {
						String str = new String(data);
						str = str.trim();
						Message msg = new Message();
						msg.what = ADDRESS_CODE_STATE;
						msg.obj = str;
						handler.sendMessage(msg);
						TIME_FLAG = false;
					}
				}
				if(type==TLV_T_CODE_RSP){
					handler.sendEmptyMessage(NETWORK_SUCCESSFUL);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new data source and channel on every call and overwrites the field, so every caller
	 * runs stop() first. The three number arguments pass through unchanged.
	 */
	public void connectTo(String gid, String uname, String passwd) {
		myDataSource = new MyDataSource();
		channel = new GlnkChannel(myDataSource);
		channel.setMetaData(gid.getBytes(), uname.getBytes(), passwd.getBytes(), 0,
				3, 0);
		channel.setModeChangeable(false);
		channel.start();
	}

	/**
	 * Stops, releases and clears the channel; once it is null, further calls only log.
	 */
	private void stop() {
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		} else {
			Log.v(TAG, "channel is null");
		}
	}

	/**
	 * Payload is the operate type's bytes followed by the device type's bytes. Each int is turned
	 * into bytes by MyUtil.int2bytes and then reversed by transArra before it is written.
	 */
	public byte[] get433Byte(int operateType, int deviceType) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil util = new MyUtil();
		byte[] opBtyes = util.int2bytes(operateType);
		byte[] opB = transArra(opBtyes);
		try {
			dos.write(opB);
			byte[] deTypes = util.int2bytes(deviceType);
			byte[] dep = transArra(deTypes);
			dos.write(dep);
			dos.close();
			baos.close();
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}
		byte[] data = baos.toByteArray();
		return data;
	}

	// 反转字节顺序
	public byte[] transArra(byte[] data) {
		// Reverses the array, e.g. {1,2,3,4} gives {4,3,2,1}; an empty array gives an empty array.
		byte[] b = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			b[i] = data[data.length - 1 - i];
		}
		return b;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_433_learn);
		// The SDK is set up before the views and before any channel is created.
		SDKinitUtil.initGlnkSDK();// 初始化SDK
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the channel if the screen goes away mid-session.
		stop();
	}

	/**
	 * Parses only the last character as a digit: 2 to 7 are returned unchanged and any other digit
	 * gives 1. For example "0x05" gives 5 and "0x08" gives 1.
	 */
	public int getDevicType(String deviceType) {
		int device = Integer.parseInt(deviceType.substring(deviceType.length() - 1,
				deviceType.length()));
		switch (device) {
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
			case 7:
				return 7;
		}
		return 1;
	}
	//添加请求
	public void getPostJson(){
		final String deviceName = deviceName_ET.getText().toString();
		final String addressCode = deviceCode_TV.getText().toString();
		if (NetWorkUtils.isNetworkAvailableCue(this)) {
			if (deviceName.trim().equals("")) {
				Toast.makeText(Device433LearnActivity.this, getResources().getString(R.string.device_name_cannot_null), Toast.LENGTH_SHORT)
						.show();
			} else if(addressCode.length()<3){
				Toast.makeText(this,getResources().getString(R.string.address_code_3) , Toast.LENGTH_SHORT).show();
			}else{
				DialogUtil.instance().showLoadingDialog(
						Device433LearnActivity.this, getString(R.string.adding_alarm_433));
				handler.sendEmptyMessageDelayed(ADD_DEVIC_STATE,
						ADD_DEVICE_TIME);
				MyThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						String[] keys = { "ua", "gwdevno", "comname", "acode",
								"tcode", "senname", "pushflag"};
						// The first prefix.length() characters are cut from the field whether it
						// was learned or typed.
						String[] values = {Constants.USER_NAME, gid,prefix,addressCode.substring(prefix.length(), addressCode.length()), TypeStr,deviceName, pushFlag + ""};
						JSONObject json = JsonGenerator.getInstance().create(
								keys, values);
						final String postChar = new String(
								JsonGenerator.encode_decode.encode(json
										.toString().trim()));
						final String url = Constants.ServerURL
								+ "/sen_devadd.php";
						String result = HttpUtil.getInstance().post(url,
								postChar);
						RC4_Base64_encode_decode encode_decode=new RC4_Base64_encode_decode();
						Log.v(TAG,
								encode_decode.decode(result));
						String code = JsonGenerator.getInstance().getString(
								result, "re");
						// A missing "re" becomes "-1", which shows the generic error.
						if (code == null || code.length() == 0) {
							code = "-1";
						}
						JsonGenerator.getInstance().getString(result, "sendevid");
						Message msg=new Message();
						if (Integer.parseInt(code) == 1) {
							String[] keys2 = { "gwdevno", "ua" };
							String[] values2 = { gid,Constants.USER_NAME};
							JSONObject json2 = JsonGenerator.getInstance().create(keys2, values2);
							Log.v(TAG,
									"json2="+json2);
							final String postChar2 = new String(
									JsonGenerator.encode_decode.encode(json2
											.toString().trim()));
							final String url2 = Constants.ServerURL
									+ "/sen_info.php";
							deviceOrderJson = HttpUtil.getInstance().post(url2,
									postChar2);
							Log.v(TAG,
									"return_json2="+encode_decode.decode(result));
							stop();
							// Set before connectTo, so the authorization callback sends
							// deviceOrderJson instead of a learn request.
							LOGIN_AGAIN_FLAG=false;
							connectTo(gid, info.getDevuser(), info.getDevpwd());
						} else {
							msg.what = NETWORK_REQUEST_STATE;
							msg.obj = code;
							handler.sendMessage(msg);
						}
					}
				});
			}
		}
	}
}
