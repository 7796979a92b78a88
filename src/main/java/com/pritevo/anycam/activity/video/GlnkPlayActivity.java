/*
 * Plays live video from one device, picked by the "gid" intent extra, on a MultiVideoView that can
 * show one or four channel windows. Beside the video sit a FramePTZView control strip, a channel
 * selector, and feature panels chosen by the device type. Most work goes through MyHandler.
 * onResume and channel clicks post VIDEO_PLAY, which calls play(), and onPause posts STOP_PLAY;
 * delayed messages serve as timeouts for talk, stream switching, remote switches, the bulb query
 * and unlock. Commands reach the device as numbered byte payloads, and replies come back through
 * onVideoIoCtrl under matching type numbers. On each resume an HTTP query fetches the
 * cloud-storage status, which decides whether the cloud button opens cloud playback or the payment
 * page.
 */
package com.pritevo.anycam.activity.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.example.topnewgrid.tools.DataTools;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.WebPayActivity;
import com.pritevo.anycam.activity.device.DeviceEditActivity;
import com.pritevo.anycam.activity.device.DeviceSettingActivity;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.message.DeviceAlarmMessageActivity;
import com.pritevo.anycam.activity.video.FramePTZView.OnPTZControlClick;
import com.pritevo.anycam.activity.video.MultiVideoView.onTouchCallBack;
import com.pritevo.anycam.activity.video.SingleVideoView.IGetChannels;
import com.pritevo.anycam.activity.video.SingleVideoView.IOnGetDeviceResponse;
import com.pritevo.anycam.activity.video.SingleVideoView.ViewInvalidateImgCallback;
import com.pritevo.anycam.activity.video.playstate.IChannelPlayState;
import com.pritevo.anycam.activity.video.playstate.IFocusViewChange;
import com.pritevo.anycam.activity.video.playstate.IRecordState;
import com.pritevo.anycam.activity.video.playstate.IVideoViewState;
import com.pritevo.anycam.api.bean.DevFunInfo;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DeviceStatusManager.DeviceStatusObject;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.HttpUtil.IGetHttpResult;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.utils.savePicture;
import com.pritevo.anycam.views.DeviceChannelsView;
import com.pritevo.anycam.views.DeviceChannelsView.OnChannelClick;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;
import com.pritevo.protocol.OWSP_StreamType;
import com.pritevo.protocol.TLV_Control_Stream_Req;
import com.pritevo.protocol.TLV_Control_Stream_Rsp;
import com.pritevo.protocol.TLV_V_FormatStorage_Rsp;
import com.pritevo.protocol._TLV_T_BULBMODE_RSP;
import com.pritevo.protocol._TLV_T_REMOTE_CONTROL_SWITCH_RSP;
import com.pritevo.protocol._TLV_V_Lock_Req;
import com.pritevo.protocol._TLV_V_Lock_Rsp;
import com.pritevo.protocol._TLV_V_RCSwitchRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.stripe.example.dialog.CustomFragmentDialog;

import glnk.media.GlnkDataSource;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because MyHandler is a static nested class that reaches the activity
 * only through a WeakReference.
 */
