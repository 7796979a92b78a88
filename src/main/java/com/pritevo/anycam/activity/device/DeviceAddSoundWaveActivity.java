/*
 * Puts a camera on the phone's current Wi-Fi by playing the network name and password as sound
 * tones, then identifies the camera that joined. Pressing next checks microphone permission and
 * Wi-Fi, builds the tone player and recognizer, and runs a baseline LAN search that fills
 * listSearch. startConfig then plays tones on a pool thread and schedules repeated LAN searches
 * whose results are compared with that baseline. A device id reaches the handler as
 * MSG_VOICE_STATE, either decoded from sound or found as a new LAN entry. If that id is already in
 * the server list, the activity searches the LAN for it until it appears and then opens live view.
 * The flags isGetGid and cycleNum are shared by the handler, the search listeners and the tone
 * loop, and they stop that loop.
 */
package com.pritevo.anycam.activity.device;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DeviceStatusManager.DeviceStatusObject;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogAllCueUtils.onNegativeListener;
import com.pritevo.anycam.utils.DialogAllCueUtils.onPositiveListener;
import com.pritevo.anycam.utils.DialogAllCueUtils.onSureListener;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.GlnkClient;
import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.VoicePlayer;

public class DeviceAddSoundWaveActivity extends BaseActivity implements OnLanSearchListener {

	/**
	 * Message code whose obj carries the found id, sent from the recognizer callback and from
	 * Searchhavenew.
	 */
	private static final int MSG_VOICE_STATE = 0;

	static {
		System.loadLibrary("voiceRecog");
	}

	/**
	 * Ids reported by lanSearcher during one pass; the set counts each id once, is cleared before
	 * every pass and is checked in onSearchFinish.
	 */
	Set<String> list1 = new HashSet<String>();
	/**
	 * Baseline ids from the first lanSearcher2 pass, taken while isFristSearch is true.
	 */
	List<String> listSearch = new ArrayList<String>();
	/**
	 * Ids from later lanSearcher2 passes; Searchhavenew replaces it with a new list after every
	 * check.
	 */
	List<String> listSearch2 = new ArrayList<String>();
	private TextView ssid_SP;
	private EditText passwor_ET;
	private LanSearchIndep lanSearcher, lanSearcher2;
	private wifiBroadcast broadcast;
	private String TAG = "DeviceAddSoundWaveActivity";
	private Button config;

	private List<String> wifiStrList = new ArrayList<String>();
	private PowerManager pManager;
	private WakeLock mWakeLock;
	private WifiAdmin wifiAdmin;
	private String ssid;
	private List<ScanResult> wifiList;
	private String isConnectedSSID;
	/**
	 * 120000 ms; startConfig posts OVER_TIME with this delay.
	 */
	private static final int TIME = 2 * 60 * 1000;// 声波配置总时间
	/**
	 * Delay before the first START_SEACH; the tone loop sleeps the same 30 s as a literal.
	 */
	private static final int SLEEP_TIME = 30 * 1000;// 每轮发送声波时间
	/**
	 * With UPPER_LIMMIT 4 the loop plays at cycleNum 1, 2 and 3, so three rounds of about 30 s
	 * each; setting it to UPPER_LIMMIT ends the loop at its next check.
	 */
	private int cycleNum = 1;
	/**
	 * Read by the tone loop and the search listener and set by the handler, the cancel listener
	 * and onDestroy; once true, both sending and repeated searching stop.
	 */
	private boolean isGetGid = false;
	private String gid;
	private boolean isStartConfig;
	/**
	 * Chooses which list MyOnLanSearchListener.onSearched2 fills.
	 */
	private boolean isFristSearch;
	private boolean isSearchSuccess;
	private String password;
	private static final int START_SEACH = 10;
	VoicePlayer player;
	VoiceRecognizer recognizer;
	private int searchCount;
	private DeviceInfo deviceinfo;
	private static final int OVER_TIME = 13;
	private static final int UPPER_LIMMIT = 4;

