/*
 * Runs the app's main screen: a tabbed ViewPager of device-list fragments, a sliding left menu for
 * account and settings, and a floating add-device menu, all rebuilt by the init* methods whenever
 * login state changes. Login, user-info lookup, scene-mode lookup and push registration run on
 * MyThreadPool, HttpUtil callbacks or a Timer, and report back through the handlers or
 * runOnUiThread. A probe cycle driven by UPDATAINFONEXT messages walks Constants.listServer, opens
 * a GlnkChannel to each device marked online, requests its function info and stores it in the
 * database and in Constants. Device-status broadcasts write each device's status into the "status"
 * preferences, which the probe reads to pick its targets, and also forward the status to every
 * live fragment. Most state is shared through static fields of Constants and GlnkApplication, so
 * the order in which init, updateScene and startQueryTimer run decides what the push registration
 * contains.
 */
package com.pritevo.anycam.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.sample.PagerSlidingTabStrip;
import com.example.floatingactionbutton.FloatingActionButton;
import com.example.floatingactionbutton.FloatingActionsMenu;
import com.example.topnewgrid.bean.ChannelItem;
import com.example.topnewgrid.tools.DataTools;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.AroundDeviceListActivity;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.SettingActivity;
import com.pritevo.anycam.activity.SoftAboutActivity;
import com.pritevo.anycam.activity.device.ChoosetoAddActivity;
import com.pritevo.anycam.activity.device.DeviceAddDanPinOrOthersActivity;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.activity.localfile.LocalFileGridViewActivity;
import com.pritevo.anycam.activity.user.AccountActivity;
import com.pritevo.anycam.activity.user.ChannelActivity;
import com.pritevo.anycam.activity.user.FeedBackActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DevFunInfo;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.PushDeviceInfo;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.IUpDateApkPresenter;
import com.pritevo.anycam.presenter.impl.UpDateApkPresenter;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.FlagUtils;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.utils.savePicture;
import com.pritevo.anycam.views.BabyFragment;
import com.pritevo.anycam.views.FragmentListview;
import com.pritevo.anycam.views.RoundImageView;
import com.pritevo.anycam.views.SceneFragment;
import com.pritevo.anycam.views.SmartDeviceFragment;
import com.pritevo.anycam.views.TitleBarView;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.langtao.ltpushtwo.main.LTAliPushServices;
import com.langtao.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.langtao.ltpushtwo.net.BeanCollections;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clickable views in the layout and the slide menu route to the single onClick below, which
 * branches on the view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * JSON key that reflashcustomdata reads from the scene-list response; its value is itself a
	 * JSON object string.
	 */
	public final String SDLIST = "sdlist";
	/**
	 * Key of the device array inside the object read through SDLIST.
	 */
	public final String DLIST = "dlist";

	/**
	 * Result code that ChannelActivity must return for onActivityResult to rebuild the tabs.
	 */
	public static final int CHANNELRESULT = 10;
	/**
	 * Request type sent on the channel in MyGlnkDataSource.onConnected; the device answers with
	 * TLV_T_GETDEVICEINFO_RSP, which onIOCtrl parses.
	 */
	private static final int TLV_T_GETDEVICEINFO_REQ = 1237;
	private static final int TLV_T_GETDEVICEINFO_RSP = 1238;
	/**
	 * Tab titles built by initColumnData. Their order is the page order, so index 0 is the camera
	 * tab, 1 the AP-camera tab and, when logged in, 2 the scene tab; page-index checks elsewhere
	 * rely on this order.
	 */
	private String[] TITLES;

	private String TAG = "MainActivity";

	private SceneFragment sceneFragment;
	private SmartDeviceFragment smarkDeviceFragment;
	public FragmentListview fragmentListView;
	private ImageView ivScene;
	public ViewPager pager;
	public TitleBarView titleBar;
	private PagerSlidingTabStrip tabs;
	public static final int CHANNELREQUEST = 1;
	private SlidingMenu menu;
	/**
	 * Counts automatic re-login attempts after LOGIN_NETWORK_FAIL; three are allowed, and Logining
	 * resets it to 0.
	 */
	int LoginCount = 0;
	private MyPagerAdapter adapter;
	/**
	 * Static so that the static MyHanderNormal can set the downloaded avatar without holding an
	 * activity reference.
	 */
	public static RoundImageView headview;
	private LinearLayout more_RL;
	private View slidemenuleftview;

	private MyWifiReceiver receiver;
	private RestartMyServiceReceiver receiver2;
	private MainfinshReceiver receiver3;
	private RestartReceiver receiver4;
	private MyAddDeviceReceiver receiver5;
	/**
	 * "status" preferences, opened lazily by updateDeviceFun; each device gid maps to its last
	 * reported status int.
	 */
	private SharedPreferences preferences;
	FloatingActionButton action_a;
	public static final int RESULT_ACCOUNT = 2;
	TextView local_tonetwork;
	private Gson gson;

	private UpDateApkPresenter presenter;
	// 刷新界面
	public static final int REFRESH_DATA = 3;
	// 连接网络失败
	public static final int LOGIN_NETWORK_FAIL = 4;
	public static final int Touching = 5;
	// 点击立即检测
	public static final int ISCONNECTING = 6;
	public static final int UPDATAINFONEXT = 7;

	public static final int LOGIN = 8;
	/**
	 * Written on a pool thread by the ping in onClick and read on the main thread when
	 * ISCONNECTING arrives.
	 */
	private boolean isConnect;
	// 本地活动频道
	private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	public View catelayout;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	// 本地用户实体
	User user;
	String urlpath;
	Bitmap bitmap;
	private Handler handler;
	BitmapUtils bitmapUtils;
	int screenWidth;
	int screenHeight;
	FloatingActionsMenu ftam;
	float rawX, rawY;
	private GlnkChannel mChannel;
	/**
	 * Scene mode ("home", "outside" or "custom") set by the updateScene callback; startQueryTimer
	 * does nothing while it is null.
	 */
	public String homeMode;
	/**
	 * Gid of the device the probe channel is connected to, so onIOCtrl can tag the function info
	 * it receives.
	 */
	private String connectGid;

	// 用户入侵监管：设备列表
	public static ArrayList<BeanCollections.DeviceBean> devices;
	/**
	 * Devices that the push service confirmed, filled by the register and modify success
	 * callbacks; the timer task compares it with devices to decide whether another call is needed.
	 */
	private ArrayList<BeanCollections.DeviceBean> ExistDevices;
	private int ScanePosition;
	/**
	 * Chooses registerDevicesPushService (false) or modifyDevicesPushService (true) in the timer
	 * task; REFRESH_DATA clears it so a fresh login registers again.
	 */
	private boolean isRegister;


	/**
	 * Bound to the main thread because the field is set while the activity is built; pool threads
	 * post message 100 with a file path so the avatar is set on the UI thread.
	 */
	private Handler handlerMain = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 100:
				String filePath = (String) msg.obj;
				bitmapUtils.display(headview, filePath);
				break;
			}
		}
	};

	/**
	 * init must run before the receivers are registered, because several receivers use handler and
	 * the fragments that init creates.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Log.v(TAG, "oncreat");


		init();

		/**
		 * 接受网络发生变化的广播接收者
		 */
		receiver = new MyWifiReceiver();
		/**
		 * 重启服务的广播接收者
		 */
		receiver2 = new RestartMyServiceReceiver();
		/**
		 * 接收退出消息的广播接收者
		 */
		receiver3 = new MainfinshReceiver();
		receiver4 = new RestartReceiver();
		receiver5 = new MyAddDeviceReceiver();
		// Each filter pairs with the receiver of the same number; all five are unregistered in
		// onDestroy.
		IntentFilter filter1 = new IntentFilter(BroadCastAction.openNetwordConnected);
		IntentFilter filter2 = new IntentFilter("com.pritevo.anycam.restartsevice");
		IntentFilter filter3 = new IntentFilter("com.pritevo.anycam.finsh");
		IntentFilter filter4 = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		IntentFilter filter5 = new IntentFilter("com.pritevo.anycam.addvice");
		registerReceiver(receiver, filter1);
		registerReceiver(receiver2, filter2);
		registerReceiver(receiver3, filter3);
		registerReceiver(receiver4, filter4);
		registerReceiver(receiver5, filter5);
		// Stays true until onDestroy clears it.
		Constants.MainisStart = true;
		//向广播接收器动态注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.langtao.DeviceStatusManager.OnChanged.CALL");//设备状态发生改变
		filter.addAction("com.langtao.DeviceStatusManager.onPushSvrInfo.CALL");//设备推送配置信息修改
		// Both device actions go to one receiver, which dispatches on the action string.
		registerReceiver(deviceStatusListener, filter);

		// Loads the cached device function info into Constants.listFuntions; on a DbException the
		// previous value is kept.
		DbUtils utils = DbUtils.create(this.getApplicationContext(), GlnkApplication.upgradeListener);
		try
		{
			Constants.listFuntions = utils.findAll(DevFunInfo.class);
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs from onCreate and again from onResume when WelcomeActivity.init is set, so every view,
	 * fragment and listener it builds must tolerate being built twice.
	 */
	private void init(){
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// Empties the bitmap caches so the avatar is read again from disk or network rather than
		// from a stale cache entry.
		bitmapUtils.clearDiskCache();
		bitmapUtils.clearCache();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is used by dispatchTouchEvent for the floating-menu hit zone and by
		// initSlideMenu for the menu offset.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		setContentView(R.layout.layout_main);
		// Must exist before any downhead call, which posts its result on this handler.
		myHandler = new MyHanderNormal(this);
		ftam = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
		ivScene = (ImageView) findViewById(R.id.maintitle_scene);
		ivScene.setOnClickListener(this);
		if (Constants.NoLogin) {
			ivScene.setVisibility(View.GONE);
		} else {
			ivScene.setVisibility(View.VISIBLE);
		}
		// Touching the floating menu goes straight to the add-device chooser with no gidtype
		// extra.
		ftam.setOnTouchListener(new FloatingActionsMenu.ButtonOnTouchListener() {

			@Override
			public void onTouch() {
				Intent addadvice_intent = new Intent();
				addadvice_intent.setClass(MainActivity.this, ChoosetoAddActivity.class);
				startActivity(addadvice_intent);
			}
		});

		// The rest touches views and starts background work, so it is skipped if the activity is
		// already being destroyed.
		if (!isDestroyed()) {
			initSDK();
			initService();//初始化服务
			initTitleBar();
			initMenu();
			initSlideMenu();
			initListener();
			//初始化智能情景
			updateScene();
			// handler is only created on this path; onResume, onPause and onDestroy use it, so
			// init has to have run first.
			handler = new MyHandler(this);
			//判断是否有推送消息，跳转到播放界面
			dealWithFromAlarmMsg();
			// Offline mode loads the locally stored device list; an empty list marks LoginisEmpty
			// so the add-device overlay stays up.
			if (Constants.NoLogin) {
				Constants.getListInInfo2(this);
				if (Constants.listServer == null || Constants.listServer.size() == 0) {
					// 如果本地没有数据，第一次进来加载添加设备的界面
					Constants.LoginisEmpty = true;
				}
				showAddView();
			} else {
				showAddView();
			}

			// Starts the login flow unless the user chose to stay offline.
			if (!Constants.NoLoginnow) {
				handler.sendEmptyMessage(LOGIN);
			}
		}
	}

	/**
	 * Restarts the app: finishes, schedules SplashActivity one second ahead through AlarmManager,
	 * then kills the process. The alarm is held by the system, so it still fires after the process
	 * is gone, and FLAG_ONE_SHOT lets the PendingIntent be used once.
	 */
	public void mainIsNull() {
		Log.e(TAG,"Go to Restart");
		MainActivity.this.finish();
		Intent intent = new Intent(this.getApplicationContext(), SplashActivity.class);
		PendingIntent restartIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
		Log.e(TAG, "Go to Restart2");
		AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * Does nothing until initTitleBar has set titleBar. Otherwise it shows the rl_main_add overlay
	 * on top of the pager and hides the title bar's add icon, so adding is done from the overlay.
	 */
	public void showAddView() {
		// 显示没添加设备时候的UI
		if(titleBar !=null) {
			View add_device = this.findViewById(R.id.add_device);
			if (add_device != null) {
				add_device.setOnClickListener(this);
			}
			if (this.findViewById(R.id.rl_main_add) != null) {
				this.findViewById(R.id.rl_main_add).setVisibility(View.VISIBLE);
				this.findViewById(R.id.rl_main_add).bringToFront();
			}
			if (titleBar != null) {
				titleBar.setRightVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears LoginisEmpty and hides the overlay; the title bar add icon comes back except on page
	 * 2, the scene tab, where it stays hidden.
	 */
	public void AddViewsetGone() {
		if(titleBar !=null){
			Constants.LoginisEmpty = false;
			if (this.findViewById(R.id.rl_main_add) != null) {
				this.findViewById(R.id.rl_main_add).setVisibility(View.GONE);
			}
			if (pager != null) {
				if (pager.getCurrentItem() != 2) {
					if (titleBar != null) {
						titleBar.setRightVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Empty; RestartMyServiceReceiver still calls it together with stopService.
	 */
	public void initService() {
	}

	public void stopService() {
	}

	Handler myHandler;

	/**
	 * Static with a weak reference so a queued message does not keep a finished activity alive.
	 * Message 0x1122 comes from downhead after a download; when the bitmap was decoded it is saved
	 * as a local JPEG and shown in the menu header, and when it is null nothing happens.
	 */
	static class MyHanderNormal extends Handler {
		WeakReference<MainActivity> mActivity = null;

		public MyHanderNormal(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			if (mActivity.get() == null) {
				return;
			}
			switch (msg.what) {
				case 0x1122:
					if (mActivity.get().bitmap != null) {
						savePicture.saveBitmaptoJpgLocal(mActivity.get().bitmap, mActivity.get());
						headview.setImageBitmap(mActivity.get().bitmap);
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Handles every message the flow posts on handler: LOGIN, UPDATAINFONEXT, LOGIN_NETWORK_FAIL,
	 * REFRESH_DATA, ISCONNECTING and 999. It overrides dispatchMessage rather than handleMessage
	 * and runs super first, so any Runnable or callback is handled before the switch.
	 */
	class MyHandler extends Handler {
		WeakReference<MainActivity> mActivity = null;

		public MyHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (mActivity.get() == null) {
				return;
			}
			switch (msg.what) {
				// The push device id is looked up in order: Constants.AliTOKEN, the
				// LTAliPushServices singleton, then the "share_alitoken" preference. If all three
				// are empty, LOGIN is posted again one second later, so login waits in one-second
				// steps until a token appears.
				case LOGIN:
					if (TextUtils.isEmpty(Constants.AliTOKEN))// 第一次获取不到token
					{
						LTAliPushServices AliPush = LTAliPushServices.getSingleton();// 获取阿里推送
						Constants.AliTOKEN = AliPush.getDeviceId();
						if (TextUtils.isEmpty(Constants.AliTOKEN)) {
							SharedPreferences preferences = MainActivity.this.getSharedPreferences("share_file", Context.MODE_APPEND);
							Constants.AliTOKEN = preferences.getString("share_alitoken", "");
						}

						if (TextUtils.isEmpty(Constants.AliTOKEN)) {
							this.sendEmptyMessageDelayed(LOGIN, 1 * 1000);
							return;
						}
						Logining();
					} else {
						Logining();
					}

					break;

				// Decides whether the probe cycle goes on. updateDeviceFun sets updateCount back
				// to 0 itself when it passes the end of the list, so a normal round end arrives
				// here with updateCount 0 and probes again. This branch is only taken when the
				// list is null, empty or shorter than updateCount; after suredateMaxCount (3) such
				// rounds the channel is closed.
				case UPDATAINFONEXT:
					if (Constants.listServer == null || updateCount >= Constants.listServer.size()) {
						if (suredateCount >= suredateMaxCount) {
							stopConnect();
						} else {
							Log.e(TAG, "suredateCount=========" + suredateCount);
							suredateCount++;
							updateCount = 0;
							updateDeviceFun();
						}

					} else {
						updateDeviceFun();
					}
					break;
				case LOGIN_NETWORK_FAIL:

					// LoginCount 0, 1 and 2 each retry, three retries in all; the fourth failure
					// shows the toast. Retries always use the full username and password login,
					// whatever the sign flag is.
					if (LoginCount < 3) {
						LoginCount++;
						MyThreadPool.getInstance().execute(new Runnable() {

							@Override
							public void run() {
								ArrayList<String> list = UserInfo.getLastUser(MainActivity.this);
								String username = list.get(0);
								String password = list.get(1);
								// 获取当期软件所处语言环境
								String plang = MainActivity.this.getSharedPreferences("share_file", Context.MODE_PRIVATE).getString("language", "2");
								returnCodeResolve.login(username, password, JsonGenerator.LoginFlag.LOGIN, true, MainActivity.this, handler, plang);
								Constants.USER_NAME = username;
							}
						});
					} else {
						Toast.makeText(MainActivity.this, R.string.login_fail, Toast.LENGTH_LONG).show();
					}

					break;
				// Sent after a successful login. It rebuilds tabs, slide menu, listeners and scene
				// mode for the logged-in state. isRegister is cleared so the next push call
				// registers, and hasGetGid is cleared so every device is probed again.
				case REFRESH_DATA:
					DialogUtil.dismissDialog();
					if (mActivity.get().isDestroyed() == false) {
						initMenu();
						isRegister = false;
						initSlideMenu();
						initListener();
						updateScene();
						suredateCount = 0;
						hasGetGid = new ArrayList<String>();
						updateDeviceFun();
					}
					break;
				// Answers the ping started from the slide menu. When the server is reachable, both
				// offline flags are cleared and a real login starts behind a loading dialog.
				case ISCONNECTING:
					DialogUtil.dismissDialog();
					if (isConnect) {
						Constants.NoLoginnow = false;
						Constants.NoLogin = false;
						Logining();
						DialogUtil.instance().showLoadingDialog(MainActivity.this, "");
					} else {
						showToast(R.string.login_fail);
					}
					break;
				// Posted by code outside this class; it only shows a network-failure toast.
				case 999:
					Toast.makeText(mActivity.get(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Searched by pushExist.
	 */
	public List<String> existPushs = new ArrayList<String>();
	/**
	 * Gids whose function info was received in this round set; updateDeviceFun skips them,
	 * onIOCtrl adds to it, REFRESH_DATA resets it.
	 */
	public List<String> hasGetGid = new ArrayList<String>();
	int updateCount = 0;// 当期设备edit序列， 如果超过设备列表长度，则从0开始检查设备状态
	public int suredateCount = 0;// 每轮检测的周期序列号
	int suredateMaxCount = 3;// 每轮检测的最大周期数

	/**
	 * Only acts in online mode and always clears Constants.GlnkBuildeGids first. Without a
	 * completed login it logs in on a pool thread and passes handler, so the result returns as a
	 * handler message, then asks both list fragments to rebuild on the UI thread. When already
	 * logged in it rebuilds at once.
	 */
	private void Logining() {
		Constants.GlnkBuildeGids.clear();
		if (!Constants.NoLogin) {
			if (GlnkApplication.HAS_LOGIN == false) {
				((GlnkApplication) getApplication()).getLanguageType();
				MyThreadPool.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						LoginCount = 0;
						ArrayList<String> list = UserInfo.getLastUser(MainActivity.this);
						String username = list.get(0);
						String password = list.get(1);
						// 获取当期软件所处语言环境
						String plang = MainActivity.this.getSharedPreferences("share_file", Context.MODE_PRIVATE).getString("language", "2");
						// Sign flag "0" logs in with username and password; any other value calls
						// loginfast with the username only.
						if (UserInfo.getLastSignflag(MainActivity.this).equals("0")) {
							returnCodeResolve.login(username, password, JsonGenerator.LoginFlag.LOGIN, true, MainActivity.this, handler, plang);

							Constants.USER_NAME = username;
							Constants.userName = username;
						} else {
							returnCodeResolve.loginfast(JsonGenerator.LoginFlag.LOGIN, MainActivity.this, handler, plang, null, username);

							Constants.USER_NAME = username;
							Constants.userName = username;
						}
						MainActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 根据回复情况动态显示并修改fragment的内容
								if (fragmentListView != null) {
									fragmentListView.GlnkBuilde();
								}
								if (local_fragmentListView != null) {
									local_fragmentListView.GlnkBuilde();
								}
							}
						});
					}
				});
			} else {
				// 根据回复情况动态显示并修改fragment的内容
				if (fragmentListView != null) {
					fragmentListView.GlnkBuilde();
				}
				if (local_fragmentListView != null) {
					local_fragmentListView.GlnkBuilde();
				}
			}
		}

	}

	// 计算并打印应用签名的SHA哈希（Base64）
	public static String printKeyHash(Activity context) {
		String key = null;
		try {
			String packageName = context.getApplicationContext().getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Log.e("Package Name=", context.getApplicationContext().getPackageName());
			for (Signature signature : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.e("Key Hash=", key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
		return key;
	}

	/**
	 * Linear scan by equals; null entries are skipped and an empty list gives false.
	 */
	public boolean pushExist(String i) {
		for (String it : existPushs) {
			if (it != null && it.equals(i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens live playback when the activity was started from an alarm notification. The gid is
	 * taken from the "_gid" extra, or "gid" when that is absent. Playback only starts when that
	 * gid is in Constants.listServer, and with duplicates the last match is used.
	 */
	private void dealWithFromAlarmMsg() {
		String gid = getIntent().getStringExtra("_gid");

		if (gid == null) {
			gid = getIntent().getStringExtra("gid");
			if (gid == null) {
				return;
			}
		}

		Intent intent = new Intent(this, GlnkPlayActivity.class);
		intent.putExtra("_com_from", "alarm");
		// CLEAR_TOP with SINGLE_TOP reuses a GlnkPlayActivity already on the stack instead of
		// stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("_gid", gid);

		DeviceInfo info = null;
		List<DeviceInfo> devicelist = Constants.listServer;
		if (devicelist == null) {
			return;
		}
		for (DeviceInfo deviceInfo : devicelist) {
			if (deviceInfo.getDevno().equals(gid)) {
				info = deviceInfo;
			}
		}
		if (info != null) {
			intent.putExtra("gid", info.getDevno());
			intent.putExtra("user", info.getDevuser());
			intent.putExtra("pswd", info.getDevpwd());
			intent.putExtra("gidtype", info.getGidtype());
			intent.putExtra("device", info);
			startActivity(intent);
		}
	}

	/**
	 * The restart flag set by RestartReceiver is checked first. When it is set, mainIsNull kills
	 * the process and super.onResume is not reached on that path.
	 */
	@Override
	protected void onResume() {
		if (getToRestat()) {
			setToRestat(false);
			mainIsNull();
		} else {
			if (WelcomeActivity.init) {
				WelcomeActivity.init = false;
				init();
			}
			// Chooses the overlay by tab. With the logged-in titles, index 1 is the AP-camera tab,
			// which always shows the add overlay; other tabs show it only when the device list is
			// null or empty.
			if (!Constants.NoLogin && pager != null && pager.getCurrentItem() == 1) {
				showAddView();
			} else {
				if (!(Constants.listServer == null || Constants.listServer.size() == 0)) {
					AddViewsetGone();
				} else {
					showAddView();
				}
			}
			super.onResume();
			// Removing pending steps first leaves a single probe chain; the first step runs ten
			// seconds after every resume, with the round counter reset.
			handler.removeMessages(UPDATAINFONEXT);
			suredateCount = 0;
			handler.sendEmptyMessageDelayed(UPDATAINFONEXT, 10 * 1000);
		}
	}

	/**
	 * Runs one step of the probe cycle. Each step either skips the device at updateCount and posts
	 * the next step at once, or connects to it and waits. Example with devices A (status 1) and B
	 * (status 0): A is connected and the next step is queued for 30 s; B is skipped; at index 2
	 * the round ends, suredateCount goes up and indexing starts again at 0. An empty or null list
	 * posts nothing, so the cycle stops.
	 */
	public void updateDeviceFun() {
		// 设备列表空的时候不执行下面代码
		if (Constants.listServer == null || Constants.listServer.size() == 0) {

		} else {

			if (updateCount >= Constants.listServer.size()) {// 循环大小超过设备数代表这轮检测结束
				suredateCount++;
				updateCount = 0;
				handler.removeMessages(UPDATAINFONEXT);
				handler.sendEmptyMessage(UPDATAINFONEXT);
			} else {
				DeviceInfo deviceInfo = Constants.listServer.get(updateCount);
				// A null list entry is skipped like an offline device.
				if (deviceInfo != null) {
					// 检查hasGetGid列表
					for (String device : hasGetGid) {
						if (device.equals(deviceInfo.getDevno())) {
							updateCount++;
							handler.removeMessages(UPDATAINFONEXT);
							handler.sendEmptyMessage(UPDATAINFONEXT);
							return;
						}
					}
					if (preferences == null) {
						preferences = getSharedPreferences("status", Context.MODE_APPEND);
					}
					// 0 is returned for a gid that was never written, so a device counts as online
					// only after a status broadcast has stored 1 for it.
					int k = preferences.getInt(deviceInfo.getDevno(), 0);
					// 检查设备在线标志位

					if (k != 1) {
						updateCount++;
						handler.removeMessages(UPDATAINFONEXT);
						handler.sendEmptyMessage(UPDATAINFONEXT);
						return;
					} else {
						startConnect(deviceInfo);
						// 30-second timeout for the probe. onIOCtrl and onDisconnected remove it
						// and post the next step at once when the device answers or drops.
						handler.sendEmptyMessageDelayed(UPDATAINFONEXT, 30 * 1000);
						updateCount++;
						return;
					}
				} else {
					updateCount++;
					handler.removeMessages(UPDATAINFONEXT);
					handler.sendEmptyMessage(UPDATAINFONEXT);
				}
			}

		}
	}

	//断开连接
	private void stopConnect() {
		if (null != mChannel) {
			mChannel.stop();
			mChannel.release();
			mChannel = null;
		}
	}

	/**
	 * Only one probe channel exists at a time, so the previous one is closed first. connectGid is
	 * set before start so the response callback can tag its data with the right gid.
	 */
	private void startConnect(DeviceInfo dinfo) {
		if (mChannel != null) {
			stopConnect();
		}
		mChannel = new GlnkChannel(new MyGlnkDataSource());
		connectGid = dinfo.getDevno();
		mChannel.setMetaData(dinfo.getDevno(), "", "", 0, 3, 0);
		mChannel.setAuthMode(0);
		mChannel.start();

	}

	/**
	 * The probe cycle is cut only when a channel is open; if none is open, queued UPDATAINFONEXT
	 * steps stay in the queue.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (null != mChannel) {
			handler.removeMessages(UPDATAINFONEXT);
			stopConnect();
		}
	}

	/**
	 * Must run before any GlnkChannel is created in the probe cycle.
	 */
	private void initSDK() {
		SDKinitUtil.initGlnkSDK();
	}

	/**
	 * Only evicts BitmapUtils cache entries keyed by each file path under langtao/lastpicture on
	 * external storage; the files on disk stay in place.
	 */
	public void deleteDir() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			String filePath = Environment.getExternalStorageDirectory() + "/langtao/lastpicture";
			File dir = new File(filePath);
			if (dir == null || !dir.exists() || !dir.isDirectory())// 判断是否存在
			{
				return;
			}

			for (File file : dir.listFiles()) {
				bitmapUtils.clearCache(file.getPath().toString());
			}
		}
		return;

	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(deviceStatusListener);

			SDKinitUtil.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		FlagUtils.getInstance().setExitForPicFlag(true);
		if (handler != null) {
			// Drops pending login and probe messages so none runs after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		// A cancelled java.util.Timer refuses new tasks, so startQueryTimer must not be reached
		// after this point.
		pushQueryTimer.cancel();

		// Every device is marked 0 in the "status" preferences, so the next session probes a
		// device only after a fresh status broadcast marks it online.
		if (!(Constants.listServer == null || Constants.listServer.size() == 0)) {
			for (DeviceInfo deviceInfo : Constants.listServer) {
				SharedPreferences preferences = getSharedPreferences("status", Context.MODE_APPEND);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt(deviceInfo.getDevno(), 0);
				edit.commit();
			}
		}

		Constants.userName = null;
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(receiver2);
		unregisterReceiver(receiver3);
		unregisterReceiver(receiver4);
		unregisterReceiver(receiver5);
		Constants.MainisStart = false;
	}

	/**
	 * Uses the bold font from assets at size 25 and a 50 dp bar height; the left icon opens the
	 * slide menu and the right icon starts adding a device.
	 */
	private void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);

		titleBar.setTitle(R.string.soft_name);

		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/dax_bold.otf");
		titleBar.setTitleTypeface(tf);
		titleBar.setTitleSize(25);
		titleBar.setTitleBarHeight(DataTools.dip2px(this, 50));
		titleBar.setRightIncon(R.drawable.adddevice);
		titleBar.setLeftIcon(R.drawable.menu);

		titleBar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {

				// 判断没登陆完成 不能添加
				if (!Constants.NoLogin && TextUtils.isEmpty(Constants.userName)) {
					if (!Constants.loginFail) {
						showToastLong(R.string.please_login);
					} else {
						showToastLong(R.string.please_login_fail);
					}
					return;
				}

				Intent addadvice_intent = new Intent();
				// In offline mode the tabs are camera (0) and AP camera (1), so tab 0 sends
				// gidtype "1" and tab 1 sends "20" to the chooser.
				if (Constants.NoLogin && pager != null) {
					int currentItem = pager.getCurrentItem();
					if (currentItem == 0) {
						addadvice_intent.putExtra("gidtype", "1");// 摄像头直接添加到摄像头页
					} else {
						addadvice_intent.putExtra("gidtype", "20");// 摄像头直接添加到WiFi
						// Camera
					}
				}
				addadvice_intent.setClass(MainActivity.this, ChoosetoAddActivity.class);
				startActivity(addadvice_intent);

			}

			@Override
			public void ClickLeft() {
				menu.toggle();
			}
		});
	}

	/**
	 * Builds the tab strip and the pager for the current login state and is called again on login,
	 * logout and REFRESH_DATA.
	 */
	private void initMenu() {

		catelayout = findViewById(R.id.category_layout);

		more_RL = (LinearLayout) findViewById(R.id.icon_category);
		more_RL.setVisibility(View.GONE);
		more_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_channel = new Intent(MainActivity.this, ChannelActivity.class);
				startActivityForResult(intent_channel, CHANNELREQUEST);
			}
		});

		// 获取频道
		initColumnData();

		// 顶部分页选签
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextSize(sp2px(16));
		// A gray strip marks the logged-out state; when logged in, getModName colors the strip by
		// scene mode instead.
		if (!GlnkApplication.HAS_LOGIN) {
			int color = getResources().getColor(R.color.GRAY);
			tabs.setTextColor(getResources().getColor(R.color.white));
			catelayout.setBackgroundColor(color);
		} else {
			tabs.setTextColor(getResources().getColor(R.color.white));
		}
		pager = (ViewPager) findViewById(R.id.noscroll_pager);

		// FragmentPagerAdapter finds fragments again by a tag made from the pager id and position.
		// The old fragments are removed and the transaction executed at once so the new adapter
		// creates fresh ones instead of getting the old ones back; commitAllowingStateLoss lets
		// this run after state has been saved.
		if (adapter != null) {

			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : fragments) {
				ft.remove(f);
			}

			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
			adapter.notifyDataSetChanged();
			fragments.clear();
		}

		// viewpager fragment 设置
		setFragments();

		// The adapter takes the TITLES array initColumnData just built, so the tab count always
		// matches that array.
		adapter = new MyPagerAdapter(getSupportFragmentManager(), TITLES);

		pager.setAdapter(adapter);
		pager.requestDisallowInterceptTouchEvent(true);
		tabs.setTextSize(sp2px(14));
		tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color_2));
		tabs.setViewPager(pager);

		// Page 2 (the scene tab) hides every add control. On other pages the title icon comes back
		// unless LoginisEmpty is set. In online mode page 1 always shows the overlay, and page 0
		// shows it only while the device list is empty; in offline mode the overlay is left
		// unchanged.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				Log.e(TAG, "onPageSelected"+arg0);
				if (arg0 == 2) {
					titleBar.setRightVisibility(View.GONE);
					AddViewsetGone();
				} else {
					if (!Constants.LoginisEmpty) {
						titleBar.setRightVisibility(View.VISIBLE);
					}
					if (arg0 == 1 && !Constants.NoLogin) {
						showAddView();
					} else {
						if (!Constants.NoLogin) {
							if (Constants.LoginisEmpty) {
								showAddView();
							} else {
								AddViewsetGone();
							}
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// In offline mode the pager opens on the AP-camera tab.
		if (Constants.NoLoginnow) {
			pager.setCurrentItem(1);
		}

	}

	/**
	 * Logs out on the server, then switches to offline mode without leaving the activity. The
	 * reply text is not checked: the callback resets credentials and flags, rebuilds the offline
	 * UI and opens the chooser with gidtype "20".
	 */
	private void Loginlocal() {

		Constants.GlnkBuildeGids.clear();
		DialogUtil.instance().showLoadingDialog(this, R.string.logout);
		String logout = JsonGenerator.getInstance().login_out_system(Constants.userName);

		HttpUtil httpUtil = HttpUtil.getInstance();
		httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT), logout, new HttpUtil.IGetHttpResult() {

			@Override
			public void onGetHttpResult(String result) {
				DialogUtil.dismissDialog();

				// isFirstIn set to true is stored in "first_pref".
				SharedPreferences preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isFirstIn", true);
				editor.commit();

				Constants.userName = null;
				Constants.passWord = null;
				GlnkApplication.HAS_LOGIN = false;
				Constants.USER_NAME = "";
				Constants.NoLogin = true;
				Constants.NoLoginnow = true;

				initMenu();
				initSlideMenu();
				initListener();
				updateScene();

				Intent addadvice_intent = new Intent();
				addadvice_intent.putExtra("gidtype", "20");
				addadvice_intent.setClass(MainActivity.this, ChoosetoAddActivity.class);
				startActivity(addadvice_intent);
			}
		});

	}

	/**
	 * Maps each title back to a fragment that setFragments created, comparing with the localized
	 * tab strings. A title that matches none falls back to fragmentListView.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private String[] TITLES_GET;

		public MyPagerAdapter(FragmentManager fragmentManager, String[] T) {
			super(fragmentManager);
			TITLES_GET = T;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Log.v("test", TITLES_GET[position]);
			return TITLES_GET[position];
		}

		@Override
		public int getCount() {
			return TITLES_GET.length;
		}

		/**
		 * Returning null means the pager's fragment state is not saved with the activity.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		/**
		 * Must return the same objects that setFragments stored in the fields, which the broadcast
		 * relay also uses. Scene, smart-device, baby, pet and fisheye titles are matched without
		 * case, the others exactly.
		 */
		@Override
		public Fragment getItem(int position) {
			String choice = TITLES_GET[position];
			if (choice.equalsIgnoreCase(getResources().getString(R.string.tab_scene))) {
				return sceneFragment;
			} else if (choice.equalsIgnoreCase(getResources().getString(R.string.tab_hardsoft))) {
				return smarkDeviceFragment;
			} else if (choice.equalsIgnoreCase(getResources().getString(R.string.tab_baby))) {
				return babyFragment;
			} else if (choice.equalsIgnoreCase(getResources().getString(R.string.tab_pet))) {
				return petFragment;
			} else if (choice.equalsIgnoreCase(getResources().getString(R.string.tab_fisheye))) {
				return fishEyeFragment;
			} else if (choice.equals(getResources().getString(R.string.tab_doorbell))) {
				return doorBellFragment;
			} else if (choice.equals(getResources().getString(R.string.tab_camera)) || choice.equals(getResources().getString(R.string.tab_wificamera))) {
				return fragmentListView;
			} else if (choice.equals(getResources().getString(R.string.tab_apcamera))) {
				return local_fragmentListView;

			} else {
				return fragmentListView;
			}
		}
	}

	public FragmentListview local_fragmentListView;

	/**
	 * Creates one fragment per title and keeps it both in fragments, for later removal, and in a
	 * field, for the adapter and the status relay. The BabyFragment tabs take type strings "7",
	 * "8", "9" and "6", the same values onClick sends as gidtype for baby, pet, fisheye and
	 * doorbell adds.
	 */
	private void setFragments() {
		fragments = new ArrayList<Fragment>();
		for (String FragmentName : TITLES) {
			if (FragmentName.equalsIgnoreCase(getResources().getString(R.string.tab_scene))) {
				sceneFragment = SceneFragment.newInstance(FragmentName, this);
				fragments.add(sceneFragment);
			} else if (FragmentName.equalsIgnoreCase(getResources().getString(R.string.tab_hardsoft))) {
				smarkDeviceFragment = SmartDeviceFragment.newInstance(FragmentName, this);
				fragments.add(smarkDeviceFragment);
			} else if (FragmentName.equalsIgnoreCase(getResources().getString(R.string.tab_baby))) {
				babyFragment = BabyFragment.newInstance("7", this);
				fragments.add(babyFragment);
			} else if (FragmentName.equalsIgnoreCase(getResources().getString(R.string.tab_pet))) {
				petFragment = BabyFragment.newInstance("8", this);
				fragments.add(petFragment);
			} else if (FragmentName.equalsIgnoreCase(getResources().getString(R.string.tab_fisheye))) {
				fishEyeFragment = BabyFragment.newInstance("9", this);
				fragments.add(fishEyeFragment);
			} else if (FragmentName.equals(getResources().getString(R.string.tab_doorbell))) {
				doorBellFragment = BabyFragment.newInstance("6", this);
				fragments.add(doorBellFragment);
			} else if (FragmentName.equals(getString(R.string.tab_camera)) || FragmentName.equals(getString(R.string.tab_wificamera))) {
				fragmentListView = FragmentListview.newInstance(FragmentName, this);
				fragments.add(fragmentListView);
			} else if (FragmentName.equals(getString(R.string.tab_apcamera))) {
				local_fragmentListView = FragmentListview.newInstance(FragmentName, this);
				fragments.add(local_fragmentListView);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Uses the user's font scale; for example 16 sp with a scaled density of 3.0 gives 48 px.
	 */
	private int sp2px(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	/**
	 * A new SlidingMenu is built and attached on every call, and the header views and click
	 * listener are looked up again from it.
	 */
	@SuppressLint("InflateParams")
	private void initSlideMenu() {

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setFadeDegree(0.35f);
		slidemenuleftview = LayoutInflater.from(this).inflate(R.layout.slidingmenuview, null);
		menu.setMenu(slidemenuleftview);
		// The content keeps 38.2% of the screen width when the menu is open; on a 1080 px wide
		// screen that is (int)(1080 * 0.382) = 412 px, leaving 668 px for the menu.
		menu.setBehindOffset((int) (screenWidth * 0.382));

		menu.attachToActivity(this, 1);

		headview = (RoundImageView) slidemenuleftview.findViewById(R.id.head_Image);
		local_tonetwork = (TextView) slidemenuleftview.findViewById(R.id.local_to_network);
		local_tonetwork.setOnClickListener(this);
		View isupdate = slidemenuleftview.findViewById(R.id.isupdate);
		if (Constants.appWillupdate) {
			isupdate.setVisibility(View.VISIBLE);
		} else {
			isupdate.setVisibility(View.GONE);
		}

		// Only the "no update" result is handled here, with a toast; other results are ignored.
		presenter = new UpDateApkPresenter(this, new PresnenterCallBack() {
			@Override
			public void onAcivityResult(Object[] result) {
				int resultinfo = (Integer) result[0];
				switch (resultinfo) {
					case IUpDateApkPresenter.NOUPDATERESULT:
						showToast(R.string.newest_version);
						break;
					default:
						break;
				}
			}
		});

		findViewById(R.id.logout).setVisibility(View.GONE);

		// The header has four states: logged in (user info fetched, avatar from cache or network),
		// login pending in online mode, offline after a logout, and never logged in. The two
		// pending states show the cached avatar of the last user with a suffix on the name.
		if (GlnkApplication.HAS_LOGIN) {
			findViewById(R.id.logout).setVisibility(View.VISIBLE);
			if (UserInfo.getLastSignflag(this).equals("0")) {
				local_tonetwork.setText(Constants.userName);
			} else {
				local_tonetwork.setText(UserInfo.getLastNickName(MainActivity.this));
			}
			// 获取用户信息和头像
			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					// The saved avatar file is reused only when its stored URL matches the URL the
					// server returns now; in every other case downhead fetches it again.
					user = returnCodeResolve.getuserInfo(getApplicationContext(), Constants.userName, handler);
					urlpath = user.getHeadimgurl();
					String urllocal = geturl();
					if (urllocal == null || urllocal.equals("")) {
						downhead();
					} else {
						if (urllocal.equals(urlpath)) {
							Bitmap bt = BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory().toString() + "/langtao/head/" + Constants.userName + ".jpg");
							if (bt != null) {
								String filePath = Environment
										.getExternalStorageDirectory().toString() + "/langtao/head/" + Constants.userName + ".jpg";

								Message msg = new Message();
								msg.what = 100;
								msg.obj = filePath;

								// The file path is posted to handlerMain because this code runs on
								// a pool thread.
								handlerMain.sendMessage(msg);
							} else {
								downhead();
							}
						} else {
							downhead();
						}
					}
				}
			});
		} else if (!Constants.NoLogin) {

			String username = UserInfo.getLastUser(this).get(0);
			if (TextUtils.isEmpty(username)) {
				headview.setImageDrawable(getResources().getDrawable(R.drawable.user));
				local_tonetwork.setText(R.string.login);
			} else {
				if (UserInfo.getLastSignflag(this).equals("0")) {
					local_tonetwork.setText(username + "(" + getString(R.string.logining) + ")");
				} else {
					local_tonetwork.setText(UserInfo.getLastNickName(this) + "(" + getString(R.string.logining) + ")");
				}

				Bitmap bt = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory().toString() + "/langtao/head/" + username + ".jpg");
				if (bt != null) {
					String filePath = Environment
							.getExternalStorageDirectory().toString() + "/langtao/head/" + username + ".jpg";

					Message msg = new Message();
					msg.what = 100;
					msg.obj = filePath;

					handlerMain.sendMessage(msg);
				} else {
					// In the login-pending state a missing local file starts a download; downhead
					// reads the urlpath field at that moment.
					downhead();
				}
			}

		} else if (Constants.NoLoginnow) {
			String username = UserInfo.getLastUser(this).get(0);
			if (TextUtils.isEmpty(username)) {
				headview.setImageDrawable(getResources().getDrawable(R.drawable.user));
				local_tonetwork.setText(R.string.login);
			} else {
				if (UserInfo.getLastSignflag(this).equals("0")) {
					local_tonetwork.setText(username + "(" + getString(R.string.loginout) + ")");
				} else {
					local_tonetwork
							.setText(UserInfo.getLastNickName(this) + "(" + getString(R.string.loginout) + ")");
				}
				Bitmap bt = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory().toString() + "/langtao/head/" + username + ".jpg");
				if (bt != null) {
					String filePath = Environment
							.getExternalStorageDirectory().toString() + "/langtao/head/" + username + ".jpg";

					Message msg = new Message();
					msg.what = 100;
					msg.obj = filePath;

					handlerMain.sendMessage(msg);
				}
			}

		} else {
			headview.setImageDrawable(getResources().getDrawable(R.drawable.user));
			local_tonetwork.setText(R.string.login);
		}

	}

	/**
	 * Downloads and decodes urlpath on a pool thread, stores the URL, then posts 0x1122 to
	 * myHandler. If the download throws, bitmap keeps its previous value and the handler shows or
	 * saves it only when it is not null.
	 */
	public void downhead() {
		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(urlpath);
					InputStream is = url.openStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The URL is stored after every attempt, so initSlideMenu's URL comparison matches
				// from the next run onward.
				saveurl(MainActivity.this, urlpath);
				myHandler.sendEmptyMessage(0x1122);
			}
		});
	}

	/**
	 * Stores the avatar URL under "url" in the "urlpath" preferences; geturl reads it back and
	 * gives "" when nothing is stored, which initSlideMenu treats as no cache.
	 */
	protected static void saveurl(Context context, String url) {
		SharedPreferences preferences = context.getSharedPreferences("urlpath", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("url", url);
		editor.commit();
	}

	private String geturl() {
		SharedPreferences preferences = getSharedPreferences("urlpath", Context.MODE_PRIVATE);
		String str = preferences.getString("url", "");
		return str;
	}

	/**
	 * 初始化频道
	 */
	private void initColumnData() {
		// Online mode gets the camera, AP-camera and scene tabs; offline mode gets only the first
		// two, so no scene tab exists offline.
		userChannelList = new ArrayList<ChannelItem>();

		if (Constants.NoLogin) {
			userChannelList.add(new ChannelItem(1, GlnkApplication.getApp().getResources().getString(R.string.tab_camera), 1, 1));
			userChannelList.add(new ChannelItem(4, GlnkApplication.getApp().getResources().getString(R.string.tab_apcamera), 99, 1));

		} else {
			userChannelList.add(new ChannelItem(1, GlnkApplication.getApp().getResources().getString(R.string.tab_camera), 1, 1));
			userChannelList.add(new ChannelItem(4, GlnkApplication.getApp().getResources().getString(R.string.tab_apcamera), 99, 1));
			userChannelList.add(new ChannelItem(4, GlnkApplication.getApp().getResources().getString(R.string.tab_scene), 6, 1));
		}

		// Both branches copy the names in list order, so TITLES[i] is the name of
		// userChannelList[i].
		if (Constants.NoLogin) {
			TITLES = new String[userChannelList.size()];
			for (int i = 0; i < userChannelList.size(); i++) {
				TITLES[i] = userChannelList.get(i).getName();
				Log.v("test", "------------>" + TITLES[i]);
			}
		} else {
			TITLES = new String[userChannelList.size()];
			for (int i = 0; i < userChannelList.size(); i++) {
				TITLES[i] = userChannelList.get(i).getName();
				Log.v("test", "------------>" + TITLES[i]);
			}
		}
		for (int i = 0; i < TITLES.length; i++) {

			// Replaces known English or Chinese channel names with the localized tab string. When
			// the app is offline, an alarm-setting name returns at once and leaves every later
			// title as it was.
			switch (TITLES[i]) {
				case "Camera":
					TITLES[i] = getResources().getString(R.string.tab_camera);
					break;
				case "Pet":
					TITLES[i] = getResources().getString(R.string.tab_pet);
					break;
				case "Doorbell":
					TITLES[i] = getResources().getString(R.string.tab_doorbell);
					break;
				case "Smart Item":
					TITLES[i] = getResources().getString(R.string.tab_hardsoft);
					break;
				case "Alarm Setting":
					if (Constants.NoLogin) {
						return;
					}
					TITLES[i] = getResources().getString(R.string.tab_scene);
					break;
				case "Baby":
					TITLES[i] = getResources().getString(R.string.tab_baby);
					break;
				case "摄像头":
					TITLES[i] = getResources().getString(R.string.tab_camera);
					break;
				case "宠物":
					TITLES[i] = getResources().getString(R.string.tab_pet);
					break;
				case "门铃":
					TITLES[i] = getResources().getString(R.string.tab_doorbell);
					break;
				case "单品":
					TITLES[i] = getResources().getString(R.string.tab_hardsoft);
					break;
				case "报警设置":
					if (Constants.NoLogin) {
						return;
					}
					TITLES[i] = getResources().getString(R.string.tab_scene);
					break;
				case "宝宝看护":
					TITLES[i] = getResources().getString(R.string.tab_baby);
					break;
				case "WiFi Camera":
					TITLES[i] = getResources().getString(R.string.tab_wificamera);
					break;
				case "普通摄像头":
					TITLES[i] = getResources().getString(R.string.tab_wificamera);
					break;
				case "Ap Camera":
					TITLES[i] = getResources().getString(R.string.tab_apcamera);
					break;
				case "直连摄像头":
					TITLES[i] = getResources().getString(R.string.tab_apcamera);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Gives null when not logged in; otherwise it reads "homemodes" + userName from "first_pref"
	 * (default "home"), sets the scene icon and the category color to match, and returns the
	 * mode's label. A mode other than the three known ones returns "" and changes no view.
	 */
	public String getModName() {
		String modName = null;
		if (!GlnkApplication.HAS_LOGIN) {
			modName = null;
		} else {
			modName = "";
			String homeMode = getApplicationContext().getSharedPreferences("first_pref", Context.MODE_APPEND)
					.getString("homemodes" + Constants.userName, "home");
			switch (homeMode) {
				case "home":
					modName = getString(R.string.homemode);
					ivScene.setImageResource(R.drawable.maintitle_athome);

					break;
				case "outside":
					modName = getString(R.string.outsidemode);
					ivScene.setImageResource(R.drawable.maintitle_outside);
					break;
				case "custom":
					modName = getString(R.string.custommode);
					ivScene.setImageResource(R.drawable.maintitle_custom);
					break;
			}

			switch (homeMode) {
				case "home":
					int color1 = getResources().getColor(R.color.indicator1);
					catelayout.setBackgroundColor(color1);

					break;
				case "outside":
					int color2 = getResources().getColor(R.color.indicator2);
					catelayout.setBackgroundColor(color2);
					break;
				case "custom":
					int color3 = getResources().getColor(R.color.indicator3);
					catelayout.setBackgroundColor(color3);
					break;
			}
		}

		return modName;
	}

	/**
	 * Binds the slide menu entries and the floating-menu buttons to onClick; the fisheye, pet and
	 * baby buttons are hidden, so only the remaining actions can be reached.
	 */
	@Override
	protected void initListener() {
		findViewById(R.id.head_Image).setOnClickListener(this);
		findViewById(R.id.storage).setOnClickListener(this);
		findViewById(R.id.feekback).setOnClickListener(this);
		findViewById(R.id.settings).setOnClickListener(this);
		findViewById(R.id.experience).setOnClickListener(this);
		findViewById(R.id.slidemenu_about).setOnClickListener(this);
		findViewById(R.id.update_app).setOnClickListener(this);
		findViewById(R.id.action_a).setOnClickListener(this);
		findViewById(R.id.action_b).setOnClickListener(this);
		findViewById(R.id.action_doorbell).setOnClickListener(this);
		findViewById(R.id.fb_fish_eye).setOnClickListener(this);
		findViewById(R.id.fb_dog).setOnClickListener(this);
		findViewById(R.id.fb_baby).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.fb_fish_eye).setVisibility(View.GONE);
		findViewById(R.id.fb_dog).setVisibility(View.GONE);
		findViewById(R.id.fb_baby).setVisibility(View.GONE);

	}

	/**
	 * RESULT_ACCOUNT (2) is both the request code and the result code, and finishes this screen.
	 * CHANNELRESULT rebuilds the titles and the adapter without calling setFragments, so getItem
	 * hands back the fragment objects still held in the fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RESULT_ACCOUNT:
				Log.v(TAG, "finish");
				if (resultCode == RESULT_ACCOUNT) {
					finish();
				}
				break;
			case CHANNELREQUEST:
				if (resultCode == CHANNELRESULT) {
					initColumnData();

					FragmentManager fm = getSupportFragmentManager();

					FragmentTransaction ft = fm.beginTransaction();
					for (Fragment f : fragments) {
						ft.remove(f);
					}

					ft.commitAllowingStateLoss();
					fm.executePendingTransactions();

					adapter.notifyDataSetChanged();

					fragments.clear();

					adapter = new MyPagerAdapter(getSupportFragmentManager(), TITLES);

					pager.setAdapter(adapter);
					pager.requestDisallowInterceptTouchEvent(true);
					tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color_2));
					tabs.setViewPager(pager);

				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An open slide menu is closed first (the floating menu too), then an expanded floating menu
	 * is collapsed; only then does a first BACK press go to exit. Each of these cases consumes the
	 * key.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (menu.isMenuShowing()) {
			menu.toggle();
			if (ftam.isExpanded()) {
				ftam.toggle();
			}
			return true;
		}
		if (ftam.isExpanded()) {
			ftam.toggle();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private long lastTime = 0;

	/**
	 * A second BACK press within 2000 ms exits. For example, presses at 10000 ms and 11500 ms are
	 * 1500 ms apart, so the app exits; lastTime moves on every press, so a press 2500 ms later
	 * shows the toast again.
	 */
	private void exit() {
		long time = System.currentTimeMillis();
		if (time - lastTime > 2000) {
			Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
		} else {
			FlagUtils.getInstance().setExitForPicFlag(false);
			ExitApplication.getInstance().exit();
			finish();
		}
		lastTime = time;
	}

	/**
	 * While the floating menu is expanded, only touches in the right 180 px strip and below 30% of
	 * the screen height get through; any other touch collapses the menu and is consumed. On a
	 * 1080x1920 screen that means x >= 900 and y >= 576. When the menu is collapsed, every touch
	 * passes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = false;
		if (ev.getRawX() > screenWidth - 180 && ev.getRawY() > 0.45 * screenHeight && ftam.isExpanded()) {
			flag = super.dispatchTouchEvent(ev);
		} else if ((ev.getRawX() >= screenWidth - 180 && ev.getRawY() >= 0.3 * screenHeight) || !ftam.isExpanded()) {
			flag = super.dispatchTouchEvent(ev);
		} else {
			// 展开时点击菜单区域之外则收起菜单
			ftam.toggle();
			flag = false;
		}
		return flag;
	}

	/**
	 * Full-screen dialog with two add options: AP add sends gidtype "20", Wi-Fi add sends no
	 * gidtype.
	 */
	private void showDialogLocalDeviceAdd() {
		View view = View.inflate(this, R.layout.dialog_all_cue3, null);
		final Dialog dialog = new Dialog(this, R.style.custom2dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// 对话框铺满屏幕
		DisplayMetrics dmm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmm);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = dmm.widthPixels;
		params.height = dmm.heightPixels;
		dialog.getWindow().setAttributes(params);

		view.findViewById(R.id.foot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.apadd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addadvice_intent = new Intent();
				addadvice_intent.setClass(MainActivity.this, ChoosetoAddActivity.class);
				addadvice_intent.putExtra("gidtype", "20");
				startActivity(addadvice_intent);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.wifiadd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addadvice_intent = new Intent();
				addadvice_intent.setClass(MainActivity.this, ChoosetoAddActivity.class);
				startActivity(addadvice_intent);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_a:
				Intent addadvice_intent = new Intent();
				addadvice_intent.setClass(this, ChoosetoAddActivity.class);
				startActivity(addadvice_intent);
				ftam.collapse();
				break;
			case R.id.add_device:
				// In online mode on tab 1 (AP camera) the device cannot be added directly; a
				// dialog offers Loginlocal, or a move back to tab 0. In every other case the
				// chooser opens, with the offline gidtype chosen by tab as in the title bar.
				if (Constants.NoLogin || pager == null || pager.getCurrentItem() != 1) {
					Intent addadvice_intent2 = new Intent();
					if (Constants.NoLogin && pager != null) {
						int currentItem = pager.getCurrentItem();
						if (currentItem == 0) {
							addadvice_intent2.putExtra("gidtype", "1");// 摄像头直接添加到摄像头页
						} else {
							addadvice_intent2.putExtra("gidtype", "20");// 摄像头直接添加到WiFi
							// Camera
						}
					}
					addadvice_intent2.setClass(this, ChoosetoAddActivity.class);
					startActivity(addadvice_intent2);
				} else {
					// 在添加摄像头的时候要提示去上网添加
					DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(this, getString(R.string.dialog_system_tip), getString(R.string.logout_to_local_show), new DialogAllCueUtils.onPositiveListener() {

						@Override
						public void showDialogPositive(Dialog dialog) {
							dialog.dismiss();
							Loginlocal();
						}
					}, new DialogAllCueUtils.onNegativeListener() {

						@Override
						public void showDialogNegative(Dialog dialog) {
							dialog.dismiss();
							pager.setCurrentItem(0);

						}
					});
					dialogAllCueUtils.setCancelable(false);
					dialogAllCueUtils.setCanceledOnTouchOutside(false);
					dialogAllCueUtils.showDialog();
				}

				break;
			case R.id.action_b:
				Intent itest = new Intent(this, DeviceAddDanPinOrOthersActivity.class);
				startActivity(itest);

				ftam.collapse();
				break;
			case R.id.head_Image:
				menu.toggle();

				// Logged in opens the account screen. In online mode a failed login returns to
				// WelcomeActivity, and a pending one only shows a toast. In offline-after-logout
				// mode the server is pinged and ISCONNECTING continues; in any other offline state
				// WelcomeActivity is shown.
				if (GlnkApplication.HAS_LOGIN) {
					Intent head_intent = new Intent();
					head_intent.setClass(this, AccountActivity.class);
					startActivityForResult(head_intent, RESULT_ACCOUNT);
				} else {
					if (!Constants.NoLogin) {
						if (Constants.loginFail) {
							finish();
							Intent login_intent = new Intent();
							login_intent.setClass(this, WelcomeActivity.class);
							startActivity(login_intent);
						} else {
							Toast.makeText(this, getString(R.string.logining), Toast.LENGTH_SHORT).show();
						}
					} else {
						if (Constants.NoLoginnow) {
							DialogUtil.instance().showLoadingDialog(MainActivity.this, "");
							MyThreadPool.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									isConnect = Constants.pingIpAddress(Constants.URL);
									handler.sendEmptyMessage(ISCONNECTING);
								}
							});
							// Leaves the switch at once; the break after the branch would do the
							// same.
							break;
						} else {
							finish();
							Intent login_intent = new Intent();
							login_intent.setClass(this, WelcomeActivity.class);
							startActivity(login_intent);
						}
					}
				}
				break;
			case R.id.local_to_network:
				menu.toggle();

				if (GlnkApplication.HAS_LOGIN) {
					Intent head_intent = new Intent();
					head_intent.setClass(this, AccountActivity.class);
					startActivityForResult(head_intent, RESULT_ACCOUNT);
				} else {
					if (!Constants.NoLogin) {
						if (Constants.loginFail) {
							finish();
							Intent login_intent = new Intent();
							login_intent.setClass(this, WelcomeActivity.class);
							startActivity(login_intent);
						} else {
							Toast.makeText(this, getString(R.string.logining), Toast.LENGTH_SHORT).show();
						}
					} else {
						if (Constants.NoLoginnow) {
							DialogUtil.instance().showLoadingDialog(MainActivity.this, "");
							MyThreadPool.getInstance().execute(new Runnable() {

								@Override
								public void run() {
									isConnect = Constants.pingIpAddress(Constants.URL);
									handler.sendEmptyMessage(ISCONNECTING);
								}
							});
						} else {
							finish();
							Intent login_intent = new Intent();
							login_intent.setClass(this, WelcomeActivity.class);
							startActivity(login_intent);
						}
					}
				}
				break;

			// isLoginUp is set before the request. The callback runs whatever the reply holds: it
			// clears credentials and the saved last user, resets the header, opens WelcomeActivity
			// in a new task and finishes.
			case R.id.logout:
				menu.toggle();

				Constants.isLoginUp = true;

				DialogUtil.instance().showLoadingDialog(this, R.string.logout);
				String logout = JsonGenerator.getInstance().login_out_system(Constants.userName);

				HttpUtil httpUtil = HttpUtil.getInstance();
				httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT), logout, new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						DialogUtil.dismissDialog();
						JsonGenerator.getInstance().login_out_response(result);
						SharedPreferences preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("isFirstIn", true);
						editor.commit();

						Constants.userName = null;
						Constants.passWord = null;
						GlnkApplication.HAS_LOGIN = false;
						headview.setImageDrawable(getResources().getDrawable(R.drawable.user));
						local_tonetwork.setText(R.string.login);

						Intent logoutIntent = new Intent();
						logoutIntent.setClass(MainActivity.this, WelcomeActivity.class);
						logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(logoutIntent);
						Constants.USER_NAME = "";
						UserInfo.saveLastUser("", "", MainActivity.this);
						finish();

					}
				});
				break;
			case R.id.storage:
				menu.toggle();
				Intent intent1 = new Intent(this, LocalFileGridViewActivity.class);
				startActivity(intent1);
				break;
			case R.id.feekback:
				menu.toggle();
				Intent fk_intent = new Intent();
				fk_intent.setClass(this, FeedBackActivity.class);
				startActivity(fk_intent);
				break;
			case R.id.experience:
				Intent go2Around = new Intent(this, AroundDeviceListActivity.class);
				startActivity(go2Around);
				break;
			case R.id.settings:
				menu.toggle();
				Intent setting_intent = new Intent();
				setting_intent.setClass(this, SettingActivity.class);
				startActivity(setting_intent);
				break;
			case R.id.slidemenu_about:
				startActivity(new Intent(this, SoftAboutActivity.class));
				break;
			case R.id.update_app:
				DialogUtil.instance().showLoadingDialog(MainActivity.this, "");
				presenter.CheckVerson(true);
				break;
			// Page 2 is the scene tab, which only exists in online mode.
			case R.id.maintitle_scene:
				pager.setCurrentItem(2);
				break;
			case R.id.fb_fish_eye:
				// The gidtype values match the BabyFragment types used in setFragments.
				nextActivity(ChoosetoAddActivity.class, "gidtype", "9");
				break;
			case R.id.fb_dog:
				ftam.collapse();
				nextActivity(ChoosetoAddActivity.class, "gidtype", "8");
				break;
			case R.id.fb_baby:
				ftam.collapse();
				nextActivity(ChoosetoAddActivity.class, "gidtype", "7");
				break;
			case R.id.action_doorbell:
				nextActivity(ChoosetoAddActivity.class, "gidtype", "6");
				break;

		}
	}

	/**
	 * Created with the activity so that onCreate can register it and onDestroy unregister it.
	 */
	private MainDeviceStatusListener deviceStatusListener = new MainDeviceStatusListener();
	BabyFragment doorBellFragment = null;
	BabyFragment fishEyeFragment = null;
	BabyFragment petFragment = null;
	BabyFragment babyFragment = null;

	/**
	 * Sends DeviceStatusManager changes on to the fragments. Push-server changes are ignored
	 * offline and are not sent to the AP-camera list. Status changes are also written as an int
	 * into the "status" preferences, where a value of 1 makes updateDeviceFun probe the device.
	 */
	public class MainDeviceStatusListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w(TAG, "DeviceStatusListener onReceive " + intent.getAction());
			final String action = intent.getAction();
			if (action.equalsIgnoreCase("com.langtao.DeviceStatusManager.onPushSvrInfo.CALL")) {
				//设备推送信息修改
				String devId = (String) intent.getExtras().get("devId");
				ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
				if (Constants.NoLogin) {
					return;
				}
				if (statusMap.containsKey(devId)) {
					final DeviceStatusManager.DeviceStatusObject deviceStatus = statusMap.get(devId);
					if(fragmentListView != null){
						fragmentListView.onPushSvrInfo(devId, deviceStatus.getDevPushSvrIp(), deviceStatus.getDevPushSvrPort());
					}
					if (doorBellFragment != null) {
						doorBellFragment.onPushSvrInfo(devId, deviceStatus.getDevPushSvrIp(), deviceStatus.getDevPushSvrPort());
					}
					if (fishEyeFragment != null) {
						fishEyeFragment.onPushSvrInfo(devId, deviceStatus.getDevPushSvrIp(), deviceStatus.getDevPushSvrPort());
					}
					if (petFragment != null) {
						petFragment.onPushSvrInfo(devId, deviceStatus.getDevPushSvrIp(), deviceStatus.getDevPushSvrPort());
					}
					if (babyFragment != null) {
						babyFragment.onPushSvrInfo(devId, deviceStatus.getDevPushSvrIp(), deviceStatus.getDevPushSvrPort());
					}
				}

			} else if (action.equalsIgnoreCase("com.langtao.DeviceStatusManager.OnChanged.CALL")) {
				//设备状态发生改变
				String devId = (String) intent.getExtras().get("devId");
				ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
				if (statusMap.containsKey(devId)) {
					final DeviceStatusManager.DeviceStatusObject deviceStatus = statusMap.get(devId);
					SharedPreferences preferences = getSharedPreferences("status", Context.MODE_APPEND);
					SharedPreferences.Editor edit = preferences.edit();
					// A status that is not a number is dropped here, so the stored value stays as
					// it was while the fragments still get the raw string.
					try {
						edit.putInt(devId, Integer.valueOf(deviceStatus.getDevStatus()));
					}catch (Exception ex){

					}
					edit.commit();
					if(fragmentListView != null){
						fragmentListView.onChanged(devId, deviceStatus.getDevStatus());
					}
					if(local_fragmentListView != null){
						local_fragmentListView.onChanged(devId, deviceStatus.getDevStatus());
					}
					if (doorBellFragment != null) {
						doorBellFragment.onChanged(devId, deviceStatus.getDevStatus());
					}
					if (fishEyeFragment != null) {
						fishEyeFragment.onChanged(devId, deviceStatus.getDevStatus());
					}
					if (petFragment != null) {
						petFragment.onChanged(devId, deviceStatus.getDevStatus());
					}
					if (babyFragment != null) {
						babyFragment.onChanged(devId, deviceStatus.getDevStatus());
					}
				}
			}
		}
	}

	/**
	 * Persists the restart flag in "first_pref" so it survives until the next onResume reads it
	 * through getToRestat.
	 */
	public void setToRestat(boolean isVirator) {
		SharedPreferences preferences = this
				.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("toRestat", isVirator);
		editor.commit();
	}

	protected boolean getToRestat() {
		SharedPreferences preferences = this.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		return preferences.getBoolean("toRestat", false);
	}

	/**
	 * Empty override, so the base onTrimMemory is not called.
	 */
	@Override
	public void onTrimMemory(int level) {
	}

	/**
	 * Only marks the restart flag on a locale change; the restart itself happens in the next
	 * onResume through mainIsNull.
	 */
	class RestartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			setToRestat(true);
		}

	}

	class MainfinshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.finish();

		}

	}

	/**
	 * initService and stopService are empty, so the effect is a new push registration pass through
	 * startQueryTimer.
	 */
	class RestartMyServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopService();
			initService();
			startQueryTimer();
		}

	}

	/**
	 * Only acts in online mode after a failed login and not while logged in; it rebuilds both
	 * lists and tries to log in again.
	 */
	class MyWifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (!Constants.NoLogin && Constants.loginFail && !GlnkApplication.HAS_LOGIN) {
				if (fragmentListView != null) {
					fragmentListView.GlnkBuilde();
				}
				if (local_fragmentListView != null) {
					local_fragmentListView.GlnkBuilde();
				}
				Logining();

			}
		}
	}

	/**
	 * The "isdel" extra picks removal or addition of the gid for push; push lists change only when
	 * logged in, but the probe round restarts in every case.
	 */
	class MyAddDeviceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (GlnkApplication.HAS_LOGIN) {
				boolean isdel = intent.getBooleanExtra("isdel", false);
				if (isdel) {
					String gid = intent.getStringExtra("gid");
					deleteSeverviceDevices(gid);
				} else {
					String gid = intent.getStringExtra("gid");
					addSevericeDevice(gid);
				}
			}
			suredateCount=0;
			updateDeviceFun();
		}
	}

	/**
	 * Does nothing for push until startQueryTimer has built devices. The gid must also be in
	 * Constants.listServer; its push switch is "1" only in outside mode and "0" otherwise.
	 * startQueryTimer then rebuilds the full list anyway.
	 */
	public void addSevericeDevice(String gid) {
		BeanCollections.DeviceBean thisdevice = new BeanCollections.DeviceBean();
		if (devices != null) {
			for (DeviceInfo device : Constants.listServer) {
				if (device.getDevno().equals(gid)) {
					LTAliPushServices AliPush = LTAliPushServices.getSingleton();
					ArrayList<BeanCollections.DeviceBean> list = new ArrayList<>();
					thisdevice.gid = device.getDevno();
					thisdevice.company_id = device.getComid();
					thisdevice.gid_name = device.getDevname();
					thisdevice.alarm_type = "0";
					switch (homeMode) {
						case "home":
							thisdevice.switch_state = "0";
							break;
						case "outside":
							thisdevice.switch_state = "1";
							break;
						default:
							thisdevice.switch_state = "0";
							break;
					}

					list.add(thisdevice);
					AliPush.modifyDevicesPushService(list, new LTCallbackAliPushServicesDelegate() {
						@Override
						public void callbackExcute_failed(String code, String msg) {
							Log.i(TAG, "onFailure code:" + code + "    msg:" + msg);
						}

						@Override
						public void callbackExcute_succeed(String code, String result) {
							Log.i(TAG, "onSucceed code:" + code + "    result:" + result);
						}
					});
					devices.add(thisdevice);
					break;
				}
			}
		}

		startQueryTimer();
	}

	/**
	 * The push switch is set to "0" and sent before the bean is dropped from devices. Each loop
	 * breaks right after its remove, so the iterator is not advanced after the list changed, which
	 * would throw ConcurrentModificationException.
	 */
	public void deleteSeverviceDevices(String gid) {
		if (devices != null) {
			for (BeanCollections.DeviceBean device : devices) {
				if (device.gid.equals(gid)) {
					LTAliPushServices AliPush = LTAliPushServices.getSingleton();
					ArrayList<BeanCollections.DeviceBean> list = new ArrayList<>();
					device.switch_state = "0";
					list.add(device);
					AliPush.modifyDevicesPushService(list, new LTCallbackAliPushServicesDelegate() {
						@Override
						public void callbackExcute_failed(String code, String msg) {
							Log.i(TAG, "onFailure code:" + code + "    msg:" + msg);
						}

						@Override
						public void callbackExcute_succeed(String code, String result) {
							Log.i(TAG, "onSucceed code:" + code + "    result:" + result);
						}
					});
					devices.remove(device);
					break;
				}
			}
		}
		if (ExistDevices != null) {
			for (BeanCollections.DeviceBean device : ExistDevices) {
				if (device.gid.equals(gid)) {
					ExistDevices.remove(device);
					break;
				}
			}
		}

	}

	/**
	 * Needs homeMode set and the activity alive. Custom mode first needs the per-device flags, so
	 * without isGetCustomData it fetches them on a pool thread and reflashcustomdata calls this
	 * method again. Otherwise it rebuilds devices from the device list and schedules one push task
	 * five seconds later.
	 */
	public void startQueryTimer() {
		if (homeMode != null && !isDestroyed()) {
			if (!homeMode.equals("custom") || isGetCustomData) {
				ExistDevices = new ArrayList<>();
				devices = new ArrayList<>();
				if (null != Constants.listServer) {
					for (DeviceInfo info : Constants.listServer) {
						BeanCollections.DeviceBean device = new BeanCollections.DeviceBean();
						device.gid = info.getDevno();
						device.company_id = info.getComid();
						device.gid_name = info.getDevname();
						device.alarm_type = "0";
						// home gives "0" and outside "1". In custom mode the switch follows the
						// matching pushList flag ("1" gives "1", anything else "0"), and a device
						// with no match keeps the bean's default.
						switch (homeMode) {
							case "home":
								device.switch_state = "0";
								break;
							case "outside":
								device.switch_state = "1";
								break;
							case "custom":
								for (PushDeviceInfo pushDeviceInfo : Constants.pushList) {
									try {
										if (pushDeviceInfo.getDevno().equals(info.getDevno())) {
											if (pushDeviceInfo.getFlag().equals("1")) {
												device.switch_state = "1";
											} else {
												device.switch_state = "0";
											}
											break;
										}
									} catch (Exception e) {
										Log.e(TAG,e.toString());
										return;
									}
								}
								break;
							default:
								break;
						}
						devices.add(device);
					}
				}
				// Consumes the custom data, so the next custom-mode call fetches the flags again.
				if (homeMode.equals("custom") && isGetCustomData) {
					isGetCustomData = false;
				}

				// Registration runs on the Timer's single background thread, five seconds after
				// this call.
				pushQueryTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// isAllAdd turns true only when both lists have the same size and the scan
						// reaches the last bean with every gid found. For example devices [A, B]
						// and ExistDevices [A, B] give true and no call is made; [A, B] against
						// [A, C] stops at B and calls again. Two empty lists give false, so an
						// empty list is still sent.
						boolean isAllAdd = false;
						LTAliPushServices AliPush = LTAliPushServices.getSingleton();
						if (devices.size() == ExistDevices.size()) {
							// 检查所有设备是否都已注册
							for (BeanCollections.DeviceBean device : devices) {
								boolean found = false;
								for (BeanCollections.DeviceBean existDevice : ExistDevices) {
									if (existDevice.gid.equals(device.gid)) {
										found = true;
										break;
									}
								}
								if (!found) {
									isAllAdd = false;
									break;
								}
								if (devices.get(devices.size() - 1).equals(device)) {
									isAllAdd = true;
									break;
								}
							}
						} else {
							isAllAdd = false;
						}
						// The first call registers with user id, phone language and system id;
						// later calls only modify. Each success whose "re" field is "1" adds
						// devices to ExistDevices and marks the user as registered.
						if (!isAllAdd) {
							if (!isRegister) {
								AliPush.setUserID(Constants.userName);
								//当前手机正在使用的语言
								SharedPreferences preferences= getSharedPreferences("share_file", Context.MODE_PRIVATE);
								String	plang = preferences.getString("language", "2");
								AliPush.setPhoneLang(plang);
								AliPush.setLTSystemID("v9");
								AliPush.registerDevicesPushService(devices, new LTCallbackAliPushServicesDelegate() {
									@Override
									public void callbackExcute_failed(String code, String msg) {
										Log.i(TAG, "onFailure code:" + code + "    msg:" + msg);
									}

									@Override
									public void callbackExcute_succeed(String code, String result) {
										if (TextUtils.isEmpty(result))
											return;
										try {
											JSONObject jsonObject = new JSONObject(result);
											String re = jsonObject.optString("re");
											if (re != null && re.equals("1")) {
												ExistDevices.addAll(devices);
												isRegister = true;
											}
										} catch (JSONException e) {
											return;
										}
										Log.i(TAG, "onSucceed code:" + code + "    result:" + result);
									}
								});
							} else {
								AliPush.modifyDevicesPushService(devices, new LTCallbackAliPushServicesDelegate() {
									@Override
									public void callbackExcute_failed(String code, String msg) {
										Log.i(TAG, "onFailure code:" + code + "    msg:" + msg);
									}

									@Override
									public void callbackExcute_succeed(String code, String result) {
										if (TextUtils.isEmpty(result))
											return;
										try {
											JSONObject jsonObject = new JSONObject(result);
											String re = jsonObject.optString("re");
											if (re.equals("1")) {
												ExistDevices.addAll(devices);
												isRegister = true;
											}
										} catch (JSONException e) {
											return;
										}
										Log.i(TAG, "onSucceed code:" + code + "    result:" + result);
									}
								});
							}
						}
					}
				}, 5 * 1000);

			} else {
				MyThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						reflashcustomdata();
					}
				});
			}
		}
	}

	/**
	 * A single Timer; onDestroy cancels it, and after that no task can be scheduled on it.
	 */
	private Timer pushQueryTimer = new Timer();
	private boolean isGetCustomData;
	/**
	 * Runs on a pool thread. It clears and refills Constants.pushList from the scene-list reply:
	 * SDLIST holds a JSON object whose DLIST array has one PushDeviceInfo per entry. Only a
	 * complete parse sets isGetCustomData and hands back to startQueryTimer on the UI thread; a
	 * parse error is logged and nothing is retried.
	 */
	private void reflashcustomdata() {

		Constants.pushList.clear();
		Gson gson = new Gson();
		String[] keys = {"flag", "ua", "srid"};
		String[] values = {"2", Constants.USER_NAME, "3"};
		String result = returnCodeResolve.getCameraScenelists(getApplicationContext(), keys, values);
		JsonGenerator.getInstance().device_edit_response(result);
		try {
			String sdlist = JsonGenerator.getInstance().getString(result, SDLIST);//获取设备列表
			// An absent sdlist becomes "", which the JSONObject constructor rejects, so the method
			// ends in the catch.
			if (sdlist == null) {
				sdlist = "";
			}
			JSONObject wholelistObj = new JSONObject(sdlist);
			if (!wholelistObj.isNull(DLIST)) {
				JSONArray cameralist = JsonGenerator.getInstance().getArrayTarget(wholelistObj, DLIST);
				if (cameralist != null && cameralist.length() > 0) {
					for (int i = 0; i < cameralist.length(); i++) {
						JSONObject obj = (JSONObject) cameralist.opt(i);
						Constants.pushList.add(gson.fromJson(obj.toString(), PushDeviceInfo.class));
					}
				}
			}
			isGetCustomData = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startQueryTimer();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only when logged in. It asks the server for the active scene, stores the mode per user in
	 * "first_pref", updates the scene fragment, title icon and colors, then starts push
	 * registration on the UI thread.
	 */
	private void updateScene() {
		if (GlnkApplication.HAS_LOGIN) {
			String url = Constants.ServerURL + "/scene_status.php";
			String[] keys = {"ua"};
			String[] values = {Constants.userName};
			JSONObject json = JsonGenerator.getInstance().create(keys, values);
			String postChar = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));

			HttpUtil.getInstance().post(url, postChar, new HttpUtil.IGetHttpResult() {

				@Override
				public void onGetHttpResult(String result) {
					// Replies shorter than five characters, and scenelist values shorter than
					// five, are ignored and change nothing.
					if (result.length() >= 5) {
						String jsonStr = JsonGenerator.getInstance().getString(result, "scenelist");
						if (jsonStr == null || jsonStr.length() < 5) {
							return;
						}
						try {
							final JSONArray sceneArr = new JSONArray(jsonStr);
							JSONObject obj = null;
							if (sceneArr != null && sceneArr.length() > 0) {
								// Every entry with status "1" sets the mode: srid "1" is home, "2"
								// outside, anything else custom; when several are active, the last
								// one wins.
								for (int i =0; i<sceneArr.length(); i++) {
									obj = (JSONObject) sceneArr.opt(i);
									String isset = (String) obj.opt("status");
									if (isset != null && isset.equals("1")) {
										String srid = (String) obj.opt("srid");
										if (srid != null && srid.equals("1")) {
											homeMode = "home";
										} else if (srid != null && srid.equals("2")) {
											homeMode = "outside";
										} else {
											homeMode = "custom";
										}
									}

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// homeMode keeps its earlier value when no entry is active, so it is null
						// only if no reply has ever set it.
						if (homeMode == null) {
							return;
						}
						if (homeMode.equals("home")) {
							getApplicationContext().getSharedPreferences("first_pref", Context.MODE_APPEND)
									.edit().putString("homemodes" + Constants.userName, "home").commit();
						} else if (homeMode.equals("outside")) {
							getApplicationContext().getSharedPreferences("first_pref", Context.MODE_APPEND)
									.edit().putString("homemodes" + Constants.userName, "outside").commit();
						} else {
							getApplicationContext().getSharedPreferences("first_pref", Context.MODE_APPEND)
									.edit().putString("homemodes" + Constants.userName, "custom").commit();
						}

						if (sceneFragment != null) {
							if (homeMode.equals("home"))
								sceneFragment.init0();
							else if (homeMode.equals("outside"))
								sceneFragment.init1();
							else
								sceneFragment.init2();
						}
						getModName();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (GlnkApplication.HAS_LOGIN) {
									startQueryTimer();
								}
							}
						});

					}
				}
			});
		}
	}

	/**
	 * Callbacks of the probe channel. Connect sends the device-info request, a disconnect moves
	 * the cycle on at once, and the response is parsed and stored.
	 */
	class MyGlnkDataSource extends DataSourceListener2 {

		@Override
		public void onPermision(int permitMask) {

		}

		@Override
		public void onConnected(int mode, String ip, int id) {
			if (mChannel != null) {
				// The request payload is the single byte of "\0".
				mChannel.sendData(TLV_T_GETDEVICEINFO_REQ, "\0".getBytes());
			}
		}

		@Override
		public void onDisconnected(int err) {
			super.onDisconnected(err);
			// Removes the 30-second timeout and moves on to the next device right away.
			handler.removeMessages(UPDATAINFONEXT);
			handler.sendEmptyMessage(UPDATAINFONEXT);
		}

		@Override
		public void onAuthorized(int err) {

		}

		public void onRecvDevRecVersion(int upload, int download) {

		}

		@Override
		public void onIOCtrl(int msg, byte[] data) {
			switch (msg) {
				// The timeout is removed first. The next step is posted after parsing whether or
				// not parsing worked, so a bad reply does not stall the cycle.
				case TLV_T_GETDEVICEINFO_RSP:
					// 设备功能
					handler.removeMessages(UPDATAINFONEXT);
					String sDevFunInfo = new String(data).toString();
					Log.e(TAG, "sDevFunInfo=========" + sDevFunInfo + "connectGid" + connectGid);
					if (gson == null) {
						gson = new Gson();
					}
					DbUtils utils = DbUtils.create(getApplicationContext());
					try {
						// The reply is JSON for DevFunInfo; the device does not send its own gid,
						// so connectGid is stamped in before storing.
						DevFunInfo devFunInfo = gson.fromJson(sDevFunInfo, DevFunInfo.class);
						if (null != connectGid) {
							devFunInfo.setDevno(connectGid);
							Constants.addFuntions(devFunInfo);
							// Upsert by devno: an existing row is replaced, otherwise a new one is
							// saved. hasGetGid then makes updateDeviceFun skip this device for the
							// rest of the session.
							DevFunInfo info_name = utils.findFirst(Selector.from(DevFunInfo.class).where("devno", "=", devFunInfo.getDevno()));
							if (info_name != null)
								utils.replace(devFunInfo);
							else
								utils.save(devFunInfo);
							hasGetGid.add(connectGid);
						}

					} catch (Exception e1) {
						Log.e(TAG, e1.toString());
					}
					handler.sendEmptyMessage(UPDATAINFONEXT);
					break;
			}
		}
	}

}