@SuppressLint("HandlerLeak")
public class GlnkPlayActivity extends BaseActivity implements OnClickListener, IGetChannels,
		OnPTZControlClick, IOnGetDeviceResponse, IFocusViewChange, IVideoViewState {

	private static final String TAG = "GlnkPlayActivity";
	public static final int REQUEST_CODE_EDIT = 203;
	public static final int RESULT_FINSH = 2584;
	private View videoPanrent;
	private View progressBar;
	private Rect rect = new Rect();
	private MultiVideoView videoRelativeLayout = null;
	private FramePTZView mFramePTZview = null;

	/**
	 * These flags are static, so their values outlive a single instance. When nostop is true,
	 * onResume does not post a new play and onPause skips the snapshot and STOP_PLAY. isPlaying is
	 * true between onResume and onPause. isSingleView tracks whether the channel bar is hidden.
	 */
	public static boolean nostop, isSingleView, isPlaying = false;

	float x_temp01 = 0, y_temp01 = 0, x_temp02 = 0, y_temp02 = 0;
	Bitmap bitmap_capture = null;
	boolean volume = false, speaking = false, recording = false;
	/**
	 * Read from the "status" preferences under the gid key, defaulting to 1. A negative value
	 * makes the history button show the status_zero toast instead of opening playback search.
	 */
	public int status = -1;
	/**
	 * WindowTouchListener posts TURN direction texts only while this equals 1; onPause resets it
	 * to 0.
	 */
	int onauth = 0;
	/**
	 * When true, the history button shows the wrong-password toast instead of opening playback
	 * search.
	 */
	boolean flag_user_pswd = false;

	/**
	 * Data source of the focused video. play and onPTZClick refresh it from videoRelativeLayout,
	 * and the bulb methods fetch it when null. openTalk, openAudio and stoptalking dereference it
	 * without a null check, so their callers test it first.
	 */
	GlnkDataSource source;
	/**
	 * Set true only when the cloud query reports status 1 for a device whose devno matches gid; it
	 * selects cloud playback over the payment page.
	 */
	private boolean isCloudRecordEnable = false;
	RelativeLayout rela_baby = null;
	RelativeLayout rela_dog = null;
	LinearLayout linear_fisheye = null;
	/**
	 * Each flag picks whether the next click sends OPEN_VALUE or CLOSE_VALUE. Neither flag changes
	 * on click; both change only when SWITCH_SUCCESSED is handled.
	 */
	boolean isBabyPlay = false;
	boolean isGiveFood = false;
	public boolean isconfig;
	private MyHandler handler = new MyHandler(this);
	private int screenWidth;
	private int screenHeight;

	/**
	 * When true, the cloud button shows the "in use" toast and does nothing else. It is written
	 * from the "order" field of the cloud reply and cleared by message id "9" or re "6".
	 */
	private boolean isUseing = false;
	/**
	 * Set when a cloud device reports message id "8"; it is forwarded to the cloud playback
	 * activity as the "noConintue" extra.
	 */
	private boolean noConintue = false;
	/**
	 * Current stream mode, SD or HD. PTZ index 12 flips it, and onPause and restar reset it to SD.
	 */
	private int streamType = OWSP_StreamType.OWSP_VIEWMODE_SD;
	/**
	 * Guards stream switching against re-entry while a switch is pending. It is cleared on
	 * SWITCH_TIME_OUT, two seconds after the 432 reply, and whenever the play-all state forces SD.
	 */
	private boolean isUpDate = false;
	/**
	 * Set by SWITCH_TIME_OUT so that a late 432 reply neither hides tv_vod nor updates the stream
	 * type.
	 */
	private boolean isTimeOut = false;
	private String triggertype;
	private int searchCount = 0;

	/**
	 * Stays false until play's frame callback reports the first image. onPTZClick ignores every
	 * click until then, and onResume clears it before replaying.
	 */
	private boolean imgisResume = false;

	/**
	 * The cloud button does anything only while this is true. It starts true and is set true again
	 * on every non-empty cloud reply.
	 */
	private boolean isFreshCloud = true;

	String deviceaccount, devicepswd, dname;
	TitleBarView titleBar;
	String comid = "";
	private TextView tv_vod;
	private TextView tv_text;
	TextView tv_babyplay, tv_connect_status, tv_givefood;

	private Bitmap bitMap;
	public static String gid;
	private DeviceInfo deviceInfo;
	private ImageView imageView;
	private DeviceChannelsView deviceChannelsView;
	private showDiaglogReceiver receiver;
	private String path;
	ImageView img_capture, img_record, img_audio, img_talk,
			img_swith_land, img_givefood, img_babyplay;

	/**
	 * Brightness sent with the bulb mode. The device reply sets it, and the manual-mode toggle
	 * switches it between 0 and 100.
	 */
	private int brightness = 0;
	private String mRentId = null;
	private View mFrameParent;
	private View bulb;
	/**
	 * True when the device's function info reports bulb == 1. It shows the bulb button and lets
	 * getBulbMode send its query.
	 */
	private boolean isBulb;

	String ip;
	int mode;
	/**
	 * Counts consecutive zero reports in saveDate; two in a row restart playback.
	 */
	private int restarCount;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws when the
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		isTitleNoEnable = true;
		setContentView(R.layout.activity_glnk_play);
		// The SDK is initialised before any play message can be posted from onResume.
		SDKinitUtil.initGlnkSDK();
		nostop = false;
		rela_baby = (RelativeLayout) findViewById(R.id.rela_baby);
		rela_dog = (RelativeLayout) findViewById(R.id.rela_dog);
		linear_fisheye = (LinearLayout) findViewById(R.id.linear_fisheye);
		tv_givefood = (TextView) findViewById(R.id.tv_givefood);
		tv_babyplay = (TextView) findViewById(R.id.tv_babyplay);
		img_babyplay = (ImageView) findViewById(R.id.img_babyplay);
		img_givefood = (ImageView) findViewById(R.id.img_givefood);
		// Music and feeding clicks send open or close according to the current flag, then wait for
		// the device reply. SWITCH_SUCCESSED flips the flag; SWITCH_TIME_OUT restarts playback if
		// no reply comes within two seconds.
		img_babyplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isBabyPlay) {
					sendSwitchReq(SwitchType.MUSIC_SWITCH,
							SwitchOCValue.OPEN_VALUE,
							0);
				} else {
					sendSwitchReq(SwitchType.MUSIC_SWITCH,
							SwitchOCValue.CLOSE_VALUE,
							0);
				}
			}
		});
		img_givefood.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isGiveFood) {
					Log.i("", "img_givefood click");
					sendSwitchReq(SwitchType.FEEDING_SWITCH,
							SwitchOCValue.OPEN_VALUE,
							0);
				} else {
					sendSwitchReq(SwitchType.FEEDING_SWITCH,
							SwitchOCValue.CLOSE_VALUE,
							0);
				}
			}
		});
		tv_connect_status = (TextView) findViewById(R.id.tv_connect_status);
		img_capture = ((ImageView) findViewById(R.id.ima_capture));
		img_record = ((ImageView) findViewById(R.id.ima_record));
		img_audio = ((ImageView) findViewById(R.id.ima_audio));
		img_talk = ((ImageView) findViewById(R.id.ima_talk));
		img_swith_land = ((ImageView) findViewById(R.id.ima_switch_land));
		// Capture, record, audio and talk icons stay disabled until onVideoAuthed reports
		// remoteversion 1.
		setIconFunctionEnable(false);

		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setRightIncon(R.drawable.gear);
		// The gear opens device settings with the gid and the device record. onActivityResult
		// handles the result under REQUEST_CODE_EDIT.
		titleBar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
				if (deviceInfo != null) {
					Intent intent = new Intent();
					intent.setClass(GlnkPlayActivity.this, DeviceSettingActivity.class);
					intent.putExtra("gid", gid);
					intent.putExtra("device", deviceInfo);
					startActivityForResult(intent, REQUEST_CODE_EDIT);
				}
			}

			@Override
			public void ClickLeft() {
				finish();

			}
		});
		videoPanrent = findViewById(R.id.video_panrent);
		progressBar = findViewById(R.id.progressBar1);
		videoRelativeLayout = (MultiVideoView) findViewById(R.id.video_window0);
		// The activity listens for channel counts, device replies and view-count changes from the
		// video layout.
		videoRelativeLayout.setChannelUpdateListener(this);
		videoRelativeLayout.setOnGetDeviceResponse(this);
		videoRelativeLayout.addViewNumStateObserver(this);

		mFramePTZview = (FramePTZView) findViewById(R.id.test_ptz);
		mFrameParent = findViewById(R.id.test_ptz_p);
		mFramePTZview.setOnPTZControlClick(this);

		tv_vod = (TextView) findViewById(R.id.tv_vod);
		tv_text = (TextView) findViewById(R.id.tv_text);
		
		
		bulb = findViewById(R.id.rela_bulb);
		bulb.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                getBulbMode();
            }
        });

		// Video size and control placement are computed for the starting orientation before the
		// intent extras are read.
		initVideoWindowLayout();
		changeLayout(getResources().getConfiguration());
		initListener();
		Intent extra = getIntent();
		// A missing gidtype falls back to a value that matches none of fressIconStatus's cases, so
		// no type-specific panel is shown.
		Constants.GIDTYPE = extra.getStringExtra("gidtype");
		if (Constants.GIDTYPE == null) {
			Constants.GIDTYPE = "fxck";
		}
		gid = "";
		gid = extra.getStringExtra("gid");
		
		// The bulb button is revealed through the SHOW_BULB message, and isBulb lets getBulbMode
		// send its query.
		DevFunInfo funtionforDeviceno = Constants.getFuntionforDeviceno(gid);
		Log.e(TAG, "funtionforDeviceno=======" + funtionforDeviceno);
		if(funtionforDeviceno!=null){
			int bulb = funtionforDeviceno.getBulb();
			if(bulb==1){
				isBulb = true;
				handler.sendEmptyMessage(handler.SHOW_BULB);
			}
		}

		SharedPreferences data = getApplicationContext().getSharedPreferences(
				"status", Context.MODE_APPEND);
		// A gid with no stored entry reads as 1, which lets history open normally.
		status = data.getInt(gid, 1);
		deviceaccount = extra.getStringExtra("user");
		devicepswd = extra.getStringExtra("pswd");
		path = extra.getStringExtra("pic");
		isconfig = extra.getBooleanExtra("isconfig", false);

		imageView = (ImageView) findViewById(R.id.img_bmg);
		imageView.setVisibility(View.INVISIBLE);
		tv_vod.setVisibility(View.INVISIBLE);

		// This must run after gid is assigned, because it looks up the device record by gid to
		// decide between single and multi-channel layout.
		initDeviceChannelsView();

		videoRelativeLayout.addObserver(deviceChannelsView);
		videoRelativeLayout.setFocusVideoChangeListener(this);
		// In landscape, a tap on the video shows the PTZ strip, and the channel bar when there is
		// more than one channel. It then re-arms the 3-second DIMISS_CTRL_ICON that hides them
		// again.
		videoRelativeLayout.setOnTouchCallBack(new onTouchCallBack() {

			@SuppressLint("InlinedApi")
			@Override
			public void callBack() {
				if (GlnkPlayActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					handler.removeMessages(handler.DIMISS_CTRL_ICON);
					mFrameParent.setVisibility(View.VISIBLE);
					if (deviceChannelsView.getChildCount() > 1) {
						deviceChannelsView.setVisibility(View.VISIBLE);
					}

					handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON,
							3000);

				}
			}
		});

		initAlarmMsgBtnStatus();

		addTalkPressView();
		// A second lookup fills the title and company id. A non-blank chanums rebuilds the channel
		// bar, and a non-numeric chanums would throw from Integer.valueOf.
		deviceInfo = getDeviceInfoByGid(gid);
		if (deviceInfo == null) {
			dname = "";
		} else {
			dname = deviceInfo.getDevname();
			comid = deviceInfo.getComid();
			String chanTotal = deviceInfo.getChanums();
			if (chanTotal != null && chanTotal.trim().length() > 0) {
				deviceChannelsView.freshDeviceChannels(Integer.valueOf(chanTotal));
			}
		}
		titleBar.setTitle(dname);

		// This receiver stays registered for the whole activity lifetime and is unregistered in
		// onDestroy.
		receiver = new showDiaglogReceiver();
		IntentFilter intentFilter = new IntentFilter("com.pritevo.anycam.showdialog");
		registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Returns every mode label to white and hides the on/off toggle before a new selection is
	 * highlighted.
	 */
	private void clearTvColor(){
		tvIsOpen.setVisibility(View.GONE);
		tvNight.setTextColor(getResources().getColor(R.color.WHITE));
		tvFullColor.setTextColor(getResources().getColor(R.color.WHITE));
		tvIntelligent.setTextColor(getResources().getColor(R.color.WHITE));
		tvManual.setTextColor(getResources().getColor(R.color.WHITE));
		tvIsOpen.setTextColor(getResources().getColor(R.color.WHITE));
	}
	
	/**
	 * Bulb mode as the dialog shows it: 0 highlights night, 1 full colour, 2 intelligent, 3
	 * manual. Values outside 0..3 highlight nothing.
	 */
	private int bulbEnum;
	private TextView tvNight,tvFullColor,tvIntelligent,tvManual,tvIsOpen;
	/**
	 * Called on the UI thread after the 1248 reply has stored bulbEnum and brightness. It cancels
	 * the query timeout, closes the loading dialog, and builds a dialog highlighting the current
	 * mode. Label clicks change bulbEnum only locally; nothing is sent until the confirm button
	 * calls sendBulbChange.
	 */
	private void showDialogBulb(){
		handler.removeMessages(handler.SWITCH_TIME_OUT);
		DialogUtil.dismissDialog();
		View inflate = View.inflate(this, R.layout.dialog_all_cue4, null);
		tvNight = (TextView) inflate.findViewById(R.id.tv_night);
		tvFullColor = (TextView) inflate.findViewById(R.id.tv_full_color);
		tvIntelligent = (TextView) inflate.findViewById(R.id.tv_intelligent);
		tvManual = (TextView) inflate.findViewById(R.id.tv_manual);
		tvIsOpen = (TextView) inflate.findViewById(R.id.tv_is_open);
		// The on/off label reflects brightness: 0 reads as closed and any other value as open.
		tvIsOpen.setText(brightness==0?R.string.close:R.string.open);
		tvIsOpen.setVisibility(View.GONE);
		
		switch (bulbEnum) {
		case 0:
			tvNight.setTextColor(getResources().getColor(R.color.GREEN));
			break;
		
		case 1:
			tvFullColor.setTextColor(getResources().getColor(R.color.GREEN));
			break;
			
		case 2:
			tvIntelligent.setTextColor(getResources().getColor(R.color.GREEN));
			break;
		case 3:
			tvManual.setTextColor(getResources().getColor(R.color.GREEN));
			tvIsOpen.setTextColor(getResources().getColor(R.color.GREEN));
			tvIsOpen.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		tvNight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearTvColor();
				tvNight.setTextColor(getResources().getColor(R.color.GREEN));
				bulbEnum = 0;
			}
		});
		tvFullColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearTvColor();
				tvFullColor.setTextColor(getResources().getColor(R.color.GREEN));
				bulbEnum = 1;
			}
		});
		tvIntelligent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearTvColor();
				tvIntelligent.setTextColor(getResources().getColor(R.color.GREEN));
				bulbEnum = 2;
			}
		});
		tvManual.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearTvColor();
				tvManual.setTextColor(getResources().getColor(R.color.GREEN));
				tvIsOpen.setTextColor(getResources().getColor(R.color.GREEN));
				tvIsOpen.setVisibility(View.VISIBLE);
				bulbEnum = 3;
			}
		});
		tvIsOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toggle acts only in manual mode and flips brightness between 0 and 100. For
				// example, from 0 one click gives 100 and the label switches to open.
				if(bulbEnum==3){
					brightness = brightness==0?100:0;
					tvIsOpen.setText(brightness==0?R.string.close:R.string.open);
				}
			}
		});
		
		Button sure_bt = (Button) inflate.findViewById(R.id.sure_bt);
		final Dialog dialog = new Dialog(this, R.style.custom2dialog);
		dialog.setContentView(inflate);
		sure_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendBulbChange();
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Shows a loading dialog, arms a 5-second SWITCH_TIME_OUT, and sends type 1247 with a single
	 * zero byte. The 1248 reply cancels the timeout through showDialogBulb; without a reply, the
	 * timeout restarts playback. Nothing is sent when the device has no bulb support.
	 */
	private void getBulbMode(){
		if (source == null) {
			if(videoRelativeLayout==null){
				return;
			}
			source = videoRelativeLayout.getSource();
		}
		if (isBulb) {
			DialogUtil.instance().showLoadingDialog(this, "");
			handler.sendEmptyMessageDelayed(handler.SWITCH_TIME_OUT, 5000);
			if (source != null) {
				// request the current bulb mode
				source.getGlnkChannel().sendData(1247, "\0".getBytes());
			}
		}
	}

	/**
	 * Parses the 1248 reply and stores its mode and key as bulbEnum and brightness, which
	 * showDialogBulb then displays.
	 */
	private _TLV_T_BULBMODE_RSP getBulbModeResult(byte[] data){
		_TLV_T_BULBMODE_RSP rsp = new _TLV_T_BULBMODE_RSP();
		rsp.deserilize(data);
		bulbEnum = rsp.mode;
		brightness = rsp.key;
		return rsp;
	}
	
	/**
	 * Sends the current bulbEnum and brightness as type 1249, with 0 as the third field; the
	 * device answers with 1250. It returns without sending only when both source and
	 * videoRelativeLayout are null.
	 */
	private void sendBulbChange(){
		if (source == null) {
			if(videoRelativeLayout==null){
				return;
			}
			source = videoRelativeLayout.getSource();
		}
			_TLV_T_BULBMODE_RSP rsp = new _TLV_T_BULBMODE_RSP(bulbEnum,brightness,0);
			// set the bulb mode
			source.getGlnkChannel().sendData(1249, rsp.seriealize());
	}
	
	/**
	 * Parses the 1250 reply with the storage-format response type; onVideoIoCtrl reads only its
	 * resuslt field.
	 */
	private TLV_V_FormatStorage_Rsp sendBulbChangeResult(byte[] data){
		TLV_V_FormatStorage_Rsp rsp = new TLV_V_FormatStorage_Rsp();
		rsp.deserialize(data);
		return rsp;
	}

	/**
	 * Without login, the cloud button is hidden. Otherwise a JSON body with user, device number
	 * and a time token is RC4-encrypted and Base64-encoded, then posted to the storage query URL.
	 * The reply is Base64-decoded and RC4-decrypted with the same key, and then sets the cloud
	 * icon, isUseing, isCloudRecordEnable, triggertype, noConintue and mRentId.
	 */
	private void freshDeviceCloudStatus() {

		if (gid != null) {

			if (Constants.NoLogin) {

				findViewById(R.id.id_cloud_record).setVisibility(View.GONE);

			} else {
				JSONObject queryJson = JsonGenerator.getInstance().create(
						new String[] { "ua", "devno", "wtoken" },
						new String[] { Constants.userName, gid,
								TestSplit.getTimeinchina() });
				HttpUtil httpUtil = HttpUtil.getInstance();
				httpUtil.post(Constants.ServerURL
						+ Constants.addrMap.get(Constants.QUERY_STORAGE),
						new String(Base64.encode(RC4Test.RC4(queryJson
								.toString().getBytes(), "RC4_KEY_PLACEHOLDER"))),

						new HttpUtil.IGetHttpResult() {

							@Override
							public void onGetHttpResult(String result) {
								// An empty reply is ignored, leaving the icon and flags as they
								// were.
								if (!result.equals("")) {
									isFreshCloud = true;
									result = new String(RC4Test.RC4(Base64
											.decode(result.getBytes()),
											"RC4_KEY_PLACEHOLDER"));
									int redId = R.drawable.cloud_record_disable;
									int redId2 = R.drawable.cloud_record_nm;
									ImageView imageView = (ImageView) findViewById(R.id.id_img_cloud_record);

									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(result);
										String re = jsonObject.optString("re");

										String watchAble = jsonObject
												.optString("watch");
										String orderAble = jsonObject
												.optString("order");
										// triggertype comes from the first entry of the stodevlist
										// array stored under this gid, when that array exists.
										if (jsonObject.optJSONObject("stodevlist") != null
												&& jsonObject.optJSONObject(
														"stodevlist")
														.optJSONArray(gid) != null) {
											JSONObject st0dev = jsonObject
													.optJSONObject("stodevlist")
													.optJSONArray(gid)
													.optJSONObject(0);
											if (st0dev != null)
												triggertype = st0dev
														.optString("triggertype");

										}

										// After these two checks, isUseing follows the "order"
										// field alone: "0" gives true and anything else false.
										// Later branches can still clear it.
										if (watchAble.equals("0")) {
											isUseing = true;
										}

										if (orderAble.equals("0")) {
											isUseing = true;
										} else {
											isUseing = false;
										}

										if (re == null) {
											imageView.setImageDrawable(getResources()
													.getDrawable(redId));

										} else {

											if (re.equals("")) {

												imageView.setImageDrawable(getResources()
														.getDrawable(redId));
											} else {
												// re "1" means the account has storage; the matching
												// device entry then decides the icon. A null or
												// empty list falls back to the disabled icon.
												if (re.equals("1")) {

													imageView.setImageDrawable(getResources()
															.getDrawable(
																	redId2));
													ArrayList<CloudRecordDevice> rentInfos = JsonGenerator
															.getInstance()
															.getCloudRecordDeviceInfoList(
																	jsonObject);
													if (rentInfos == null) {
														imageView.setImageDrawable(getResources()
														.getDrawable(
																redId));
													} else {

														if (rentInfos.size() < 1) {
															imageView.setImageDrawable(getResources()
																	.getDrawable(
																			redId));
														} else {
															for (int i = 0; i < rentInfos
																	.size(); i++) {
																CloudRecordDevice device = rentInfos
																		.get(i);
																// The devno match ignores case. Status 1 enables
																// cloud playback; every other value shows the
																// disabled icon.
																if (device
																		.getDevno()
																		.equalsIgnoreCase(
																				gid)) {

																	Log.d(TAG,
																			"cloud status = "
																					+ device.getStatus());
																	String status = device.getStatus();
																	mRentId = device.getStoragerid();
																	switch (Integer.valueOf(status)) {
																	case 1:
																		isCloudRecordEnable = true;
																		imageView
																				.setImageDrawable(getResources()
																						.getDrawable(
																								redId2));
																		// indicate
																		// expire
																		// date
																		if (device
																				.getDays() != null
																				&& !device
																						.getDays()
																						.equals(
																								"-1")
																				&& device
																						.getDays()
																						.trim()
																						.length() > 0) {
																			// Expiry notices appear only when days is present,
																			// not "-1" and not blank. Message id "7" warns when
																			// 7 or fewer days remain, "8" reports expiry and
																			// sets noConintue, and "9" clears isUseing.
																			if (device
																					.getMsgId()
																					.equals(
																							"7")) {
																				// 快到期了，剩余X天到期
																				try {
																					if (Integer
																							.valueOf(device
																									.getDays()) <= 7) {
																						Toast.makeText(
																										getApplicationContext(),
																										getString(
																												R.string.cloud_storage_near_exp,
																												device.getDays()),
																										Toast.LENGTH_SHORT)
																								.show();
																					}
																				} catch (Exception e) {
																					Log.e(TAG,
																							e.toString());
																				}

																			} else if (device
																					.getMsgId()
																					.equals(
																							"8")) {
																				// 已过期。
																				Toast.makeText(
																								getApplicationContext(),
																								getString(
																										R.string.cloud_storage_already_exp,
																										device.getDays()),
																								Toast.LENGTH_SHORT)
																						.show();
																				noConintue = true;
																			} else if (device
																					.getMsgId()
																					.equals(
																							"9")) {
																				isUseing = false;
																			}

																		}

																		// Caches the active device record: any stored row
																		// for this devno is deleted before the new one is
																		// saved, so at most one row per gid is kept. The
																		// database is closed in finally even when the save
																		// fails.
																		DbUtils db = DbUtils
																				.create(getApplicationContext(),
																						GlnkApplication.upgradeListener);
																		try {
																			db.delete(
																					CloudRecordDevice.class,
																					WhereBuilder
																							.b("devno",
																									"=",
																									gid));
																			db.save(device);
																		} catch (DbException e) {
																			e
																					.printStackTrace();
																		} finally {
																			db.close();
																		}
																		break;
																	case 0:
																		imageView
																				.setImageDrawable(getResources()
																						.getDrawable(
																								redId));
																		break;
																	case 2:
																		imageView
																				.setImageDrawable(getResources()
																						.getDrawable(
																								redId));
																		break;
																	case 3:
																		imageView
																				.setImageDrawable(getResources()
																						.getDrawable(
																								redId));
																		break;
																	case 4:
																		imageView
																				.setImageDrawable(getResources()
																						.getDrawable(
																								redId));
																		break;

																	default:
																		imageView
																				.setImageDrawable(getResources()
																						.getDrawable(
																								redId));
																		break;

																	}

																}

															}
														}

													}
												} else {

													// Any re other than "1" disables the icon. "2" and
													// "9" show expiry and invalid toasts, and "6" clears
													// isUseing.
													imageView
															.setImageDrawable(getResources()
																	.getDrawable(
																			redId));
													if (re.equals("2")) {
														Toast.makeText(
																getApplicationContext(),
																R.string.cloud_storage_exp,
																Toast.LENGTH_SHORT)
																.show();

													} else if (re.equals("9")) {

														Toast.makeText(
																getApplicationContext(),
																getString(R.string.cloud_storage_invalid),
																Toast.LENGTH_SHORT)
																.show();

													} else if (re.equals("6")) {
														isUseing = false;

													}

												}

											}

										}

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

							}

						});
			}

		}

	}

	/**
	 * A chanums of "", "0" or "1" means a single view with the channel bar hidden. Any other value
	 * builds that many channel boxes, and a missing device record also gives a single view.
	 */
	private void initDeviceChannelsView() {
		deviceChannelsView = (DeviceChannelsView) findViewById(R.id.ll_channel);
		DeviceInfo deviceInfo = getDeviceInfoByGid(gid);
		if (deviceInfo != null) {
			String chanTotal = deviceInfo.getChanums().trim();
			if (chanTotal.equals("") || chanTotal.equals("0") || chanTotal.equals("1")) {
				isSingleView = true;
				deviceChannelsView.setVisibility(View.GONE);
			} else {
				deviceChannelsView.freshDeviceChannels(Integer.valueOf(chanTotal));
				isSingleView = false;
			}
		} else {
			isSingleView = true;
			deviceChannelsView.setVisibility(View.GONE);
		}

		// A channel click posts VIDEO_PLAY for that index after 100 ms. When the box is checked,
		// focus moves to window index % 4 for indexes above 3; for example, channel 5 focuses
		// window 1. The message still carries the original index 5, because arg1 is set before the
		// modulo.
		deviceChannelsView.setOnChannelClick(new OnChannelClick() {

			@Override
			public void clickChannel(int index, boolean checked) {
				Message msg = handler.obtainMessage();
				msg.what = handler.VIDEO_PLAY;
				msg.arg1 = index;
				CheckBox checkBox = (CheckBox) deviceChannelsView.getChildAt(index);

				if (checkBox.isChecked()) {
					deviceChannelsView.setFocusChannel(index);
					if (index > 3) {
						index = index % 4;
					}
					videoRelativeLayout.setFocusView(videoRelativeLayout.mAllVideoViews[index]);
				}
				handler.sendMessageDelayed(msg, 100);

			}

			@Override
			public void channelWaiting() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(GlnkPlayActivity.this, R.string.waiting, Toast.LENGTH_LONG)
								.show();
					}
				});
				Log.d(TAG, "waiting");
			}
		});
	}

	/**
	 * Counts alarm messages for this gid in the application's list and shows the count on the
	 * badge, or hides it when there are none. A null gid is replaced from the "_gid" extra first.
	 */
	private void initAlarmMsgBtnStatus() {
		LinkedList<AlarmMessage> data = ((GlnkApplication) getApplication()).getAlarmMessageList();
		if (data != null) {
			int count = 0;
			for (AlarmMessage am : data) {
				if (gid == null) {
					gid = getIntent().getStringExtra("_gid");
				}
				if (gid.equals(am.gid())) {
					count++;
				}
			}
			if (count > 0) {
				findViewById(R.id.alarmnum).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.alarmnum)).setText(count + "");
			} else {
				findViewById(R.id.alarmnum).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.alarmnum).setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void addTalkPressView() {
		OnTouchListener talkTouchListener = new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean res = true;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeMessages(handler.OPEN_MICRO);
						if (videoRelativeLayout != null) {
							videoRelativeLayout.setPressTalk(true);
						}
						Log.e(TAG, "setPressTalk  true");
						v.setBackgroundResource(R.drawable.ic_talk_press);
						break;
					case MotionEvent.ACTION_UP:
						if (videoRelativeLayout != null) {
							if (videoRelativeLayout.isPlaying()) {
								handler.sendEmptyMessageDelayed(
										handler.OPEN_MICRO, 2000);

							}
							Log.e(TAG, "setPressTalk  false");
						}
						v.setBackgroundResource(R.drawable.ic_talk_nm);
						break;
					default:
						res = false;

				}
				return res;
			}
		};
		findViewById(R.id.label_txt_touchtalk).setOnTouchListener(talkTouchListener);

		findViewById(R.id.label_txt_touchtalk_land).setOnTouchListener(talkTouchListener);
	}

	/**
	 * Grabs the current frame, saves it as a picture under the device name and user name, and
	 * recycles the bitmap so the frame's memory is released at once. A null frame shows the
	 * screenshot-failed toast.
	 */
	private void captureVideoPicture() {
		bitmap_capture = videoRelativeLayout.getFrame();
		if (bitmap_capture != null) {
			com.pritevo.anycam.utils.saveBitmaptoPng.save(
					getApplicationContext(), bitmap_capture, dname,
					Constants.userName);

			if (bitmap_capture != null && !bitmap_capture.isRecycled()) {
				bitmap_capture.recycle();
			}
			bitmap_capture = null;
		} else {
			Toast.makeText(getApplicationContext(), R.string.screenshot_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unless nostop is set, shows the progress bar and posts a new play. The icon and cloud
	 * refreshes are always posted. The device's last-picture file is evicted from all
	 * image-pipeline caches, so a later load reads the file rather than a cached copy.
	 */
	@Override
	protected void onResume() {
		isPlaying = true;
		mFramePTZview.updateRecordStatus(false);
		if (!nostop) {
			imgisResume = false;
			progressBar.setVisibility(View.VISIBLE);
			sendPlayMsg();
		}
		handler.sendEmptyMessage(handler.FRESS_ICON_STATUS);
		handler.sendEmptyMessage(handler.FRESS_CLOUD_STATUS);

		
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		String fileNmae = Environment.getExternalStorageDirectory().toString()
				+ Constants.LANGTAO_LASTPICTURE + gid + ".jpg";
		Uri uri = Uri.parse("file:///" + fileNmae);
		imagePipeline.evictFromMemoryCache(uri);
		imagePipeline.evictFromDiskCache(uri);
		imagePipeline.evictFromCache(uri);

		super.onResume();
	}

	/**
	 * Plays the selected channel, or channel 0 when none is selected (-1), after 300 ms. It also
	 * closes the unlock dialog, if one is open.
	 */
	private void sendPlayMsg() {
		Message msg = handler.obtainMessage();
		msg.what = handler.VIDEO_PLAY;
		msg.arg1 = deviceChannelsView.getSelectedChannel();
		if (msg.arg1 == -1) {// no channel selected
			msg.arg1 = 0;
		}
		handler.sendMessageDelayed(msg, 300);
		dismissLockInputDialog();
	}

	/**
	 * The device-status receiver is registered here and unregistered in onStop, so status
	 * broadcasts arrive only while the activity is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.langtao.DeviceStatusManager.OnChanged.CALL");
		filter.addAction("com.langtao.DeviceStatusManager.onPushSvrInfo.CALL");
		registerReceiver(deviceStatusListener, filter);
	}

	/**
	 * Resets the stream to SD, both here and on the focused view, so the next play starts in SD.
	 * Unless nostop is set, a playing video's last frame is compressed and saved as a picture
	 * named by the lower-case gid. STOP_PLAY is then posted and the audio flag cleared.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isPlaying = false;
		streamType = OWSP_StreamType.OWSP_VIEWMODE_SD;

		if (videoRelativeLayout != null && videoRelativeLayout.mFocusVideo != null) {
			videoRelativeLayout.mFocusVideo.streamType = OWSP_StreamType.OWSP_VIEWMODE_SD;
		}

		if (!nostop) {
			if (videoRelativeLayout != null && videoRelativeLayout.isPlaying()) {
				try {
					bitmap_capture = videoRelativeLayout.getFrame();
					if (bitmap_capture != null) {
						bitmap_capture = saveBitmaptoPng.comp(bitmap_capture);
						bitmap_capture = saveBitmaptoPng.compressImage(bitmap_capture);
						savePicture.saveBitmaptoJpgLocal2(bitmap_capture,
								gid.toLowerCase(), GlnkPlayActivity.this);
					}
					if (bitmap_capture != null
							&& bitmap_capture.isRecycled()) {
						bitmap_capture.recycle();
					}
					bitmap_capture = null;
				} catch (Exception e) {
					Log.v(TAG, "vwin is null");
				} finally {
					onauth = 0;
				}
			}
			if (bitmap_capture != null) {
				bitmap_capture.recycle();
				bitmap_capture = null;
			}
			if(bitmap_capture!=null){
				bitmap_capture.recycle();
				bitmap_capture=null;
			}
			handler.sendEmptyMessage(handler.STOP_PLAY);
			volume = false;
		}
	}

	private void stopPlay() {
		videoRelativeLayout.stopAllVideo();
	}

	/**
	 * Clears the all-stopped state and unchecks the stop box, then asks the channel's state object
	 * to play with stream mode 65537 and data type 2. Afterwards it takes the new source, so PTZ,
	 * talk and audio act on this channel, and shows the audio and talk icons as off.
	 */
	private void play(int channel) {
		videoRelativeLayout.isAllStop = false;
		CheckBox checkBox = (CheckBox) mFramePTZview.findViewById(R.id.cbx_stop_video);

		checkBox.setChecked(false);
		PlayArguments playBuilder = new PlayArguments(gid, deviceaccount, devicepswd);
		playBuilder.setChannel(channel);
		playBuilder.setStreamModeAndDataType(65537, 2);
		if (videoRelativeLayout != null) {
			IChannelPlayState state = videoRelativeLayout.getDeviceChannelState(gid, channel);
			state.performAction(videoRelativeLayout, playBuilder);
			source = videoRelativeLayout.getSource();
		}

		freshAudioIconState(true);
		freshTalkIconState(true);

		// One-shot first-frame hook: it hides the progress bar, sets imgisResume so PTZ clicks are
		// accepted, pauses the image pipeline, and unregisters itself from the focused view.
		ViewInvalidateImgCallback imgCallback = new ViewInvalidateImgCallback() {

			@Override
			public void imgCallback() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!imgisResume) {
							progressBar.setVisibility(View.GONE);
						}
						GlnkPlayActivity.this.imgisResume = true;
						Fresco.getImagePipeline().pause();
						if (videoRelativeLayout != null && videoRelativeLayout.mFocusVideo != null) {
							videoRelativeLayout.mFocusVideo.setInvalidateCallBack(null);
						}
					}
				});
			}
		};
		if (videoRelativeLayout.mFocusVideo != null) {

			videoRelativeLayout.mFocusVideo.setInvalidateCallBack(imgCallback);
		}
	}

	private void setImageViewVisility() {

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				imageView.setVisibility(View.GONE);
			}
		}, 50);
	}

	/**
	 * Clearing all handler messages drops pending play, timeout and hide messages. The try block
	 * catches exceptions such as unregistering a receiver that is not registered.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			isUpDate = false;
			handler.removeCallbacksAndMessages(null);
			unregisterReceiver(deviceStatusListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed first, so none is delivered to a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		if (bitMap != null && !bitMap.isRecycled()) {
			bitMap.recycle();
		}
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Holds the opposite of the device orientation: changeLayout stores the portrait constant
	 * while in landscape and the landscape constant while in portrait. initVideoWindowLayout and
	 * onKeyDown read it with that meaning.
	 */
	int layoutMode = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Sizes the video area and the tv_vod overlay from the screen. On a 1920x1080 landscape
	 * screen, layoutMode holds the portrait constant, so times = 1080/1920 = 0.5625 and bottom =
	 * 1920*0.5625 = 1080, the full height. On a 1080x1920 portrait screen, bottom = 1920*3/7 =
	 * 822.
	 */
	private void initVideoWindowLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		float times = 0;
		if (layoutMode == Configuration.ORIENTATION_LANDSCAPE)
			times = ((float) screenWidth) / (float) screenHeight;
		if (layoutMode == Configuration.ORIENTATION_PORTRAIT)
			times = ((float) screenHeight) / (float) screenWidth;
		rect.left = 0;
		rect.top = 0;
		rect.right = screenWidth;
		if (layoutMode == Configuration.ORIENTATION_LANDSCAPE) {
			rect.bottom = screenHeight * 3 / 7;
		} else {
			rect.bottom = (int) (screenWidth * times);
		}

		LayoutParams params = (LayoutParams) tv_vod.getLayoutParams();
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		params.width = rect.right;
		params.height = rect.bottom;
		tv_vod.setLayoutParams(params);
		if (videoRelativeLayout != null) {
			setVideoWindowLayoutParams(rect);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Landscape hides the title and connection text, goes fullscreen, shows the bulb control when
	 * supported, and arms the 3-second auto-hide. Portrait restores all of these and shows the
	 * channel bar only when it has more than one box. The status-bar tint is changed only on
	 * KitKat-level systems, and both branches end by resizing video and controls.
	 */
	@SuppressWarnings("deprecation")
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (android.os.Build.VERSION_CODES.LOLLIPOP > android.os.Build.VERSION.SDK_INT
					&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
					&& tintManager != null) {
				tintManager.setStatusBarTintEnabled(false);
				tintManager.setStatusBarAlpha(0f);
				View decorView = getWindow().getDecorView();
				decorView.invalidate();
			}
			layoutMode = Configuration.ORIENTATION_PORTRAIT;
			titleBar.setVisibility(View.GONE);
			tv_connect_status.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			if(isBulb){
				mFramePTZview.showBulbVisible(View.VISIBLE);
			}

			// A null source hides the talk panel. A source that is not talking leaves the panel's
			// visibility unchanged.
			if (source != null) {
				if (source.isTalking()) {
					updateTalkView(View.VISIBLE);
				}
			}else{
				updateTalkView(View.GONE);
			}
			handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 3000);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (android.os.Build.VERSION_CODES.LOLLIPOP > android.os.Build.VERSION.SDK_INT
					&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
					&& tintManager != null) {
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setStatusBarAlpha(255);
				View decorView = getWindow().getDecorView();
				decorView.invalidate();
			}
			if(deviceChannelsView!=null){
				int count = deviceChannelsView.getChildCount();
				if(count>1){
					isSingleView = false;
					deviceChannelsView.setVisibility(View.VISIBLE);
				}
				else{
					isSingleView = true;
					deviceChannelsView.setVisibility(View.GONE);
				}
			}
			mFramePTZview.showBulbVisible(View.GONE);
			layoutMode = Configuration.ORIENTATION_LANDSCAPE;
			titleBar.setVisibility(View.VISIBLE);
			tv_connect_status.setVisibility(View.VISIBLE);
			if (source != null) {
				if (source.isTalking()) {
					updateTalkView(View.VISIBLE);
				}
			}else{
				updateTalkView(View.GONE);
			}
			handler.removeMessages(handler.DIMISS_CTRL_ICON);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		initVideoWindowLayout();
		resetChannelAndPTZlayout(newConfig.orientation);
	}

	/**
	 * Landscape overlays the PTZ strip on the bottom of the video and moves the channel bar to the
	 * top, left of the play-all button; portrait places both below the video. On API 17 and up,
	 * removeRule drops the opposite rule. Older versions build fresh LayoutParams, which discards
	 * every earlier rule and margin.
	 */
	private void resetChannelAndPTZlayout(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LayoutParams layoutParams = (LayoutParams) mFrameParent.getLayoutParams();
			if (Build.VERSION.SDK_INT >= 17) {
				layoutParams.removeRule(RelativeLayout.BELOW);
			} else {
				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}

			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoPanrent.getId());
			mFrameParent.setLayoutParams(layoutParams);

			// adjust play all button
			CheckBox btnPlayAll = (CheckBox) findViewById(R.id.btn_play_all);
			LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams1.addRule(RelativeLayout.LEFT_OF, R.id.btn_change_view);
			btnPlayAll.setLayoutParams(layoutParams1);

			// adjust channels
			if (deviceChannelsView != null) {
				int count = deviceChannelsView.getChildCount();
				if (count >= 2) {
					HorizontalScrollView relChannel = (HorizontalScrollView) findViewById(R.id.llayout_channel);
					LayoutParams layoutParams2 = (LayoutParams) relChannel.getLayoutParams();
					if (Build.VERSION.SDK_INT >= 17) {
						layoutParams2.removeRule(RelativeLayout.BELOW);
					} else {
						layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
					}
					layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutParams2.addRule(RelativeLayout.LEFT_OF, btnPlayAll.getId());
					relChannel.setLayoutParams(layoutParams2);
				}
			}
		} else {
			LayoutParams layoutParams = (LayoutParams) mFrameParent.getLayoutParams();
			if (Build.VERSION.SDK_INT >= 17) {
				layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
			} else {
				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}

			layoutParams.addRule(RelativeLayout.BELOW, videoPanrent.getId());
			mFrameParent.setLayoutParams(layoutParams);
			mFrameParent.setVisibility(View.VISIBLE);

			// ajust button
			CheckBox btnPlayAll = (CheckBox) findViewById(R.id.btn_play_all);
			// dip2px converts density-independent units, so the play-all button is 35dp square
			// with 10dp margins on any screen.
			int margin10 = DataTools.dip2px(this, 10);
			LayoutParams layoutParams1 = new LayoutParams(DataTools.dip2px(this, 35),
					DataTools.dip2px(this, 35));
			layoutParams1.addRule(RelativeLayout.BELOW, mFrameParent.getId());
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			layoutParams1.setMargins(margin10, margin10, margin10, margin10);
			btnPlayAll.setLayoutParams(layoutParams1);

			// ajust channel buttons
			if (deviceChannelsView != null) {
				int count = deviceChannelsView.getChildCount();
				if (count >= 2) {
					HorizontalScrollView relChannel = (HorizontalScrollView) findViewById(R.id.llayout_channel);
					LayoutParams layoutParams2 = (LayoutParams) relChannel.getLayoutParams();
					if (Build.VERSION.SDK_INT >= 17) {
						layoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
					} else {
						layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
					}
					layoutParams2.addRule(RelativeLayout.BELOW, mFrameParent.getId());
					layoutParams2.addRule(RelativeLayout.LEFT_OF, btnPlayAll.getId());
					layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					relChannel.setLayoutParams(layoutParams2);
				}
			}
		}
	}

	/*
	 * set videoWindow layout
	 */
	private void setVideoWindowLayoutParams(Rect r) {
		LayoutParams params = (LayoutParams) videoRelativeLayout.getLayoutParams();
		params.leftMargin = r.left;
		params.topMargin = r.top;
		params.width = r.right;
		params.height = r.bottom;
		videoRelativeLayout.setLayoutParams(params);
	}

	/**
	 * Stops every window, resets the stream to SD, and turns the record icon off before scheduling
	 * a fresh play and refreshing icons and cloud status. SWITCH_TIME_OUT and saveDate call it.
	 */
	private void restar() {
		videoRelativeLayout.stopAllVideo();
		streamType = OWSP_StreamType.OWSP_VIEWMODE_SD;
		mFramePTZview.updateStreamType(streamType);
		mFramePTZview.updateRecordStatus(false);
		sendPlayMsg();
		handler.sendEmptyMessage(handler.FRESS_ICON_STATUS);
		handler.sendEmptyMessage(handler.FRESS_CLOUD_STATUS);
	}

	/**
	 * Maps gidtype to a panel: "1" shows none, "7" baby music, "8" pet feeding, "9" fisheye, and
	 * "6" unlock; anything else shows none. The unlock row is hidden first, so it appears only for
	 * "6". Exceptions, such as a null gidtype in the string switch, are caught and printed.
	 */
	@SuppressWarnings("unused")
	private void fressIconStatus() {
		try {
			findViewById(R.id.rela_unlock).setVisibility(View.GONE);
			int type = -1;
			switch (Constants.GIDTYPE) {
			case "1":
				type = 0;
				break;
			case "7":
				type = 1;
				break;
			case "8":
				type = 2;
				break;
			case "9":
				type = 3;
				break;
			case "6":
				type = 4;
				break;
			default:
				break;
			}
			switch (type) {
			case 0:

				Log.v("anycam", "Gidtype:1");
				rela_baby.setVisibility(View.GONE);
				rela_dog.setVisibility(View.GONE);
				linear_fisheye.setVisibility(View.GONE);
				break;
			case 1:
				rela_baby.setVisibility(View.VISIBLE);
				rela_dog.setVisibility(View.GONE);
				linear_fisheye.setVisibility(View.GONE);
				Log.v("anycam", "Gidtype:7");
				break;
			case 2:
				rela_baby.setVisibility(View.GONE);
				rela_dog.setVisibility(View.VISIBLE);
				linear_fisheye.setVisibility(View.GONE);
				Log.v("anycam", "Gidtype:8");
				break;
			case 3:
				rela_baby.setVisibility(View.GONE);
				rela_dog.setVisibility(View.GONE);
				linear_fisheye.setVisibility(View.VISIBLE);
				Log.v("anycam", "Gidtype:9");
				break;
			case 4:
				rela_baby.setVisibility(View.GONE);
				rela_dog.setVisibility(View.GONE);
				linear_fisheye.setVisibility(View.GONE);
				findViewById(R.id.rela_unlock).setVisibility(View.VISIBLE);
				break;
			default:
				rela_baby.setVisibility(View.GONE);
				rela_dog.setVisibility(View.GONE);
				linear_fisheye.setVisibility(View.GONE);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setIconFunctionEnable(boolean enable) {
		img_capture.setEnabled(enable);
		img_record.setEnabled(enable);
		img_audio.setEnabled(enable);
		img_talk.setEnabled(enable);
	}

	/**
	 * A count below 1 only marks a single view. Otherwise nothing happens when the reported count
	 * equals the stored chanums, or when the stored value is blank and the report is 1. For
	 * example, stored "1" with a report of 4 shows a four-box bar, saves "4" into the shared
	 * record, and sends it to the server.
	 */
	private void freshChannelViews(int channelTotal) {
		if (channelTotal < 1) {
			isSingleView = true;
		} else {
			DeviceInfo dinfo = getDeviceInfoByGid(gid);
			if (dinfo != null) {
				String newChan = String.valueOf(channelTotal);
				String OldChanTotal = dinfo.getChanums();
				Log.e(TAG, "channel old = " + OldChanTotal + "new Channel = " + channelTotal);
				if (!OldChanTotal.equals(newChan) && !(OldChanTotal.equals("") && newChan.equals("1"))) {
					if(deviceChannelsView!=null){
						deviceChannelsView.setVisibility(View.VISIBLE);
						isSingleView = false;
						deviceChannelsView.freshDeviceChannels(channelTotal);
					}
					dinfo.setChanums(newChan);
					editChannelToServer(dinfo);
				}
			}
		}
	}

	/**
	 * Sends the edited device record to the device-edit endpoint; the server reply is ignored.
	 */
	private void editChannelToServer(final DeviceInfo dinfo) {
		String deviceedit = JsonGenerator.getInstance().device_edit(Constants.userName, dinfo.getDid(),
				dinfo.getDevname(), dinfo.getDevuser(), dinfo.getDevpwd(), dinfo.getChanums(),
				dinfo.getPushflag(), dinfo.getShareflag(), dinfo.getTalkflag(), dinfo.getVoiceflag(),
				dinfo.getRecflag(), dinfo.getGwflag());
		HttpUtil.getInstance().post(
				Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_EDIT), deviceedit,
				new IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
					}
				});

	}

	/**
	 * A null gid falls back to the "_gid" extra. The device is found by a linear search of the
	 * shared server list by devno. When the list is null, dname is cleared and null returned.
	 */
	private DeviceInfo getDeviceInfoByGid(String gid) {
		if (gid == null) {
			gid = getIntent().getStringExtra("_gid");
			if (gid == null) {
				return null;
			}
		}
		if (Constants.listServer != null) {
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					return Constants.listServer.get(i);
				}
			}
		} else {
			dname = "";
			return null;
		}
		return null;
	}

	@SuppressWarnings("unused")
	private void showToast(final String StrContent) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), StrContent, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void initListener() {
		findViewById(R.id.protection).setOnClickListener(this);
		findViewById(R.id.history).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.id_img_cloud_record).setOnClickListener(this);
		findViewById(R.id.bt_fisheye_r).setOnClickListener(this);
		findViewById(R.id.bt_fisheye_p1).setOnClickListener(this);
		findViewById(R.id.bt_fisheye_p2).setOnClickListener(this);
		findViewById(R.id.btn_play_all).setOnClickListener(this);
		findViewById(R.id.btn_change_view).setOnClickListener(this);
		findViewById(R.id.img_unlock).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_change_view:
			videoRelativeLayout.performViewChange();
			break;
		case R.id.btn_play_all:
			videoRelativeLayout.perFormStopAll();
			break;
		case R.id.bt_fisheye_r:
			sendSwitchReq(SwitchType.FISHEYE_SWITCH,
					FishEyeValue.CRUISE_VALUE, 0);
			Log.v("anycam", "fisheyer");
			break;
		case R.id.bt_fisheye_p1:
			sendSwitchReq(SwitchType.FISHEYE_SWITCH,
					FishEyeValue.HORIZONTAL180_VALUE, 0);
			Log.v("anycam", "fisheyep1");
			break;
		case R.id.bt_fisheye_p2:
			sendSwitchReq(SwitchType.FISHEYE_SWITCH,
					FishEyeValue.VERTICAL180_VALUE, 0);
			Log.v("anycam", "fisheyep2");
			break;

		case R.id.protection:
			Intent intent2 = new Intent(GlnkPlayActivity.this,
					DeviceEditActivity.class);
			intent2.putExtra("gid", gid);
			intent2.putExtra("device", getDeviceInfoByGid(gid));
			startActivityForResult(intent2, REQUEST_CODE_EDIT);
			break;
		case R.id.img_unlock:
			actionUnlock();
			break;
		// History is refused when status is negative or flag_user_pswd is set. A device whose
		// playbackByFileorTime is 1 opens the time-based search; any other value opens the
		// file-based one. The selected channel is passed only when chanums is above 1, and a
		// missing device record returns without opening anything.
		case R.id.history:
			if (status < 0) {
				handler.sendEmptyMessage(handler.STATUS_ZERO);
			} else {
				if (flag_user_pswd) {
					handler.sendEmptyMessage(handler.PSWD_FAULT);
				} else {
					DevFunInfo funtion = Constants.getFuntionforDeviceno(deviceInfo
							.getDevno());
					int playbackByFileorTime = 0;
					boolean PlaybackIsByTime = false;
					if (funtion != null) {
						playbackByFileorTime = funtion.getPlaybackByFileorTime();
						if(playbackByFileorTime == 1){
							PlaybackIsByTime = true;
						}
					}
					
					Intent intent = new Intent();
					if (PlaybackIsByTime) {
						intent.setClass(GlnkPlayActivity.this, GlnkVodSearchActivity2.class);
					} else {
						intent.setClass(GlnkPlayActivity.this, GlnkVodSearchActivity.class);
					}

					intent.putExtra("gid", gid);
					intent.putExtra("user", deviceaccount);
					intent.putExtra("pswd", devicepswd);
					if (deviceChannelsView != null) {
						DeviceInfo dinfo = getDeviceInfoByGid(gid);
						if (dinfo == null) {
							return;
						}

						String total = dinfo.getChanums().trim();
						if (total.length() > 0 && Integer.parseInt(total) > 1) {
							intent.putExtra("channel", deviceChannelsView.getSelectedChannel());
						}
					}
					startActivity(intent);
				}
			}
			break;

		// cloud storage

		case R.id.id_img_cloud_record:
			// Without a user name, the toast says whether login is missing or failed. With login,
			// nothing happens until isFreshCloud is true, and isUseing blocks with a toast. An
			// enabled device opens cloud playback with the trigger type parsed as an integer;
			// otherwise the payment page opens for this gid.
			if (TextUtils.isEmpty(Constants.userName)) {
				if (!Constants.loginFail) {
					showToastLong(R.string.please_login);
				} else {
					showToastLong(R.string.please_login_fail);
				}

			} else {
				if (isFreshCloud) {
					if (isUseing) {
						showToast(getString(R.string.device_cloud_isuseing));
						return;
					}
					if (isCloudRecordEnable) {
						Intent intent = new Intent();
						intent.setClass(GlnkPlayActivity.this, GlnkCloudRecordPlayActivity.class);

						if (noConintue) {
							intent.putExtra("noConintue", noConintue);
						}
						if (!TextUtils.isEmpty(triggertype)) {
							intent.putExtra("triggertype", Integer.valueOf(triggertype));
						}
						intent.putExtra("gid", gid);
						intent.putExtra("user", deviceaccount);
						intent.putExtra("pswd", devicepswd);
						startActivity(intent);
					} else {
						Intent intent = new Intent(GlnkPlayActivity.this, WebPayActivity.class);
						intent.putExtra("gid", gid);
						startActivity(intent);
					}
				}
			}

			break;
		case R.id.share:
			// Opening the alarm list clears the badge and passes the cloud flag so the list can
			// offer cloud clips.
			findViewById(R.id.alarmnum).setVisibility(View.GONE);
			Intent intent = new Intent(getApplicationContext(), DeviceAlarmMessageActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("user", deviceaccount);
			intent.putExtra("pwd", devicepswd);
			intent.putExtra("isCloudRecordEnable",
					isCloudRecordEnable);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The toast helpers post to the UI thread, so device callbacks may call them from any thread.
	 */
	@Override
	public void showToast(final CharSequence text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(GlnkPlayActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void showToast(final int resId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(GlnkPlayActivity.this, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void showToastLong(final int resId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(GlnkPlayActivity.this, resId, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Every message code is read inside handleMessage against the activity fetched from the
	 * WeakReference. A message that arrives after the activity has been collected is dropped.
	 */
	private static class MyHandler extends Handler {

		final int LAYOUT_INIT = 1;
		final int VIDEO_PLAY = 2;
		final int STATUS_ZERO = 0;
		final int SHOW_CONNECT = 5;
		final int PSWD_FAULT = 6;
		final int TURN = 7;
		final int TALK_TIMEOUT = 8;
		final int TALK_OPEN = 9;
		final int OPEN_MICRO = 10;
		final int STOP_PLAY = 11;
		final int FRESH_CHANNEL = 12;
		final int STOP_PTZ = 13;
		final int FRESS_CLOUD_STATUS = 14;
		final int FRESS_ICON_STATUS = 15;
		final int FRESH_ICON_CLOUD = 16;
		private final int SWITCH_TIME_OUT = 17;
		final int DIMISS_CTRL_ICON = 19;
		private final int SWITCH_SUCCESSED = 18;
		final int LOCK_TIMEOUT = 20;
		private final int SHOW_SENOR = 23;
		final int SHOW_BULB = 24;

		WeakReference<Activity> mActivity = null;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GlnkPlayActivity activity = (GlnkPlayActivity) mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case LAYOUT_INIT:
				activity.initVideoWindowLayout();
				break;
			case VIDEO_PLAY:
				activity.play(msg.arg1);
				break;
			case STOP_PTZ: {
				if (activity.videoRelativeLayout != null && activity.videoRelativeLayout.isPlaying()) {
					activity.videoRelativeLayout.ptz(0, 0);
				}
				break;
			}
			case STATUS_ZERO:
				Toast.makeText(activity, R.string.status_zero, Toast.LENGTH_SHORT).show();
				break;
			case SHOW_CONNECT:
				activity.tv_connect_status.setText(msg.obj.toString());
				break;
			// Shows a direction text, then 500 ms later replaces it with the static gid through
			// SHOW_CONNECT.
			case TURN:
				activity.tv_connect_status.setText(msg.obj.toString());
				Message message = obtainMessage();
				message.what = SHOW_CONNECT;
				message.obj = gid;
				sendMessageDelayed(message, 500);
				break;
			case PSWD_FAULT:
				Toast.makeText(activity, R.string.user_pswd_wrong, Toast.LENGTH_SHORT).show();
				break;
			// Ends a talk attempt that got no positive reply within 8 seconds, or a negative
			// reply; nothing happens without a source.
			case TALK_TIMEOUT:

				if (activity.source != null) {
					activity.stoptalking();
					Toast.makeText(activity, "talk failed", Toast.LENGTH_SHORT).show();
				}
				break;
			// Positive talk reply: marks speaking, shows the talk panel, re-enables the press
			// controls and cancels the talk timeout.
			case TALK_OPEN:
				activity.speaking = true;
				activity.updateTalkView(View.VISIBLE);

				activity.setTouchPressEnable(true);

				activity.freshAudioIconState(false);
				activity.freshTalkIconState(false);
				removeMessages(TALK_TIMEOUT);
				break;
			case OPEN_MICRO:
				if (activity.videoRelativeLayout != null) {
					activity.videoRelativeLayout.setPressTalk(false);
				}
				break;
			case STOP_PLAY:
				activity.tv_connect_status.setText("");
				activity.stopPlay();
				
				activity.findViewById(R.id.label_txt_touchtalk_land).setVisibility(View.GONE);
				activity.updateTalkView(View.GONE);
				break;
			// The reported channel count becomes the auto-play channel, and the channel bar is
			// rebuilt if the count changed.
			case FRESH_CHANNEL:
				activity.videoRelativeLayout.setAutoPlayChannel(gid, msg.arg1);
				activity.freshChannelViews(msg.arg1);
				break;
			case FRESS_CLOUD_STATUS:
				// 刷新设备云储存状态
				activity.freshDeviceCloudStatus();
				break;
			case FRESS_ICON_STATUS:
				activity.fressIconStatus();
				break;
			case FRESH_ICON_CLOUD:
				ImageView imageView = (ImageView) activity.findViewById(R.id.id_img_cloud_record);
				imageView.setBackgroundResource(msg.arg1);
				break;
			// Shared timeout for stream switching, remote switches and the bulb query. It marks
			// the switch as timed out, hides the switching overlay, restarts playback and closes
			// any loading dialog.
			case SWITCH_TIME_OUT:
				activity.showToast(activity.getString(R.string.time_out));
				activity.isTimeOut = true;
				activity.isUpDate = false;
				activity.tv_vod.setVisibility(View.INVISIBLE);
				activity.restar();
				DialogUtil.dismissDialog();
				break;
			case SWITCH_SUCCESSED:
				if (!activity.isBabyPlay) {
					activity.isBabyPlay = true;
					activity.tv_babyplay.setText(activity.getResources().getString(R.string.playing_music));
					activity.img_babyplay.setImageResource(R.drawable.baby_music_palying);
				} else {
					activity.isBabyPlay = false;
					activity.tv_babyplay.setText(activity.getResources().getString(R.string.stop_music));
					activity.img_babyplay.setImageResource(R.drawable.baby_music_stop);
				}
				if (!activity.isGiveFood) {
					activity.isGiveFood = true;
					activity.tv_givefood.setText(activity.getResources().getString(R.string.giveing_food));
					activity.img_givefood.setImageResource(R.drawable.pet_feeding_on);
				} else {
					activity.isGiveFood = false;
					activity.tv_givefood.setText(activity.getResources().getString(R.string.stop_food));
					activity.img_givefood.setImageResource(R.drawable.pet_feeding_stop);
				}
				break;
			// The controls are hidden only while the video reports a scale of 1; otherwise they
			// stay up.
			case DIMISS_CTRL_ICON:
				if(activity.videoRelativeLayout.getScale()==1){
					activity.mFrameParent.setVisibility(View.GONE);
					activity.deviceChannelsView.setVisibility(View.GONE);
				}
				
				break;
			case LOCK_TIMEOUT:
				activity.showToast(activity.getString(R.string.result_unlock_fail));
				break;
			// Five seconds after a manual rotation, orientation is handed back to the sensor.
			case SHOW_SENOR:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
				
			case SHOW_BULB:
				activity.bulb.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Values written into Switch_Type of the remote-control switch request.
	 */
	public interface SwitchType {
		int MUSIC_SWITCH = 1;

		int FEEDING_SWITCH = 2;

		int FISHEYE_SWITCH = 3;
	}

	/**
	 * Values written into Switch_Value for the music and feeding switches. The reply's result
	 * field is compared against OPEN_VALUE.
	 */
	public interface SwitchOCValue {
		int CLOSE_VALUE = 0;
		int OPEN_VALUE = 1;
	}

	/**
	 * Values written into Switch_Value for fisheye view modes.
	 */
	public interface FishEyeValue {
		int CRUISE_VALUE = 1;
		int HORIZONTAL180_VALUE = 2;
		int VERTICAL180_VALUE = 3;
	}

	/**
	 * Turns a one-finger swipe into one PTZ command per gesture, but only when the window is not
	 * draggable and not zoomed. isSendConnand blocks further commands until release, and release
	 * sends stopPTZ.
	 */
	private class WindowTouchListener extends ViewTouchListener {

		int x1;
		int x2;
		int y1;
		int y2;
		int[] point1 = new int[] { 0, 0 };
		boolean isSendConnand = false;

		public WindowTouchListener(VideoWindow[] vw) {
			super(vw);
		}

		protected void onActionDown(View v, MotionEvent event) {
			super.onActionDown(v, event);

			x1 = (int) event.getX();
			y1 = (int) event.getY();
			VideoWindow win = (VideoWindow) v.getTag();
			if (!win.isDragable() && !hasZoomIn()) {

				point1[0] = (int) event.getX();
				point1[1] = (int) event.getY();

			}
		}

		protected void onActionPointerDown(View v, MotionEvent event) {
			super.onActionPointerDown(v, event);
		}

		protected void onActionMove(View v, MotionEvent event) {
			super.onActionMove(v, event);
			VideoWindow win = (VideoWindow) v.getTag();
			// Once the finger has moved 100 px or more on either axis, the larger axis picks the
			// command. For example, from (200,300) to (350,330) gives dx 150 and dy 30, so it is
			// horizontal and rightward, and sends 11 at speed 4. Leftward sends 12, downward 9 and
			// upward 10.
			if (!win.isDragable() && !hasZoomIn() && event.getPointerCount() == 1
					&& !isSendConnand) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				int xDistance = Math.abs(x - point1[0]);
				int yDistance = Math.abs(y - point1[1]);
				if (xDistance >= 100 || yDistance >= 100) {

					if (xDistance > yDistance) {
						if (x > point1[0]) {
							changeImage(win, 11);
							if (onauth == 1) {
								handler.obtainMessage(handler.TURN,
										getResources().getString(R.string.left))
										.sendToTarget();
							}
						} else {
							changeImage(win, 12);
							if (onauth == 1) {
								handler.obtainMessage(handler.TURN,
										getResources().getString(R.string.right))
										.sendToTarget();
							}
						}
					} else if (y > point1[1]) {
						changeImage(win, 9);
						if (onauth == 1) {
							handler.obtainMessage(handler.TURN,
									getResources().getString(R.string.up)).sendToTarget();
						}
					} else {
						changeImage(win, 10);
						if (onauth == 1) {
							handler.obtainMessage(handler.TURN,
									getResources().getString(R.string.down)).sendToTarget();
						}
					}

					point1[0] = x;
					point1[1] = y;

					isSendConnand = true;
				}

			}
		}

		protected void onActionPointerUp(View v, MotionEvent event) {
			super.onActionPointerUp(v, event);
		}

		protected void onActionUp(View v, MotionEvent event) {
			super.onActionUp(v, event);

			x2 = (int) event.getX();
			y2 = (int) event.getY();
			if (isSendConnand) {
				VideoWindow win = (VideoWindow) v.getTag();
				win.stopPTZ();
				isSendConnand = false;
			}
			if (Math.abs(x2 - x1) < 10 && Math.abs(y2 - y1) < 10 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			}
		}

		private void changeImage(VideoWindow win, int cmd) {
			win.ptz(cmd, 4);

		}

	}

	/**
	 * While layoutMode holds the portrait constant, which means the screen is landscape, back
	 * requests portrait instead of leaving, and the key is consumed.
	 * Configuration.ORIENTATION_PORTRAIT and ActivityInfo.SCREEN_ORIENTATION_PORTRAIT both equal
	 * 1.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& layoutMode == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * RESULT_FINSH from settings or edit closes this screen. Any other result reloads this gid's
	 * record from the shared list, so new credentials apply to the next play and the title shows
	 * the new name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_EDIT) {
			if (resultCode == RESULT_FINSH) {
				finish();
			} else {
				List<DeviceInfo> devicelist = Constants.listServer;
				for (DeviceInfo deviceInfo : devicelist) {
					if (deviceInfo.getDevno().equals(gid)) {
						this.deviceInfo = deviceInfo;
						devicepswd = deviceInfo.getDevpwd();
						deviceaccount = deviceInfo.getDevuser();
						titleBar.setTitle(deviceInfo.getDevname());
					}
				}
			}
		}
	}

	/**
	 * Sends a remote switch request as type 0x0427 and arms a 2-second SWITCH_TIME_OUT. The 0x0428
	 * reply in onVideoIoCtrl removes it. The reserve argument is not written into the request.
	 */
	public void sendSwitchReq(int type, int value, int reserve) {
		_TLV_V_RCSwitchRequest request = new _TLV_V_RCSwitchRequest();
		request.Switch_Type = type;
		request.Switch_Value = value;
		videoRelativeLayout.sendData2Device(
				TLV_T_REMOTE_CONTROL_SWITCH_REQ, request.getRawByte());
		handler.sendEmptyMessageDelayed(handler.SWITCH_TIME_OUT, 2000);
	}

	/**
	 * Request and response type numbers come in pairs; the response is always the request plus
	 * one.
	 */
	final static int TLV_T_REMOTE_CONTROL_SWITCH_RSP = 0x0428;
	final static int TLV_T_REMOTE_CONTROL_SWITCH_REQ = 0x0427;
	final static int TLV_T_LOCK_REQ = 0x01a9;
	final static int TLV_T_LOCK_RSP = 0x01aa;

	/**
	 * The open delay must parse as a byte (-128..127). A blank, "null" or unparsable value, such
	 * as "200", gives 0, and a delay of 0 is sent as 5. The password fills a 32-byte field,
	 * truncated after 32 bytes and zero-terminated when shorter; for example, "1234" takes 4 bytes
	 * followed by zeros. A 5-second LOCK_TIMEOUT is re-armed on each send and cleared by the lock
	 * reply.
	 */
	public void startSendUnlockCommand(String pwd) {
		DeviceInfo deviceInfo = this.deviceInfo;
		String delay = deviceInfo.getOpenDelay();
		byte delaytmp = 0;
		if (delay != null && delay.trim().length() >= 1
				&& !delay.equalsIgnoreCase("null")) {
			try {
				delaytmp = Byte.valueOf(delay.trim());
			} catch (NumberFormatException e) {
				delaytmp = 0;
			}
		}
		_TLV_V_Lock_Req request = new _TLV_V_Lock_Req();
		request.deviceId = 0;
		request.action = 1;
		request.channel = 0;
		request.delayTime = (short) delaytmp;
		byte[] test = new byte[32];
		byte[] tmp = pwd.getBytes();
		int len = Math.min(tmp.length, test.length);
		for (int i = 0; i < len; i++) {
			test[i] = tmp[i];
		}
		if (len < test.length) {
			test[len] = 0;
		}

		request.lockPwd = test;
		if (delaytmp == 0) {
			request.delayTime = (short) 5;
		}

		videoRelativeLayout.sendData2Device(TLV_T_LOCK_REQ, request.getRawData());
		handler.removeMessages(handler.LOCK_TIMEOUT);
		handler.sendEmptyMessageDelayed(handler.LOCK_TIMEOUT, 5000);
	}

	@SuppressWarnings("deprecation")
	private void showLockInputDialog() {
		// Any earlier dialog is closed first, so only one unlock dialog exists at a time.
		dismissLockInputDialog();
		dialogFragment = CustomFragmentDialog.newInstance(R.string.label_unlock_dialog);
		dialogFragment.show(getSupportFragmentManager(), "lock");
	}

	private CustomFragmentDialog dialogFragment;

	@SuppressWarnings("deprecation")
	private void dismissLockInputDialog() {
		if (dialogFragment != null) {
			dialogFragment.dismissAllowingStateLoss();
			dialogFragment.dismiss();
			dialogFragment = null;
		}
	}

	/**
	 * Uses the device passed in the intent. When its open flag is "1", it sends the open key if
	 * that key is longer than one character after trimming, and the device password otherwise; for
	 * example, key "7" sends the device password. Without the flag, the user is asked for the
	 * password.
	 */
	private void actionUnlock() {
		DeviceInfo deviceInfo = (DeviceInfo) getIntent().getParcelableExtra("device");
		if (deviceInfo != null && "1".equals(deviceInfo.getOpenflag())) {
			String pwd = deviceInfo.getOpenkey();
			if (pwd != null && pwd.trim().length() > 1) {
				pwd = deviceInfo.getOpenkey();
			} else {
				pwd = deviceInfo.getDevpwd();
			}
			startSendUnlockCommand(pwd);
		} else {
			showLockInputDialog();
		}
	}

	/*
	 * open talk
	 */
	private void openTalk() {
		freshTalkIconState(speaking);
		speaking = !speaking;
		if (speaking) {

			if (source.isTracking()) {
				source.stopTalking();
			}
			if (source.isTalking()) {
				System.out.println("tracking or talking");
			} else {
				int rs = source.startTalking();
				if (rs == 0) {
					if (videoRelativeLayout != null) {
						videoRelativeLayout.setPressTalk(false);
					}
					speaking = false;
					handler.sendEmptyMessageDelayed(handler.TALK_TIMEOUT, 8000);
					setTouchPressEnable(false);
					volume = true;
					rs = source.startTracking();

				} else {
					speaking = true;
					updateTalkView(View.GONE);
					setTouchPressEnable(true);
				}
				Log.e(TAG, "start talk res = " + rs);
			}
		} else {

			stoptalking();
		}
	}

	/**
	 * stop talk
	 */
	public void stoptalking() {
		volume = false;
		freshAudioIconState(true);
		freshTalkIconState(true);
		speaking = false;
		source.stopTalking();
		source.stopTracking();
		int visibility = View.GONE;
		findViewById(R.id.label_txt_touchtalk).setVisibility(visibility);
		freshLandTalkView(visibility);
		updateTalkView(visibility);
		Log.e(TAG, "talk stop");
	}
	
	/**
	 * The landscape talk label's visibility follows the current orientation: shown in landscape
	 * and hidden in portrait.
	 */
	private void freshLandTalkView(int visibility){
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.label_txt_touchtalk_land).setVisibility(View.GONE);
		}else{
			findViewById(R.id.label_txt_touchtalk_land).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * fresh talk ui action view
	 */
	private void updateTalkView(int visibile) {
		findViewById(R.id.rela_talk).setVisibility(visibile);
		if (visibile == View.VISIBLE) {
			freshLandTalkView(visibile);
			findViewById(R.id.linear_three).setVisibility(View.GONE);
			findViewById(R.id.llayout_channel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.llayout_channel).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_three).setVisibility(View.VISIBLE);
			findViewById(R.id.label_txt_touchtalk_land).setVisibility(View.GONE);
		}
		findViewById(R.id.img_audio_online).setOnTouchListener(talkTouchListener);
	}
	/**
	 * fresh talk enable state
	 */
	private void setTouchPressEnable(boolean enable) {
		findViewById(R.id.label_txt_touchtalk_land).setEnabled(enable);
		findViewById(R.id.img_audio_online).setEnabled(enable);
		findViewById(R.id.img_phone).setEnabled(enable);
	}

	/**
	 * fresh talk icon state
	 * 
	 * @param talk
	 *            is open
	 */
	private void freshTalkIconState(boolean talk) {
		ImageView talkIcon = ((ImageView) findViewById(R.id.ima_talk));
		talkIcon.setImageResource(talk ? R.drawable.selector_microphone_off
				: R.drawable.selector_microphone_on);
		mFramePTZview.updateTalkStatus(talk);
	}
	
	/**
	 * Same press-to-talk behaviour as in addTalkPressView, attached to the online audio image each
	 * time updateTalkView runs.
	 */
	OnTouchListener talkTouchListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean res = true;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeMessages(handler.OPEN_MICRO);
					if (videoRelativeLayout != null) {
						videoRelativeLayout.setPressTalk(true);
					}
					Log.e(TAG, "setPressTalk  true");
					v.setBackgroundResource(R.drawable.ic_talk_press);
					break;
				case MotionEvent.ACTION_UP:
					if (videoRelativeLayout != null) {
						if (videoRelativeLayout.isPlaying()) {
							handler.sendEmptyMessageDelayed(handler.OPEN_MICRO, 2000);
						}
						Log.e(TAG, "setPressTalk  false");
					}
					v.setBackgroundResource(R.drawable.ic_talk_nm);
					break;
				default:
					res = false;
			}
			return res;
		}
	};

	/*
	 * start audio
	 */
	private void openAudio() {
		freshAudioIconState(volume);
		if (source.isTalking()) {
			source.stopTalking();
			speaking = false;
			freshTalkIconState(true);
			updateTalkView(View.GONE);
		}
		volume = !volume;
		if (volume) {

			if (source.isTracking()) {
				System.out.println("tracking or talking");
			} else {
				int rs = source.startTracking();
				Log.e(TAG, "startTracking res = " + rs);
			}
		} else {
			source.stopTracking();
			Log.e(TAG, "auddio stop ");
		}
	}

	/**
	 * fresh audio icon state
	 * 
	 * @param audio
	 *            is open
	 */
	private void freshAudioIconState(boolean audio) {
		ImageView audioIcon = (ImageView) findViewById(R.id.ima_audio);
		audioIcon.setImageResource(audio ? R.drawable.volume_small_grey_off
				: R.drawable.volume_small_grey_on_preesed);
		mFramePTZview.updateAudioStatus(audio);
	}

	/**
	 * The channel count is forwarded through the handler, so FRESH_CHANNEL does its view work on
	 * the handler's thread.
	 */
	@Override
	public void onUpdateChannels(int channel) {
		Message msg = handler.obtainMessage();
		msg.what = handler.FRESH_CHANNEL;
		msg.arg1 = channel;
		handler.sendMessage(msg);
	}

	/**
	 * Ignored until the first frame has arrived. While every window is stopped, only index 14
	 * (play all) is handled, and the stream icon resets to SD. Direction buttons send a PTZ
	 * command and schedule a stop 500 ms later.
	 */
	@Override
	public void onPTZClick(View view, int index) {
		Log.d(TAG, "onPTZClick " + index);
		if (imgisResume) {
			source = videoRelativeLayout.getSource();
			if (source == null) {
				return;
			}
			if(videoRelativeLayout.isAllStop&&index!=14){
				isUpDate = false;
				mFramePTZview.updateStreamType(OWSP_StreamType.OWSP_VIEWMODE_SD);
				return;
			}
			switch (index) {
			case 3: // talk
				source = videoRelativeLayout.getSource();
				if (source != null) {
					openTalk();
				}
				break;
			case 2: // audio
				source = videoRelativeLayout.getSource();
				if (source != null) {
					openAudio();
				}

				break;
			case 5:
				sendPTZ(6, 2, 500);
				break;
			case 6:
				sendPTZ(5, 2, 500);
				break;
			case 7:
				sendPTZ(7, 2, 500);
				break;
			case 8:
				sendPTZ(8, 2, 500);
				break;
			case 0: // capture
				// When the channel bar is visible, the file name includes the focused channel. The
				// bitmap is recycled right after saving.
				bitmap_capture = videoRelativeLayout.getFrame();
				if (bitmap_capture != null) {
					if (Constants.NoLogin) {
						if (deviceChannelsView.getVisibility() == View.VISIBLE) {
							int channel = videoRelativeLayout.mFocusVideo.getPlayingInfos().channel;
							saveBitmaptoPng.save(GlnkPlayActivity.this,
									bitmap_capture, dname,
									"log@localby.hy762458", channel);
						} else {
							saveBitmaptoPng.save(GlnkPlayActivity.this,
									bitmap_capture, dname,
									"log@localby.hy762458");
						}
					} else {
						if (deviceChannelsView.getVisibility() == View.VISIBLE) {
							int channel = videoRelativeLayout.mFocusVideo.getPlayingInfos().channel;
							saveBitmaptoPng.save(GlnkPlayActivity.this,
									bitmap_capture, dname, Constants.userName,
									channel);
						} else {
							saveBitmaptoPng.save(GlnkPlayActivity.this,
									bitmap_capture, dname, Constants.userName);
						}
					}
					if (bitmap_capture != null
							&& !bitmap_capture.isRecycled()) {
						bitmap_capture.recycle();
					}
					bitmap_capture = null;
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.screenshot_fail, Toast.LENGTH_SHORT)
							.show();
				}

				break;
			// The record state object reports the state the record icon should show. When it
			// reports recording, a file named from device, user and channel with a ".BareStream"
			// suffix is passed to actionRecord; otherwise actionRecord gets null. No record state
			// turns the icon off and returns.
			case 1: // record
				IRecordState recState = videoRelativeLayout.getFocusVideoRecordState();

				if (recState == null) {
					recording = false;
					mFramePTZview.updateRecordStatus(recording);
					return;
				}

				recording = recState.getRecording();
				mFramePTZview.updateRecordStatus(recording);
				if (recording) {

					String filename = "";
					if (Constants.NoLogin) {
						if (deviceChannelsView.getVisibility() == View.VISIBLE) {
							int channel = videoRelativeLayout.mFocusVideo.getPlayingInfos().channel;
							filename = saveBitmaptoPng.getName(getApplicationContext(), dname, "log@localby.hy762458", channel);
						} else {
							filename = saveBitmaptoPng.getName(getApplicationContext(), dname, "log@localby.hy762458");
						}
					} else {
						if (deviceChannelsView.getVisibility() == View.VISIBLE) {
							int channel = videoRelativeLayout.mFocusVideo.getPlayingInfos().channel;
							filename = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName, channel);
						} else {
							filename = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
						}
					}
					if (filename != "") {
						recState.actionRecord(videoRelativeLayout, filename + ".BareStream");
					}
				} else {
					recState.actionRecord(videoRelativeLayout, null);
				}

				break;

			// Flips between landscape and portrait. Any earlier sensor-restore message is removed
			// first, so the 5-second restore is counted from the latest tap.
			case 4: { // switch orientation
				handler.removeMessages(handler.SHOW_SENOR);

				boolean flag = ((getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) | (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR));
				if (flag) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				}
				handler.sendEmptyMessageDelayed(handler.SHOW_SENOR, 5000);
				break;
			}

			case 9:
				sendPTZ(13, 2, 500);
				break;
			case 10:
				sendPTZ(14, 2, 500);
				break;
			
			case 13: // audio/video stream control
				actionControlVideo(((CheckBox)view).isChecked());
				break;
			// Switching runs only when no switch is pending. It flips SD and HD, shows the
			// switching overlay, calls actionSwitchStream and arms a 20-second SWITCH_TIME_OUT
			// that the 432 reply cancels. With no record state it returns before the switch is
			// sent, leaving isUpDate set until the next reset.
			case 12: // switch stream
				if (!isUpDate) {

					isUpDate = true;
					isTimeOut = false;
					tv_vod.setVisibility(View.VISIBLE);
					if (streamType == OWSP_StreamType.OWSP_VIEWMODE_HD) {
						streamType = OWSP_StreamType.OWSP_VIEWMODE_SD;
					} else {
						streamType = OWSP_StreamType.OWSP_VIEWMODE_HD;
					}
					IRecordState recState1 = videoRelativeLayout.getFocusVideoRecordState();

					if (recState1 == null) {
						recording = false;
						mFramePTZview.updateRecordStatus(recording);
						return;
					}
					recording = recState1.getRecording();
					if (!recording) {
						mFramePTZview.updateRecordStatus(recording);
						recState1.actionRecord(videoRelativeLayout, null);
					}
					videoRelativeLayout.actionSwitchStream();
					handler.sendEmptyMessageDelayed(handler.SWITCH_TIME_OUT, 20000);
				}
				break;
			// When everything is stopped, active talk and audio are turned off through their
			// toggles, recording is reset and perFormStopAll is called. Otherwise the stopped
			// channels are replayed and focus goes to window 0.
			case 14: // play / stop all

				if (videoRelativeLayout.isAllstop()) {
					isUpDate = false;
					mFramePTZview.updateStreamType(OWSP_StreamType.OWSP_VIEWMODE_SD);
					if (speaking) {
						openTalk();
					}
					if (volume) {
						openAudio();
					}
					
					mFramePTZview.updateRecordStatus(false);
					recording = false;
					videoRelativeLayout.perFormStopAll();
				}else{
					playAllStop();
					videoRelativeLayout.isAllStop = false;
					videoRelativeLayout.setFocusView(videoRelativeLayout.mAllVideoViews[0]);
					break;
				}
				
				break;
			case 15: // bulb
				getBulbMode();
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Replays each channel listed in stopchannels, skipping entries equal to 1024.
	 */
	public void playAllStop(){
		for (int stopchannel: videoRelativeLayout.stopchannels) {
			if (stopchannel != 1024) {
				play(stopchannel);
			}

		}
	}

	@Override
	public void updateOldFocusInfo(SingleVideoView video, boolean isRecord,
			boolean isTalk, boolean isAudio) {
	}

	/**
	 * Updates the PTZ strip for the new focus and scrolls the channel bar 85dp per channel; for
	 * example, channel 3 scrolls to 255dp. When focus moves to a different channel and lastSeleted
	 * is not 999, active talk and audio are toggled off. The channel's box is checked only if its
	 * video plays.
	 */
	@Override
	public void updateNewFocusInfo(SingleVideoView video, boolean isRecord,
			boolean isTalk, boolean isAudio, int streamType,
			final int playingChannel) {
		mFramePTZview.updateRecordStatus(isRecord);
		if (!video.isPlaying()) {
			mFramePTZview.updateRecordStatus(false);
		}
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			handler.removeMessages(handler.DIMISS_CTRL_ICON);
			mFramePTZview.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 3000);
			
		}

		mFramePTZview.updateStreamType(streamType);

		HorizontalScrollView relChannel = (HorizontalScrollView) findViewById(R.id.llayout_channel);
		relChannel.scrollTo(DataTools.dip2px(this, playingChannel * 85), 0);
		if (deviceChannelsView.lastSeleted != 999 && deviceChannelsView.lastSeleted != playingChannel) {
			if (speaking) {
				openTalk();
			}
			if (volume) {
				openAudio();
			}
		}

		mFramePTZview.updateControlVideoState(isAudio, false);
		deviceChannelsView.setFocusChannel(playingChannel);
		CheckBox checkBox = (CheckBox) deviceChannelsView.getChildAt(playingChannel);
		if (checkBox != null) {
			checkBox.setChecked(videoRelativeLayout.mFocusVideo.isPlaying());
		}
	}

	/**
	 * Play-all is checked when every window is stopped; change-view is checked in four-window
	 * mode.
	 */
	@Override
	public void updateVideoNumbers(int viewNums, int visibile, boolean allStop) {

		CheckBox checkBox = (CheckBox) findViewById(R.id.btn_play_all);
		checkBox.setChecked(allStop);
		checkBox = (CheckBox) findViewById(R.id.btn_change_view);
		checkBox.setChecked(viewNums == 4);
	}

	/**
	 * send stream control command
	 * 
	 * @param onAction
	 *            checked state of the control
	 */
	private void actionControlVideo(boolean onAction) {
		videoRelativeLayout.sendData2Device(1071, new byte[] { 0x01, 0 });
		TLV_Control_Stream_Req req = new TLV_Control_Stream_Req();
		req.audio = onAction ? 0 : 1;
		req.video = onAction ? 1 : 0;
		videoRelativeLayout.sendData2Device(1071, req.seriealize());
	}

	public void saveModeandIp(String ip, int mode) {
		this.ip = ip;
		this.mode = mode;
	}

	/**
	 * Acts only when the screen was opened in config mode. Two zero reports in a row restart
	 * playback and reset the count, and any non-zero report resets it. For example, 0,0 restarts,
	 * while 0,5,0 does not.
	 */
	public void saveDate(int date) {
		if (isconfig) {
			if (date == 0) {
				restarCount++;
				if (restarCount > 1) {
					restar();
					restarCount = 0;
				}
			} else {
				restarCount = 0;
			}
		}
	}

	/**
	 * The PTZ command is sent only while video plays, but STOP_PTZ, which sends ptz(0,0), is
	 * always scheduled after the delay. The auto-hide message is cancelled so the controls stay
	 * visible.
	 */
	private void sendPTZ(int direct, int value, int delay) {
		if (videoRelativeLayout != null && videoRelativeLayout.isPlaying()) {
			videoRelativeLayout.ptz(direct, value);
		}
		handler.sendEmptyMessageDelayed(handler.STOP_PTZ, delay);
		handler.removeMessages(handler.DIMISS_CTRL_ICON);
	}

	private GlnkPlayDeviceStatusListener deviceStatusListener = new GlnkPlayDeviceStatusListener();

	/**
	 * Both actions look up the broadcast's devId in the shared status map and do nothing for ids
	 * not in it.
	 */
	public class GlnkPlayDeviceStatusListener extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.langtao.DeviceStatusManager.onPushSvrInfo.CALL")) {
				Bundle bundle = intent.getExtras();
				String devId = (String) bundle.get("devId");
				ConcurrentHashMap<String, DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
				if (statusMap.containsKey(devId)) {
					DeviceStatusObject deviceStatus = statusMap.get(devId);
					onPushSvrInfo(devId, deviceStatus.getDevPushSvrIp(), deviceStatus.getDevPushSvrPort());
				}
			} else if (action.equalsIgnoreCase("com.langtao.DeviceStatusManager.OnChanged.CALL")) {
				Bundle bundle = intent.getExtras();
				String devId = (String) bundle.get("devId");
				ConcurrentHashMap<String, DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
				if (statusMap.containsKey(devId)) {
					DeviceStatusObject deviceStatus = statusMap.get(devId);
					onChanged(devId, deviceStatus.getDevStatus());
				}
			}
		}
	};

	/**
	 * Only reports for the device in the "gid" extra with a positive status are considered. A play
	 * is posted only when there is no video layout.
	 */
	public void onChanged(String gid, int status) {
		String playingGid = getIntent().getStringExtra("gid");
		if (playingGid != null && gid.equalsIgnoreCase(playingGid)
				&& status > 0) {
			if (videoRelativeLayout != null) {
				if (videoRelativeLayout.isPlaying()) {

				}
			} else {
				sendPlayMsg();
			}
		}
	}

	public void onPushSvrInfo(String devId, String svrIp, int svrPort) {

	}

	/**
	 * Capture, record, audio and talk icons are enabled only when the remote version is 1.
	 */
	@Override
	public void onVideoAuthed(int remoteversion) {
		setIconFunctionEnable(remoteversion == 1 ? true : false);
	}

	@Override
	public void onVideoDisconnect(int error) {
		// A disconnect hides the progress bar, so it does not spin forever.
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * errorcode 1 opens talk after 500 ms. Any other code replaces any pending timeout with an
	 * immediate TALK_TIMEOUT, which stops talk.
	 */
	@Override
	public void onVideoTalkResponse(int errorcode) {
		if (errorcode == 1) {
			handler.sendEmptyMessageDelayed(handler.TALK_OPEN, 500);
		} else {
			handler.removeMessages(handler.TALK_TIMEOUT);
			handler.sendEmptyMessage(handler.TALK_TIMEOUT);
		}
	}

	@Override
	public void onVideoRemoteFileResp(int fileHandle, int reserved, int fileSize) {
	}

	@Override
	public void onVideoRemoteFileEOF() {

	}

	/**
	 * Device replies are dispatched by type number. Work that touches views is posted with
	 * runOnUiThread or through the handler.
	 */
	@Override
	public void onVideoIoCtrl(int type, byte[] data) {
		switch (type) {
		case 1072:
			TLV_Control_Stream_Rsp rsp = new TLV_Control_Stream_Rsp();
			rsp.deserialize(data);
			if (rsp.resuslt == 1) {
				
			}
			break;
		// Stream switch finished: unless the timeout already fired, it cancels the timeout, hides
		// the overlay, shows the new stream type, and allows another switch two seconds later.
		case 432:

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (!isTimeOut) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								isUpDate = false;
							}
						}, 2000);
						handler.removeMessages(handler.SWITCH_TIME_OUT);
						tv_vod.setVisibility(View.INVISIBLE);
						mFramePTZview.updateStreamType(streamType);
					}
				}
			});
			break;

		// The lock timeout is cancelled before parsing; result 1 means unlocked, and any other
		// value shows the failure toast.
		case TLV_T_LOCK_RSP:
			handler.removeMessages(handler.LOCK_TIMEOUT);
			_TLV_V_Lock_Rsp res = new _TLV_V_Lock_Rsp();
			res.deserialize(data);
			if (res.result == 1) {
				showToast(getString(R.string.result_unlock_suc));
			} else {
				Log.d("lock res", "re = " + res.result);
				showToast(getString(R.string.result_unlock_fail));
			}
			break;

		// A result equal to OPEN_VALUE counts as success and flips the feature states through
		// SWITCH_SUCCESSED. The 2-second timeout is cancelled for either result; a parse
		// IOException only prints, leaving the timeout to fire.
		case TLV_T_REMOTE_CONTROL_SWITCH_RSP: {
			try {
				_TLV_T_REMOTE_CONTROL_SWITCH_RSP res1 = _TLV_T_REMOTE_CONTROL_SWITCH_RSP.deserialize(
						data, 0);
				if (res1.result == SwitchOCValue.OPEN_VALUE) {
					showToast("成功！");
					handler.sendEmptyMessage(handler.SWITCH_SUCCESSED);
				} else {
					Log.i("", "----");
					showToast("失败！");
				}
				handler.removeMessages(handler.SWITCH_TIME_OUT);
				Log.d("switch res", "re = " + res1.result);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		// Stores the reported bulb mode, then opens the bulb dialog on the UI thread unless the
		// activity is already destroyed.
		case 1248: // bulb mode response
			getBulbModeResult(data);
			if(!isDestroyed()){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showDialogBulb();
					}
				});
			}
			break;
			
		// Shows success when the set reply's resuslt is 1, and failure otherwise; nothing is shown
		// once the activity is destroyed.
		case 1250: // bulb mode set response
			final TLV_V_FormatStorage_Rsp rsp1 = sendBulbChangeResult(data);
			if(!isDestroyed()){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(rsp1.resuslt==1){
							showToast(R.string.actionsuc);
						}else{
							showToast(R.string.actionfail);
						}
					}
				});
			}
			
			break;

		default:
			break;

		}

	}
	
	@Override
	public void onVideoIOCtrlByManu(byte[] data) {
	}

	
	/**
	 * Shows the "showdialogcontent" extra of the showdialog broadcast as a cue dialog.
	 */
	class showDiaglogReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String contentString = intent
					.getStringExtra("showdialogcontent");
			haveMessgeCalling(contentString);
		}

	}

	DialogAllCueUtils dialogAllCueUtils;

	/**
	 * Closes any cue dialog already shown before building a new one, so at most one is open.
	 * Confirming closes it and clears the reference.
	 */
	public void haveMessgeCalling(String title) {
		if (dialogAllCueUtils != null) {

			dialogAllCueUtils.dissDialog();
		}
		dialogAllCueUtils = new DialogAllCueUtils(this,
				getString(R.string.cue_dialog), title,
				new DialogAllCueUtils.onSureListener() {

					@Override
					public void showDialogSure(Dialog dialog) {
						dialogAllCueUtils.dissDialog();
						dialogAllCueUtils = null;
					}
				});
		dialogAllCueUtils.showDialog();

	}

}
