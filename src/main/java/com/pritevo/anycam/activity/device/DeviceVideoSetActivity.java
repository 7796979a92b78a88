/*
 * Reads and writes a camera's horizontal and vertical image flip settings over a GlnkChannel.
 * Opening the screen starts a channel, and once it is authorized a 1038 request is sent. A
 * successful 1039 reply, decoded with a key built from "GLOPT" plus the gid, fills vInfo and sets
 * the paired layouts. Taps change the in-memory VideoInfo. The title bar's right button reconnects
 * with connectFlag false, so authorization sends 1036 carrying vInfo, and a 1037 reply closes the
 * screen. Each request arms a 50-second delayed message that stops the channel and shows a timeout
 * toast unless a reply removes it first.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.VideoInfo;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVideoSetActivity extends BaseActivity implements View.OnClickListener, TitleBarHandler {

	private TitleBarView titleBar;
	
	private RelativeLayout left_RL,right_RL,left2_RL,right2_RL;
	
	private String gid, user, password;
	private GlnkChannel channel = null;
	private VideoInfo vInfo =null;
	/**
	 * rightFlag is false while a save is in progress, which blocks layout taps; connectFlag picks
	 * what onAuthorized sends, true for the 1038 read and false for the 1036 write.
	 */
	private boolean rightFlag=true,connectFlag=true;
	private final int GETDATA = 1,SENDORDER =2;
	/**
	 * 50 * 1000 ms gives a 50-second timeout, used for both GETDATA and SENDORDER.
	 */
	private final int delayMillis = 50* 1000;
	private MyDataSourcListener myDataSoureListener ;
	/**
	 * True while the first fetch is pending, false once it timed out or the device reported
	 * failure; ClickRight uses it to choose which toast to show.
	 */
	private boolean EDITFLAG = true;
	
	/**
	 * Channel callbacks post here by message code, so the dialogs and toasts below run on this
	 * handler's thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This only fires if no 1039 reply removed it within 50 s, so the fetch is marked as
			// failed.
			case GETDATA:
				EDITFLAG=false;
				DialogUtil.dismissDialog();
				DelayToast();
				break;
			case SENDORDER:
				DelayToast();
				if (DialogUtil.instance() !=null) {
					DialogUtil.dismissDialog();
				}
				break;
			// Codes 20 and 21 come from onDisconnected; this dialog cannot be cancelled, and
			// confirming it finishes the activity.
			case 20:
				handler.removeMessages(GETDATA);
				DialogUtil.dismissDialog();
				
				DialogAllCueUtils dUtils = new DialogAllCueUtils(DeviceVideoSetActivity.this, getString(R.string.user_pswd_wrong), new DialogAllCueUtils.onSureListener() {

					@Override
					public void showDialogSure(Dialog dialog) {
						DeviceVideoSetActivity.this.finish();
						dialog.dismiss();
						
					}
				});
				dUtils.setContentTextCenter();
				dUtils.setCancelable(false);
				dUtils.setCanceledOnTouchOutside(false);
				dUtils.showDialog();
				break;
			case 21:
				// Any other disconnect removes both pending timeouts, so no timeout toast follows
				// the dialog.
				handler.removeMessages(GETDATA);
				handler.removeMessages(SENDORDER);
				DialogUtil.dismissDialog();
				DialogAllCueUtils dUtils2 = new DialogAllCueUtils(DeviceVideoSetActivity.this, getString(R.string.status_zero), new DialogAllCueUtils.onSureListener() {

					@Override
					public void showDialogSure(Dialog dialog) {
						DeviceVideoSetActivity.this.finish();
						dialog.dismiss();
						
					}
				});
				dUtils2.setContentTextCenter();
				dUtils2.setCancelable(false);
				dUtils2.setCanceledOnTouchOutside(false);
				dUtils2.showDialog();
				break;
			default:
				break;
			}
	
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicevideo_set);
		// The SDK is set up before initData calls connectTo, which creates a GlnkChannel; initView
		// runs first because initData writes to titleBar.
		SDKinitUtil.initGlnkSDK();
		initView();
		initData();
		listener();
	}
	
	@Override
	protected void initListener() {
		
	}

	private void initView() {
		left_RL = (RelativeLayout) findViewById(R.id.left_layout);
		right_RL = (RelativeLayout) findViewById(R.id.right_layout);
		left2_RL = (RelativeLayout) findViewById(R.id.left_layout1);
		right2_RL = (RelativeLayout) findViewById(R.id.right_layout2);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setRightText(getString(R.string.save_));
		titleBar.setTitleBarClickListener(this);
	}
	
	private void initData() {
		titleBar.setTitle(getResources().getString(R.string.imagesetting));
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		user = intent.getStringExtra("user");
		password = intent.getStringExtra("pswd");
		
		EDITFLAG = true;
		// connectFlag is still true here, so the authorization callback requests the current
		// settings with 1038.
		connectTo(gid, user, password);
		DialogUtil.instance().showLoadingDialog(this, getString(R.string.loading1));
		// This timeout is removed when a 1039 reply arrives; otherwise GETDATA stops the channel.
		handler.sendEmptyMessageDelayed(GETDATA, delayMillis);
	}

	
	private void listener() {
		left_RL.setOnClickListener(this);
		right_RL.setOnClickListener(this);
		left2_RL.setOnClickListener(this);
		right2_RL.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// vInfo stays null until a 1039 reply succeeds, so any tap before then shows a failure
		// dialog that closes the screen.
		if (vInfo==null) {
			DialogAllCueUtils dUtils = new DialogAllCueUtils(DeviceVideoSetActivity.this, getString(R.string.datafali), new DialogAllCueUtils.onSureListener() {

				@Override
				public void showDialogSure(Dialog dialog) {
					DeviceVideoSetActivity.this.finish();
					dialog.dismiss();
					
				}
			});
			dUtils.setContentTextCenter();
			dUtils.setCancelable(false);
			dUtils.setCanceledOnTouchOutside(false);
			dUtils.showDialog();

		}else{
			switch (arg0.getId()) {
			case R.id.left_layout:
				// Each pair shows exactly one layout; tapping left_layout shows right_layout and
				// sets horizontal rotation to true, which matches setHorizonVisible(true).
				if(rightFlag){
					left_RL.setVisibility(View.GONE);
					right_RL.setVisibility(View.VISIBLE);
					vInfo.setHorizontalRotation(true);
				}
				break;
			case R.id.right_layout:
				if(rightFlag){
					right_RL.setVisibility(View.GONE);
					left_RL.setVisibility(View.VISIBLE);
					vInfo.setHorizontalRotation(false);
				}
				break;
			case R.id.left_layout1:
				if(rightFlag){
					left2_RL.setVisibility(View.GONE);
					right2_RL.setVisibility(View.VISIBLE);
					vInfo.setVerticalRotation(true);
				}
				break;
			case R.id.right_layout2:
				if(rightFlag){
					vInfo.setVerticalRotation(false);
					right2_RL.setVisibility(View.GONE);
					left2_RL.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}	
	}
	
	@Override
	public void ClickRight() {
		// Pressing again while a save is running (rightFlag false) only re-enables edits and
		// restores the label; with data it starts a save; with no data it toasts loading or
		// failure depending on EDITFLAG.
		if (rightFlag==false && vInfo!=null) {
			rightFlag = true;
			titleBar.setRightText(getString(R.string.save_));
		} else if (rightFlag==true && vInfo!=null) {
			showDialog();
			rightFlag = false;
			connectFlag = false;
			// The code reconnects instead of reusing the channel so that onAuthorized fires again
			// and, now that connectFlag is false, sends 1036.
			connectTo(gid, user, password);
			handler.sendEmptyMessageDelayed(SENDORDER, delayMillis);
		}else{
			if(EDITFLAG){
				Toast.makeText(this, getResources().getString(R.string.loading1), Toast.LENGTH_SHORT).show();
			}
			if (!EDITFLAG) {
				Toast.makeText(this, getResources().getString(R.string.obtain_data_fail), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void ClickLeft() {
		finish();
	}
	
	private void connectTo(String gid, String user, String passwd) {
		// Stopping first keeps at most one channel alive before the field is replaced.
		stop();
		myDataSoureListener = new MyDataSourcListener();
		channel = new GlnkChannel(myDataSoureListener);
		channel.setMetaData(gid, user, passwd, 0, 3, 0);
		channel.start();
	}

	private void stop() {
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending timeouts are removed so no delayed message reaches a destroyed activity; then
		// the channel is released.
		handler.removeCallbacksAndMessages(null);
		stop();
	}
	
	/**
	 * The opt getters return 0, false or "" for missing keys, so {"HorizontalRotation":true}
	 * yields horizontal true, vertical false, color 0 and no exception.
	 */
	public VideoInfo anaJson(JSONObject json){
		VideoInfo info = new VideoInfo();
		info.setColor(json.optInt("Color"));
		info.setContrast(json.optInt("Contrast"));
		boolean horizontal = json.optBoolean("HorizontalRotation");
		Log.v("boshu", horizontal+"?boolean");
		info.setHorizontalRotation(json.optBoolean("HorizontalRotation"));
		info.setInfrared(json.optString("Infrared"));
		info.setLightness(json.optInt("Lightness"));
		info.setSaturation(json.optInt("Saturation"));
		info.setSceneMode(json.optString("SceneMode"));
		info.setVerticalRotation(json.optBoolean("VerticalRotation"));
		return info;
	}

	
	/**
	 * true shows right_layout, the same state a tap on left_layout produces.
	 */
	public void setHorizonVisible(boolean flag1){
		if (flag1) {
			left_RL.setVisibility(View.GONE);
			right_RL.setVisibility(View.VISIBLE);
		}else{
			right_RL.setVisibility(View.GONE);
			left_RL.setVisibility(View.VISIBLE);
		}
	}
	
	public void setVerticalVisible(boolean flag2){
		if (flag2) {
			left2_RL.setVisibility(View.GONE);
			right2_RL.setVisibility(View.VISIBLE);
		}else{
			right2_RL.setVisibility(View.GONE);
			left2_RL.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Syncs both layout pairs to the device's settings after a successful fetch.
	 */
	public void openButton(VideoInfo vInfo){
		setHorizonVisible(vInfo.isHorizontalRotation());
		setVerticalVisible(vInfo.isVerticalRotation());
	}
	
	public void showDialog(){
		DialogUtil.instance().showLoadingDialog(this, R.string.configing);
		DialogUtil.instance().showDialog();
	}
	
	/**
	 * Stopping the channel here drops the connection that timed out.
	 */
	private void DelayToast() {
		stop();
		Toast.makeText(DeviceVideoSetActivity.this, getResources().getString(R.string.operatetimeout), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Posts to the UI thread because it is called from channel callbacks; the dialog is dismissed
	 * before the toast with the given string resource appears.
	 */
	private void runOnMainThread(final int id){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (DialogUtil.instance() != null) {
					DialogUtil.dismissDialog();
					Toast.makeText(DeviceVideoSetActivity.this, getResources().getString(id), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	class MyDataSourcListener extends DataSourceListener2{

		@Override
		public void onDisconnected(int errcode) {
			// Every disconnect code is forwarded; -20 goes to message 20 and every other code goes
			// to 21.
			super.onDisconnected(errcode);
			// -20: wrong user name or password
			if (errcode == -20) {
				handler.sendEmptyMessage(20);
			}else {
				handler.sendEmptyMessage(21);
			}
		}

		@Override
		public void onAuthorized(int arg0) {
			super.onAuthorized(arg0);
			// A local copy makes the worker thread send on this channel even if the field is later
			// replaced or cleared; a stopped channel sends nothing.
			final GlnkChannel ch = channel;
			if (ch == null) {
				return;
			}
			// sendData runs on a new thread, not on the callback thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if (connectFlag) {
						ch.sendData(1038, JsonGenerator_setting.getInstance().getVideoPhotoJson(gid, "1038").getBytes());
					}else {
						ch.sendData(1036, JsonGenerator_setting.getInstance().setVideoPhotoJson(gid, vInfo).getBytes());
					}
				}
			}).start();
			
		}
		@Override
		public void onPermision(int k) {
		}
		
		public void onRecvDevRecVersion(int count, int ver) {
		}
		
		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			if (type==1039) {
				RC4_Base64_encode_decode rc42 = new RC4_Base64_encode_decode();
				// A null decode result drops the reply, leaving the pending timeout to fire.
				String result = rc42.decode3(new String(data), "GLOPT"+gid);
				if (result == null) { return; }
				JSONObject json;
				try {
					json = new JSONObject(result);
					// A missing ReSuc or ImageGetOpt throws a JSONException, which is only
					// printed, so the GETDATA timeout still runs.
					boolean reSuc = json.getBoolean("ReSuc");
					if (reSuc) {
						handler.removeMessages(GETDATA);
						JSONObject ImageJson = json.getJSONObject("ImageGetOpt");
						// vInfo is set on the callback thread and then read on the UI thread in
						// openButton.
						vInfo = anaJson(ImageJson);
						DeviceVideoSetActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								openButton(vInfo);
								DialogUtil.dismissDialog();
							}
						});
					} else {
						handler.removeMessages(GETDATA);
						EDITFLAG = false;
						runOnMainThread(R.string.obtain_data_fail);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			// 1037 acknowledges a write, so the save timeout is cleared, success is toasted and
			// the screen closes.
			if (type ==1037) {
				handler.removeMessages(SENDORDER);
				runOnMainThread(R.string.config_sucess);
				DeviceVideoSetActivity.this.finish();
			}
		}
		
	};
		
};