	/**
	 * Also uses codes 5, 6 and 7 for the already-added search states; every message is ignored
	 * once the activity is destroyed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isDestroyed()) {
				switch (msg.what) {
				case MSG_VOICE_STATE:
					// These two assignments stop the tone loop and keep finished searches from
					// restarting.
					isGetGid = true;
					gid = (String) msg.obj;
					cycleNum = UPPER_LIMMIT;
					Log.v("test", "sucessful");
					handler.removeMessages(OVER_TIME);
					DialogUtil.dismissDialog();

					// These three literal values are stored in DeviceAddActivity.voiceResult
					// without a dialog; any other value is treated as an id and confirmed with the
					// user.
					if (gid.equals("ok") || gid.equals("fail") || gid.equals("timeo")) {
						DeviceAddActivity.voiceResult = gid;
						recognizer.stop();
					} else {
						recognizer.stop();
						showAlertrDialog(gid, R.string.cue_dialog, R.string.wave_config, true);

					}
					break;
				// Sent by onSearchFinish on passes 2 to 24 that did not see the id; searches again
				// with no prompt.
				case 6:
					lanSearcher();
					break;

				// Sent after the first pass fails; the user can search again or close every
				// activity through ReturnMainPage.
				case 5:
					DialogUtil.dismissDialog();
					new DialogAllCueUtils(DeviceAddSoundWaveActivity.this,
							getResources().getString(R.string.seachgidsure), new onPositiveListener() {
								@Override
								public void showDialogPositive(Dialog dialog) {
									lanSearcher();
									dialog.dismiss();
									DialogUtil.instance().showLoadingDialog(DeviceAddSoundWaveActivity.this,
											getString(R.string.seachgid));
								}
							}, new onNegativeListener() {
								@Override
								public void showDialogNegative(Dialog dialog) {
									dialog.dismiss();
									ReturnMainPage.getInstance().killAllActivity();
								}
							}, getResources().getString(R.string.sure), getResources().getString(R.string.dialog_cancel))
									.showDialog();
					break;
				// Sent 30 s after the already-added search starts, or on pass 25; tells the user
				// and closes every activity.
				case 7:
					DialogUtil.dismissDialog();
					new DialogAllCueUtils(DeviceAddSoundWaveActivity.this, getString(R.string.seachgidovertime),
							new onSureListener() {
						@Override
						public void showDialogSure(Dialog dialog) {
							if (dialog != null) {
								dialog.dismiss();
							}
							ReturnMainPage.getInstance().killAllActivity();
						}
					}).showDialog();

					break;
				case START_SEACH:
					startSearch();
					break;
				// Reached when no id arrives within TIME; stops sending, and the dialog's button
				// only finishes, because f is false.
				case OVER_TIME:
					isGetGid = true;
					cycleNum = UPPER_LIMMIT;

					DialogUtil.dismissDialog();
					showAlertrDialog("", R.string.cue_dialog, R.string.wave_overtime, false);
					recognizer.stop();
				}
			}

		}
	};

	/**
	 * When f is true, a new id opens DeviceAddActivity with gidadd and isVoiceAdd. An id already
	 * on the server fills deviceinfo through gidHaveAdded, registers it with GlnkClient on a pool
	 * thread, and searches the LAN for it with a 30 s limit. When f is false, the button just
	 * finishes.
	 */
	private void showAlertrDialog(String gid, int cue, int info, boolean f) {
		if (!isDestroyed()) {
			final String finalGid = gid;
			final boolean type = f;
			new DialogAllCueUtils(this, getString(cue), getResources().getString(info),
					new onSureListener() {
						@Override
						public void showDialogSure(Dialog dialog) {
							dialog.dismiss();
							if (type) {
								DeviceAddSoundWaveActivity.this.gid = finalGid;
								boolean flag = gidHaveAdded(finalGid);
								if (!flag) {
									Intent intent = new Intent(DeviceAddSoundWaveActivity.this,
											DeviceAddActivity.class);
									intent.putExtra("gidadd", finalGid);
									intent.putExtra("isVoiceAdd", true);
									startActivity(intent);
									finish();
								} else {
									MyThreadPool.getInstance().execute(new Runnable() {
										@Override
										public void run() {
											GlnkClient gClient = GlnkClient.getInstance();
											gClient.addGID(deviceinfo.getDevno());
										}
									});

									WifiAdmin wifiAdmin = new WifiAdmin(DeviceAddSoundWaveActivity.this);
									if (!wifiAdmin.isWifiEnabled()) {
										finish();
										return;
									}
									handler.sendEmptyMessageDelayed(7, 30 * 1000);
									DialogUtil.instance().showLoadingDialog(DeviceAddSoundWaveActivity.this,
											getString(R.string.seachgid), true, false, new OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											DialogUtil.dismissDialog();
											handler.removeMessages(7);
										}
									});
									// Saved so onSearchFinish can tell whether the phone changed
									// networks during the search.
									isConnectedSSID = wifiAdmin.getSSID();
									lanSearcher = new LanSearchIndep(DeviceAddSoundWaveActivity.this,
											DeviceAddSoundWaveActivity.this);
									// Reset so onSearchFinish treats the next pass as the first
									// one.
									searchCount = 0;
									lanSearcher();
								}
							} else {
								DeviceAddSoundWaveActivity.this.finish();
							}
						}
					}).showDialog();
		}

	}

	/**
	 * 局域网搜索
	 */
	private void lanSearcher() {

		// Clearing list1 makes each pass judged only on its own results; searchCount counts passes
		// for the retry limits in onSearchFinish.
		list1.clear();
		lanSearcher.start();
		searchCount++;
	}

	@Override
	protected void onResume() {
		super.onResume();
		pManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		// Acquired on every resume and released in onPause, so each acquire has one release.
		mWakeLock = pManager.newWakeLock(536870922, TAG);
		mWakeLock.acquire();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_device_add_soundwave);
		initView();
		// Clears any result left from an earlier run before new sound results are stored.
		DeviceAddActivity.voiceResult = "";
		SDKinitUtil.initGlnkSDK();
		IntentFilter intentFilter = new IntentFilter();
		// This receiver is unregistered in onDestroy.
		intentFilter.addAction("com.langtao.DeviceStatusManager.OnChanged.CALL");
		intentFilter.addAction("com.langtao.DeviceStatusManager.onPushSvrInfo.CALL");
		registerReceiver(deviceStatusListener, intentFilter);
	}

	/**
	 * 设备状态监听器
	 */
	private BroadcastReceiver deviceStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both branches look up devId in DeviceStatusManager's map and ignore ids that are not
			// in it.
			if (action.equalsIgnoreCase("com.langtao.DeviceStatusManager.onPushSvrInfo.CALL")) {
				String devId = (String) intent.getExtras().get("devId");
				ConcurrentHashMap<String, DeviceStatusObject> statusMap = DeviceStatusManager.getInstance()
						.getStatusMap();
				if (statusMap.containsKey(devId)) {
					DeviceStatusObject info = statusMap.get(devId);
					onPushSvrInfo(devId, info.getDevPushSvrIp(), info.getDevPushSvrPort());
				}
			} else if (action.equalsIgnoreCase("com.langtao.DeviceStatusManager.OnChanged.CALL")) {
				String devId = (String) intent.getExtras().get("devId");
				ConcurrentHashMap<String, DeviceStatusObject> statusMap = DeviceStatusManager.getInstance()
						.getStatusMap();
				if (statusMap.containsKey(devId)) {

					DeviceStatusObject info = statusMap.get(devId);
					onChanged(devId, info.getDevStatus());
				}
			}
		}
	};

	@Override
	protected void initListener() {
	}

	private void initView() {
		// Both toAp buttons swap this screen for the AP mode setup.
		findViewById(R.id.toAp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(DeviceAddSoundWaveActivity.this, DeviceAddApActivity.class));
			}
		});
		findViewById(R.id.toAp2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(DeviceAddSoundWaveActivity.this, DeviceAddApActivity.class));
			}
		});
		ssid_SP = (TextView) findViewById(R.id.ssid_spinner);
		passwor_ET = (EditText) findViewById(R.id.password_et);
		TitleBarView title = (TitleBarView) findViewById(R.id.titlebar);
		title.setTitle(getString(R.string.setnet));
		Button next = (Button) findViewById(R.id.bt_next);
		config = (Button) findViewById(R.id.config);
		final View page1 = findViewById(R.id.page1);
		final View page2 = findViewById(R.id.page2);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recognizer listens on the microphone, so nothing starts without
				// RECORD_AUDIO.
				if (ContextCompat.checkSelfPermission(DeviceAddSoundWaveActivity.this,
						Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(DeviceAddSoundWaveActivity.this, getString(R.string.nopermission), Toast.LENGTH_SHORT)
							.show();
				} else {
					wifiAdmin = new WifiAdmin(DeviceAddSoundWaveActivity.this);
					String isConnectedSSID = wifiAdmin.getSSID();
					// Wi-Fi must be on with a non-empty SSID, because scanWifi takes the network
					// name to encode from it.
					if (!wifiAdmin.isWifiEnabled() || TextUtils.isEmpty(isConnectedSSID)) {
						showToast(R.string.wifi_no_open);
					} else {
						page1.setVisibility(View.GONE);
						page2.setVisibility(View.VISIBLE);
						// Makes the search that starts 500 ms later fill the baseline listSearch.
						isFristSearch = true;
						DialogUtil.instance().showLoadingDialog(DeviceAddSoundWaveActivity.this,
								getString(R.string.scan_wifi));
						initData();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startSearch();
							}
						}, 500);
					}
				}
			}
		});
	}

	private void startSearch() {
		// Each pass gets a new searcher and listener; results arrive in MyOnLanSearchListener.
		lanSearcher2 = new LanSearchIndep(DeviceAddSoundWaveActivity.this, new MyOnLanSearchListener());
		lanSearcher2.start();
	}

	/**
	 * True when the lowercased id contains "80", "ch" or "as". Searchhavenew only reports a new id
	 * for which this is true: "ABCH12" passes, while "XYZ123" is skipped.
	 */
	private boolean gidIllegal(String gid) {
		boolean flag = false;
		if (gid.toLowerCase().contains("80") || gid.toLowerCase().contains("ch")
				|| gid.toLowerCase().contains("as")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Each id in listSearch2 is skipped if the baseline already has it or gidIllegal is false. The
	 * first id left is sent as MSG_VOICE_STATE. If the baseline is empty, the first id in
	 * listSearch2 is sent without those checks.
	 */
	private void Searchhavenew() {
		if ((listSearch2 != null) && (listSearch2.size() > 0)) {
			for (String gid2 : listSearch2) {
				boolean flag = false;
				if ((listSearch != null) && (listSearch.size() > 0)) {
					for (String gid : listSearch) {
						if (gid2.equals(gid)) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						if (!gidIllegal(gid2)) {
							continue;
						}
					} else {
						continue;
					}
				}
				Message msg = handler.obtainMessage();
				isGetGid = true;
				msg.what = MSG_VOICE_STATE;
				msg.obj = gid2;
				handler.sendMessage(msg);
				break;
			}
		}
		listSearch2 = new ArrayList<String>();
	}

	private void initData() {
		registerBroadCast();
		scanWifi();
		autoSetAudioVolumn();
		// Nineteen tones from 4000 Hz in 150 Hz steps, so index 18 gives 18*150+4000 = 6700 Hz;
		// player and recognizer get the same array.
		int freqs[] = new int[19];
		int s = 4000;
		int delta = 150;
		for (int i = 0; i < freqs.length; i++)
			freqs[i] = i * delta + s;
		player = new VoicePlayer();
		player.setFreqs(freqs);

		// Closes the scan_wifi loading dialog shown by the next button.
		DialogUtil.dismissDialog();
		recognizer = new VoiceRecognizer(44100);
		recognizer.setFreqs(freqs);
		recognizer.setListener(new VoiceRecognizerListener() {
			@Override
			public void onRecognizeStart(float _soundCounter) {
			}

			@Override
			public void onRecognizeEnd(float _soundCounter, int _result, String _hexData) {
				// Only a result of 0 whose info type is 0x3 is decoded into a string and sent;
				// everything else is ignored.
				if (_result == 0) {
					byte[] byteBarr = _hexData.getBytes();
					int dataType = DataDecoder.decodeInfoType(byteBarr);
					if (dataType == 0x3) {
						String gid = DataDecoder.decodeString(_result, byteBarr);
						Message msg = handler.obtainMessage();
						msg.what = MSG_VOICE_STATE;
						msg.obj = gid;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * 自动设置音量为最大音量的0.8
	 */
	public void autoSetAudioVolumn() {
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int maxvoice = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, a maximum of 15 gives (int)12.0 = 12; flags 0 means no volume UI is shown.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxvoice * 0.8), 0);
	}

	/**
	 * 点击下一步的时候开启发送声波线程
	 * 
	 * @param view
	 */

	public void nextClick(View view) {
		// The recognizer starts listening first. If the baseline search has not finished, it is
		// run again and sending does not start.
		recognizer.start();
		isStartConfig = true;
		if (!isSearchSuccess) {
			isFristSearch = true;
			startSearch();
		} else {
			startConfig();
		}
	}

	/**
	 * 开始声波配网
	 */
	private void startConfig() {
		// Reset so sending can run again after an earlier cancel or timeout.
		cycleNum = 1;
		isGetGid = false;
		DialogUtil.instance().showLoadingDialog(DeviceAddSoundWaveActivity.this, getString(R.string.wave_configging),
				true, false, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cycleNum = UPPER_LIMMIT;
				isGetGid = true;
				handler.removeMessages(OVER_TIME);
				DialogUtil.dismissDialog();
				Toast.makeText(DeviceAddSoundWaveActivity.this, getString(R.string.sound_wave_cancel),
						Toast.LENGTH_SHORT).show();
			}
		});
		// OVER_TIME fires at 2 min. START_SEACH at 30 s starts the comparison searches, which run
		// with isFristSearch already false.
		handler.sendEmptyMessageDelayed(OVER_TIME, TIME);
		password = passwor_ET.getText().toString();
		handler.sendEmptyMessageDelayed(START_SEACH, SLEEP_TIME);
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread: each round plays, sleeps 30 s and counts, even if play or
				// sleep threw. It exits once isGetGid is set or cycleNum reaches UPPER_LIMMIT.
				while (true) {
					if ((isGetGid == false) && (cycleNum < UPPER_LIMMIT)) {
						try {
							// Encodes the network name from scanWifi with the password read just
							// before.
							player.play(MyDataEncoder.encodeSSIDWiFi(ssid, password), 1, 200);
							Thread.sleep(30 * 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						cycleNum++;
					} else {
						break;
					}
				}
			}
		});
	}

	private void openWifi() {
		DialogUtil.instance().showLoadingDialog(this, getString(R.string.opening_wifi));
		MyThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				wifiAdmin.openWifi();
			}
		});
	}

	private void scanWifi() {
		MyThreadPool.getInstance().execute(new Runnable() {
			public void run() {

				isConnectedSSID = wifiAdmin.getSSID();
				// Drops the first and last characters, such as the surrounding quotes in "Home",
				// leaving Home.
				ssid = isConnectedSSID.substring(1, isConnectedSSID.length() - 1);
				wifiStrList.add(0, ssid);

				// The label can only be changed on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ssid_SP.setText(wifiStrList.get(0));
					}
				});
			}
		});
	}

	/**
	 * 广播接收
	 */
	public class wifiBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	public void onSearched(String gid, String ip) {
	}

	@Override
	public void onSearched2(String gid, String ip) {
		list1.add(gid);
	}

	@Override
	public void onSearchFinish() {
		// Only continues while the phone is still on the network saved before the search;
		// otherwise it finishes. A hit on gid opens live view. A miss sends 5 on pass 1, 6 on
		// passes 2 to 24, and 7 from pass 25; pass 3, for example, sends 6.
		lanSearcher.stop();
		String searchSSID = wifiAdmin.getSSID();
		if (searchSSID.equals(isConnectedSSID)) {
			int b = 0;
			Iterator<String> it = list1.iterator();
			while (it.hasNext()) {
				String gid2 = null;
				gid2 = it.next();

				if (gid2.equals(gid)) {
					b = 1;
					break;
				}

			}
			if (b == 1) {
				// Moves the dialog and navigation work onto the handler's main thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DialogUtil.dismissDialog();
						toPlayView();
					}
				}, 0);
			} else {
				if (searchCount == 1) {
					handler.sendEmptyMessage(5);
				} else {

					if (searchCount < 25) {
						handler.sendEmptyMessage(6);
					} else {
						handler.sendEmptyMessage(7);
					}
				}
			}
			return;
		} else {
			finish();
			return;
		}
	}

	private void toPlayView() {
		// Removes the pending give-up message so it cannot fire after leaving.
		handler.removeMessages(7);
		finish();
		Intent intent = new Intent(DeviceAddSoundWaveActivity.this, GlnkPlayActivity.class);
		// deviceinfo was filled by gidHaveAdded before this search began.
		intent.putExtra("gid", deviceinfo.getDevno());
		intent.putExtra("user", deviceinfo.getDevuser());
		intent.putExtra("pswd", deviceinfo.getDevpwd());
		intent.putExtra("gidtype", deviceinfo.getGidtype());
		intent.putExtra("isconfig", true);
		startActivity(intent);
		ReturnMainPage.getInstance().killAllActivity();
	}

	public void onChanged(String devId, int mode) {
		// Stores the latest status for each device id in the status preferences; commit writes
		// synchronously.
		SharedPreferences sharePreferences = getSharedPreferences("status", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putInt(devId, mode);
		editor.commit();
	}

	public void onPushSvrInfo(String devId, String ip, int port) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the sound-sending loop on its next check.
		cycleNum = UPPER_LIMMIT;
		isGetGid = true;
		// Null if next was never pressed, since initData creates it.
		if (recognizer != null) {
			recognizer.stop();
		}
		// The wifiBroadcast receiver exists only after initData, hence the null check.
		try {
			if (broadcast != null) {
				unregisterReceiver(broadcast);
			}
			unregisterReceiver(deviceStatusListener);
			// 移除handler 所有message
			handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}

	/**
	 * Case-insensitive match against Constants.listServer. A match also stores the entry in
	 * deviceinfo, which toPlayView and the GlnkClient call need. A null list gives false.
	 */
	public boolean gidHaveAdded(String gid) {
		if (Constants.listServer != null) {
			int size = Constants.listServer.size();
			for (int i = 0; i < size; i++) {
				if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
					deviceinfo = Constants.listServer.get(i);
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 注册监听广播
	 */
	private void registerBroadCast() {
		// Registered on each initData call and unregistered in onDestroy.
		broadcast = new wifiBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadCastAction.opentWifiAction);
		filter.addAction(BroadCastAction.connectedWifiAction);
		registerReceiver(broadcast, filter);
	}

	/**
	 * Listener for lanSearcher2: collects ids into listSearch during the baseline pass and into
	 * listSearch2 afterwards.
	 */
	class MyOnLanSearchListener implements OnLanSearchListener {
		@Override
		public void onSearched(String gid, String ip) {
		}

		@Override
		public void onSearched2(String gid, String ip) {
			if (isFristSearch) {
				listSearch.add(gid);
			} else {
				listSearch2.add(gid);
			}
		}

		@Override
		public void onSearchFinish() {
			// The first finish sets isSearchSuccess and enables config. Later finishes run
			// Searchhavenew and search again while no id is found, but only while the network is
			// unchanged.
			if (isFristSearch) {
				isFristSearch = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isSearchSuccess = true;
						config.setEnabled(true);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String MyConnectedSSID = wifiAdmin.getSSID();
						if (MyConnectedSSID.equals(isConnectedSSID)) {
							Searchhavenew();
							if (!isGetGid)
								startSearch();
						}
					}
				});
			}
		}
	}
}
