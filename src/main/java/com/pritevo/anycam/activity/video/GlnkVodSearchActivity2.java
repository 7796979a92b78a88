/*
 * Plays back recorded video for one device, either from the device's remote storage or from a
 * local file, depending on the "lordinglocal" intent extra. For remote playback, CONNECT opens a
 * search-only channel whose listener collects one text line per recording into list. VODFILE turns
 * those lines into a sorted TVideoFile list on the ScalePanel timeline and then releases the
 * search channel. A separate GlnkDataSource, bound to the VideoWindow, carries playback; its
 * onAuthorized callback picks a file and posts VOD_PLAY, which requests the file by name when the
 * static nVersion is 0 or by start time when it is 1. MyHandler runs all of this on the main
 * thread, and a FRESH_TIME loop moves the timeline to the player position once a second. Local
 * playback skips searching and drives a GlnkPlayer with a seek bar instead of the timeline.
 */
package com.pritevo.anycam.activity.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.handle.FourIconHandler;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.FourIconView;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.ScalePanel;
import com.pritevo.anycam.views.timeline.TVideoFile;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;
import glnk.utils.DateUtil;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is both the playback source's listener (GlnkDataSourceListener) and the video size
 * listener, so connection, authorization, end-of-file and local progress callbacks for the
 * playback stream all arrive on this class.
 */
@SuppressWarnings("deprecation")
public class GlnkVodSearchActivity2 extends BaseActivity implements VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener, View.OnClickListener, NumberPicker.OnValueChangeListener, NumberPicker.Formatter, NumberPicker.OnScrollListener {
	/**
	 * Static protocol selector: 0 searches and plays by file name with percentage seeks, 1
	 * searches and plays by date and time. onDevRecVersion overwrites it, and the value carries
	 * over to later instances in the same process.
	 */
	private static int nVersion = 1;
	/**
	 * Set to the number of parsed recordings whenever a VODFILE batch produces any.
	 */
	static int timeListSize = 0;
	/**
	 * Return code of the last remote file request; playRemoteFile treats 0 as success and
	 * reconnects on anything else.
	 */
	static int result_vodfile_request = -99;
	/**
	 * Channel count from the device record; more than two makes the date label open the
	 * channel-and-date dialog instead of a bare date picker.
	 */
	private int channelCount;
	private LinearLayout lin = null;
	private RelativeLayout layout = null;
	/**
	 * Reused by initVideoWindowLayout to hold the video area's size before it is applied to the
	 * window and its container.
	 */
	private Rect rect = new Rect();
	
	/**
	 * Staging list of maps with "fileName" and "gid" keys that VODFILE fills, hands to TestSplit,
	 * then clears.
	 */
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Periodic flush of partial search results; SEARCH replaces it with a new Timer each time
	 * because a cancelled Timer cannot be scheduled again.
	 */
	private Timer timer2;
	private Timer timer3;
	boolean haveDate = false;
	Bitmap bitmap_capture = null;
	boolean volume = false;
	boolean recording = false;
	/**
	 * Log tag taken from the GlnkVodSearchActivity class, so this screen logs under that name.
	 */
	private final String TAG = GlnkVodSearchActivity.class.getSimpleName();
	/**
	 * Recordings for the selected day, sorted by Collections.sort in VODFILE; null until the first
	 * batch, so callers check for null or empty before use.
	 */
	private ArrayList<TVideoFile> mVideoFiles;
	/**
	 * Video window over the video area; reConnectPlay replaces it and stop() nulls it, so most
	 * uses check for null first.
	 */
	private VideoWindow vwin;
	/**
	 * Name last handed to playRemoteFile; onAuthorized compares it with fileName to decide whether
	 * to move on to the next recording.
	 */
	private String mCurrentPlayFile = null;
	/**
	 * Every message code below is dispatched through this handler on the main thread.
	 */
	private MyHandler handler = new MyHandler(this);
	/**
	 * True once a remote file request returned 0; onDisconnected uses it to choose between
	 * replaying the current file and advancing.
	 */
	private boolean isPlayingCurFile = false;
	private int Count = -1;
	private GlnkPlayer player;
	TextView time;
	boolean haveNext;
	//加载框的变量
	public View progressBar;
	//连接设备
	String devicegid;
	String deviceaccount;
	String devicepswd;
	/**
	 * Message codes handled in MyHandler.handleMessage; the values only need to be distinct from
	 * each other.
	 */
	private static final int CONNECT = 2;
	private static final int CLOSE = 3;
	ScalePanel mScalePanel;

	private static final int SHOW_TEXT = 5;
	private static final int SEARCH = 7;
	private static final int VODFILE=9;
	private static final int LAYOUT_INIT = 10;
	private static final int VIDEO_PLAY = 11;
	private static final int VOD_PLAY = 12;
	private static final int VOD_COUNT_ZERO = 14;
	private static final int NEXTVOD_TURE = 15;
	private static final int FRESH_PROGRESS = 16;
	private static final int FRESH_UPDATE_CONNECT = 17;
	private static final int DIMISS_CTRL_ICON = 18;
	private static final int TOUCH_CANCLE = 19;
	private static final int REPLAY = 20;
	private static final int REPLAYREAY = 21;
	private static final int FRESH_TIME=23;
	/**
	 * Last file name chosen through the timeline; starts empty so equals comparisons in filechange
	 * and onAuthorized never meet null.
	 */
	private String fileName = "";
	/**
	 * Seek target as a percentage (0 to 100) of playFile's length, used only by the name-based
	 * (nVersion 0) seek requests.
	 */
	private int needseek;
	/**
	 * Set when the timeline is touched and cleared three seconds after the finger lifts
	 * (TOUCH_CANCLE) or in filechange; while set, getTimeInPlayer leaves the panel alone so it
	 * does not pull against the user's drag.
	 */
	private boolean isTouching=false;
	/**
	 * Absolute start time in epoch milliseconds used by the time-based (nVersion 1) file request.
	 */
	private long mPlayStartime;
	/**
	 * Wall-clock start of the file playing under nVersion 0; getTimeInPlayer adds the player's
	 * elapsed seconds to it.
	 */
	private Calendar startCalendar;
	/**
	 * True until the first playback authorization after a new search, which then starts from the
	 * first recording with no seek; onDateSet sets it back to true.
	 */
	private boolean isinit=true;
	/**
	 * Whether the last timeline target lies after the current playback point, recomputed in
	 * onValueChangeEnd.
	 */
	private boolean isForward;
	TitleBarView titlebar;
	// 1: landscape, 2: portrait
	int h = 1;
	private TextView tv_connect_status;
	private PowerManager.WakeLock wl;
	private KeyguardManager.KeyguardLock kl;
	/**
	 * Epoch-millisecond time of the last playback point requested from the device.
	 */
	private long orientateTime;
	/**
	 * Re-entry guard so nested calls to stop() do nothing while one is already releasing.
	 */
	private boolean playerStoping=false;
	/**
	 * Raw result lines appended by the search callbacks under synchronized(list) and passed by
	 * reference to VODFILE; SEARCH replaces it with a new list for each search.
	 */
	private ArrayList<String> list=new ArrayList<String>();
	private boolean isAdd;
	/**
	 * Total reported by the search response, or -1 before any response; when list reaches this
	 * size the batch is posted at once instead of waiting for the timer.
	 */
	private int fileCount=-1;
	private double lastDisBetweenFingers;
	/**
	 * Gate for filechange: a timeline file change only leads to replay while a file has ended
	 * (isEnd) or the user is touching the panel.
	 */
	private boolean isEnd;
	private boolean hasRemoteEoF=false;
	/**
	 * Date fields of the last time-based request or seek; getTimeInPlayer combines them with the
	 * player's position to rebuild an absolute time.
	 */
	private Integer nStartYear;
	private Integer nStartMonth;
	private Integer nStartDay;
	/**
	 * Recording matched by name in filechange or playRemoteFile; its start and end bound the
	 * percentage seek.
	 */
	private TVideoFile playFile;
	private SeekBar seekbar;
	private String localpath;
	private boolean lordingLocal;
	private TextView tvProgress1;
	private TextView tvProgress2;
	/**
	 * Local file length in milliseconds from onLocalFileOpenResp; the seek bar's 0–100 range is
	 * scaled against it.
	 */
	private int totaltime;
	private String totalminandsec;
	FourIconView fourIconView;

    String dname;
	//新的变量
	NumberPicker datepicker;

	boolean isPause=false;
	/**
	 * Playback data source; volatile because SDK callback threads and the main thread both read
	 * it.
	 */
	volatile GlnkDataSource source;
	/**
	 * Zero-based channel from the spinner, or -1 for all channels, which SEARCH turns into the
	 * mask 0xff.
	 */
	int selectChannel = -1;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Search-only channel, separate from the playback source; released after results arrive, on
	 * CLOSE, or in stop().
	 */
	private GlnkChannel vodChannel;
	/**
	 * Under nVersion 1, filechange schedules a replay only for the first change after a search;
	 * SEARCH clears it again.
	 */
	private boolean ifFristPlay;
	private int nowSize;
	/**
	 * Audio mode saved before listening switches to communication mode, restored when listening is
	 * turned off.
	 */
	private int mOldMode;
	private MyGlnkVodSearchDataSource vodSource;
	/**
	 * False until the first SEARCH; while false, search authorization first asks the device for
	 * its playback version and waits three seconds before searching.
	 */
	private boolean isGetVersion;
	/**
	 * Whether the timeline has been moved to the first recording since the last search or date
	 * change.
	 */
	private boolean isSetTime;
	/**
	 * Selected day as yyyy-MM-dd; SEARCH parses it for both ends of the search range.
	 */
	String endTime;
	ImageView v1,v2,v3,v4;
	boolean isSend=false;

    /** Call on activity start */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ExitApplication so an app-wide exit can finish this screen too.
		ExitApplication.getInstance().add(this);
		// 去掉应用程序的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// requestWindowFeature above must come before setContentView, which is why the window
		// setup precedes it.
		setContentView(R.layout.layout_history);
		// SDK set up before any GlnkClient or GlnkDataSource is created below.
		SDKinitUtil.initGlnkSDK();
		// Starts locked to portrait; VODFILE later allows sensor rotation once results exist.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isTitleNoEnable=true;
		tv_connect_status= (TextView) findViewById(R.id.tv_connect_status);

		fourIconView = (FourIconView) findViewById(R.id.four_icon);
		// Overlay controls start disabled; playRemoteFile or playLocal enables them once playback
		// begins.
		fourIconView.setSomeUnEnable();
		fourIconView.setFourIconClickListener(new FourIconHandler() {
			@Override
			public void takephoto() {
				// Cancels the pending auto-hide so the overlay icons stay up after the tap.
				handler.removeMessages(DIMISS_CTRL_ICON);
				// Grabs the current frame and stores it under the device gid; a null frame shows
				// the failure toast instead.
				bitmap_capture = vwin.getFrame();
				if (bitmap_capture != null) {
					if (Constants.NoLogin) {
						saveBitmaptoPng.save(getApplication(), bitmap_capture, devicegid, "log@localby.hy762458");
					} else {
						saveBitmaptoPng.save(getApplication(), bitmap_capture, devicegid, Constants.userName);
					}
				}else {
					Toast.makeText(getApplicationContext(),R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void record() {
				handler.removeMessages(DIMISS_CTRL_ICON);

				// Flips the recording flag first, updating both the overlay icon and the ima_2
				// icon, then acts on the new state below.
				if(recording){
					fourIconView.setrecordImage(R.drawable.video_small_grey);
					((ImageView) findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey);
					Toast.makeText(getApplicationContext(),R.string.stop_record, Toast.LENGTH_SHORT).show();
					recording = false;
				}
				else {
					fourIconView.setrecordImage(R.drawable.video_small_grey_off);
					((ImageView) findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey_off);
					Toast.makeText(getApplicationContext(), R.string.start_record, Toast.LENGTH_SHORT).show();
					recording = true;
				}

				if(recording){
					if(recording)
					{
						// Gets a base name, saves a snapshot next to it with ".ngp", then has the
						// source write the raw stream to the same base name with ".BareStream"
						// appended.
						String filename = saveBitmaptoPng.getName(getApplicationContext(),devicegid,Constants.userName);
						if(filename != ""){
							Bitmap bitmap_capture = vwin.getFrame();
							if(bitmap_capture != null){
								if(Constants.NoLogin){
									saveBitmaptoPng.save(bitmap_capture,filename,".ngp");
								}
								else{
									saveBitmaptoPng.save(bitmap_capture,filename,".ngp");
								}
							}

							source.startRecordVideo(3, filename + ".BareStream");
						}
					}
					else
					{
						if(source != null)
						{
							source.stopRecordVideo();
						}
					}
				}
				else
				{
					// Turning recording off stops the SDK recording when a source exists.
					if(source != null)
					{
						source.stopRecordVideo();
					}
				}
			}

			@Override
			public void listen() {
				handler.removeMessages(DIMISS_CTRL_ICON);

				// Flips the listening flag and both speaker icons, then starts or stops audio
				// below.
				if(volume){
					fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
					((ImageView) findViewById(R.id.ima_3)).setImageResource(R.drawable.volume_small_grey_off);
					volume = false;
				}
				else {
					fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
					((ImageView) findViewById(R.id.ima_3)).setImageResource(R.drawable.volume_small_grey_on);
					volume = true;
				}

				if(volume)
				{
					if (source != null) {
						if (source.isTalking()) {
							System.out.println("tracking or talking");
						} else if(source != null) {
							// Starts audio, switches the device to communication mode (in-call
							// mode before API 21) and turns on the speakerphone, saving the prior
							// mode first so it can be restored.
							int rs = source.startTracking();
							System.out.println("startTracking: " + rs);
							AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
							mOldMode = audioManager.getMode();
							if (Build.VERSION.SDK_INT >= 21) {

								audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
							}

							else {
								audioManager.setMode(AudioManager.MODE_IN_CALL);
							}

							audioManager.setSpeakerphoneOn(true);
						}
					}
				}
				else
				{
					// Restores the saved audio mode and speaker state before stopping the audio
					// stream.
					AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					audioManager.setMode(mOldMode);
					audioManager.setSpeakerphoneOn(false);
					source.stopTracking();
				}
			}

			@Override
			public void fullscreen() {
				// Leaves fullscreen by returning to portrait, but only when landscape or sensor
				// orientation is currently requested.
				boolean switchOrientation = (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
						| (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if (switchOrientation) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
				}
			}
		});

		titlebar= (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.device_record);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				// Releases the video window and the search channel before leaving the screen.
				stop();
				if (vodChannel != null) {
					vodChannel.stop();
					vodChannel.release();
				}
				finish();
			}
		});
		// Must run before the local branch below hides mScalePanel, since it assigns the field.
		initTimeScaleTable();
		lin = (LinearLayout) findViewById(R.id.linall);
		layout = (RelativeLayout) lin.findViewById(R.id.video_window1);
        Intent extra = getIntent();
		devicegid = extra.getStringExtra("gid");
		lordingLocal = extra.getBooleanExtra("lordinglocal", false);
		deviceaccount = extra.getStringExtra("user");
		devicepswd = extra.getStringExtra("pswd");
		localpath = extra.getStringExtra("localpath");

		// Window is created before changeLayout because the LAYOUT_INIT it triggers sizes this
		// window.
		vwin = new VideoWindow(this, 0, layout, 2);
		vwin.setOnVideoSizeChangedListener(this);
		changeLayout(this.getResources().getConfiguration());
		v1 = (ImageView) findViewById(R.id.ima_1);
		v3 = (ImageView) findViewById(R.id.ima_3);
		v4 = (ImageView) findViewById(R.id.ima_4);
		v2 = (ImageView) findViewById(R.id.ima_2);

		seekbar = (SeekBar) findViewById(R.id.seekbar);
		tvProgress1 = (TextView) findViewById(R.id.tv_progress1);
		tvProgress2 = (TextView) findViewById(R.id.tv_progress2);
		// Remote mode: builds the playback source, the date label and its picker; local mode is
		// the else branch.
		if (!lordingLocal) {
			source = new GlnkDataSource(GlnkClient.getInstance());
			findViewById(R.id.recordfatherView).setVisibility(View.VISIBLE);
			// Without the device list this returns at once, which also skips LAYOUT_INIT,
			// initListener, the wake lock and the spinner at the end of onCreate.
			if (Constants.listServer == null) {
				dname = "";
				return;
			}
			// The name of the last matching device wins; with no match dname stays null.
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (devicegid.equals(Constants.listServer.get(i).getDevno())) {
					dname = Constants.listServer.get(i).getDevname();
				}
			}

			// Today becomes the initial search day.
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String dateNowStr = sdf.format(d);
			datepicker = (NumberPicker) findViewById(R.id.datepicker);

			endTime = dateNowStr.toString();
			time = (TextView) findViewById(R.id.textviewtime);
			time.setText(endTime);
			channelCount = getDeviceChannelCount(devicegid);
			time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isShowDateDialog blocks a second dialog while one is open.
					if (!isShowDateDialog) {
						isShowDateDialog = true;
						// More than two channels opens the dialog with a channel spinner;
						// otherwise a plain date picker.
						if (channelCount > 2) {
							showSelectOptionDialog();
							isShowDateDialog = false;
						} else {
							DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									// A new date resets search state so the next results count as
									// a fresh search: isinit true, isSetTime false and all result
									// lists cleared.
									isShowDateDialog = false;
									if (!lordingLocal) {
										AddProgressBar();
									}
									isinit = true;
									isSetTime = false;
									list.clear();
									Calendar ca = Calendar.getInstance();
									//年
									int mYear = year;
									//月
									int mMonth = monthOfYear;
									//日
									int mDay = dayOfMonth;
									// Calendar months are zero-based, matching the picker's
									// monthOfYear; the time is set to midnight.
									ca.set(mYear, mMonth, mDay, 0, 0, 0);
									endTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(ca.getTime());
									time.setText(endTime);
									Log.v("test", "endTime:------------->" + endTime);
									list0.clear();
									if (mVideoFiles != null) {
										mVideoFiles.clear();
									}
									// Stops the timeline refresh loop while a new search runs.
									handler.removeMessages(FRESH_TIME);
									// CLOSE and CONNECT are queued in that order, so the old
									// search channel is released before the new one opens.
									handler.sendEmptyMessage(CLOSE);
									Message m = handler.obtainMessage(CONNECT);
									handler.sendMessage(m);
									ca.set(mYear, mMonth, mDay, 0, 0, 0);
									mScalePanel.setCalendar(ca);
								}
							}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
							datePickerDialog.setCancelable(false);
							datePickerDialog.setCanceledOnTouchOutside(false);
							datePickerDialog.show();
						}
					} else {
						return;
					}
				}
			});
			// Capture, listen and record stay disabled until a remote file request succeeds.
			v1.setEnabled(false);
			v3.setEnabled(false);
			v2.setEnabled(false);

			nowSize=1;
		} else {
			// Local mode takes dname from the file name before the first underscore, e.g.
			// "/x/frontdoor_0001.mp4" gives "frontdoor"; a name without "_" gives "local".
			String filename = localpath.substring(localpath.lastIndexOf("/") + 1);
			if ((filename.contains("_"))) {
				dname = filename.split("_")[0];
			} else {
				dname = "local";
			}
			// Local mode has no timeline; position is shown by the seek bar instead.
			mScalePanel.setVisibility(View.GONE);
			findViewById(R.id.recordfatherView).setVisibility(View.GONE);
			findViewById(R.id.ima_2).setVisibility(View.GONE);
			fourIconView.setLocal();
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						// Maps progress 0–100 to milliseconds: progress 25 with totaltime 120000
						// seeks to 30000 and shows "0:30" and "-1:30".
						int seekto = (int) ((float)progress / 100 * totaltime);
						String timeString = getTimeString(seekto);
						tvProgress1.setText(timeString);
						tvProgress2.setText("-" + getTimeString(totaltime - seekto));
						player.seekTo(seekto);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}

		// Queued so the video area is sized after onCreate finishes.
		handler.sendEmptyMessage(LAYOUT_INIT);
		list0.clear();
		this.initListener();
		wakeUpAndUnlock(this);
		android.util.Log.w(TAG, "GlnkVodSearch onCreate");
		// The spinner stays until VOD_PLAY, VOD_COUNT_ZERO or a search disconnect hides it.
		if (!lordingLocal) {
			AddProgressBar();
		}
	}

	private  int dp2px(int dp){
		// Converts dp to pixels with the current display density.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics()));
	}

	/**
	 * Back in landscape (h == 1) only returns to portrait and consumes the key; other keys, and
	 * back in portrait, go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && h == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 唤醒和解锁屏幕
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public void wakeUpAndUnlock(Context context) {
		// Disables the keyguard and acquires a dim wake lock that also turns the screen on;
		// onPause releases both and onResume takes them again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("unLock");
		// 解锁
		kl.disableKeyguard();
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
		wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		// 点亮屏幕
		wl.acquire();
	}

	/**
	 * Each call adds a new centered ProgressBar to the video container and points progressBar at
	 * it.
	 */
	private void AddProgressBar() {
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewParams.leftMargin = 0;
		viewParams.topMargin = 0;
		// 创建一个ProgressBar并添加到视频上
		progressBar = new ProgressBar(this);
		layout.addView(progressBar, viewParams);
	}

	private void initTimeScaleTable() {
		// Touch listener on the timeline: remembers the two-finger distance, marks the user as
		// touching, and schedules TOUCH_CANCLE three seconds after lift; it returns false so
		// ScalePanel still handles the gesture itself.
		mScalePanel = (ScalePanel) findViewById(R.id.scalepanel);
		mScalePanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (ev.getPointerCount() == 2) {
							float xdis = Math.abs(ev.getX(0) - ev.getX(1));
							float yDis = Math.abs(ev.getY(0) - ev.getY(1));
							lastDisBetweenFingers = Math.sqrt(xdis * xdis + yDis * yDis);
						}
						// A new touch cancels any pending TOUCH_CANCLE so isTouching is not
						// cleared mid-drag.
						handler.removeMessages(TOUCH_CANCLE);
						isTouching=true;
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						handler.removeMessages(TOUCH_CANCLE);
						handler.sendEmptyMessageDelayed(TOUCH_CANCLE, 3000);
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
					case 0x105:
						com.pritevo.anycam.utils.Log.d("dispatch", "dispatch onTouchEvent  ACTION_POINTER_DOWN video");
						float xdis = Math.abs(ev.getX(0) - ev.getX(1));
						float yDis = Math.abs(ev.getY(0) - ev.getY(1));
						lastDisBetweenFingers = Math.sqrt(xdis * xdis + yDis * yDis);
				}
				return false;
			}
		});
		mScalePanel.setValueChangeListener(new ScalePanel.OnPannelValueChangeListener() {
			@Override
			public void onValueChange(float value) {
			}

			@Override
			public void onValueChangeAndGetFileName(String fileName) {
				// The panel reports the file under its cursor; filechange decides whether that
				// warrants a replay.
				filechange(fileName);
			}

			@Override
			public void onValueChangeEnd(final Calendar mCalendar) {
				try {
					// Only user drags (isTouching) act here; panel moves made by the refresh loop
					// are ignored.
					if (mVideoFiles == null || mVideoFiles.size() == 0) {
						return;
					}
					if (isTouching) {
						boolean isInTiem = false;
						final long timeInMillis = mCalendar.getTimeInMillis();
						TVideoFile nowFile = null;
						// Files are sorted, so the first file whose start lies after the target is
						// the next one. Example: files 10:00–10:30 and 11:00–11:20, drop at 10:45;
						// the first is out of range and not later, the second starts later, so the
						// panel snaps to 11:00 after 500 ms. A drop after the last file matches
						// nothing and does nothing.
						for (final TVideoFile mVideoFile : mVideoFiles) {
							if (mVideoFile.getStartTimeInMills() <= timeInMillis && timeInMillis <= mVideoFile.getEndTimeTnMills()) {
								nowFile = mVideoFile;
								isInTiem = true;
								break;
							} else {
								if (timeInMillis < mVideoFile.getStartTimeInMills()) {
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											mScalePanel.setCalendar(mVideoFile.getStartTimeInMills());
										}
									}, 500);
									mCalendar.setTimeInMillis(mVideoFile.getStartTimeInMills());
									// Under nVersion 0 a snap into a different file goes through
									// filechange to replay that file; otherwise the snapped time
									// is treated as in range.
									if (nVersion == 0 && !mVideoFile.getFileName().equals(fileName)) {
										filechange(mVideoFile.getFileName());
									} else {
										isInTiem = true;
									}
									break;
								}
							}
						}
						if (isInTiem) {
							Log.d(TAG, "mCalendar.getTimeInMillis()" + mCalendar.getTimeInMillis());
							// Name-based seek stays inside the current file; a target in another
							// file returns here. Example: file 10:00–10:30 (1800000 ms), target
							// 10:09 gives playtime 540000 and needseek 30.
							if (nVersion == 0 && playFile != null) {
								startCalendar = mCalendar;
								if (!playFile.equals(nowFile)) {
									return;
								}
								long totaltime = playFile.getEndTimeTnMills() - playFile.getStartTimeInMills();
								long playtime = totaltime - (playFile.getEndTimeTnMills() - mCalendar.getTimeInMillis());
								needseek = (int) ((double) playtime / (double) totaltime * 100);

								if (100 >= needseek && needseek >= 0) {
									if (source == null || source.getGlnkChannel() == null) {
										return;
									}
									source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_SeekTo, needseek, 0, 0);
								}

								if (player != null) {
									// Compares the target with startCalendar plus the player's
									// elapsed whole seconds.
									long nLastPlayLocation = player.getCurrentPosition() > 0 ? player.getCurrentPosition() : 0;
									long nSec = (nLastPlayLocation / 1000);
									Calendar newCalendar = Calendar.getInstance();
									newCalendar.setTime(startCalendar.getTime());
									newCalendar.add(Calendar.SECOND, (int) nSec);
									isForward = mCalendar.getTimeInMillis() > newCalendar.getTimeInMillis();
								}
							} else if (nVersion == 1) {

								// 开始时间
								Date date = new Date(mCalendar.getTimeInMillis());
								// Formatting then splitting on ":" yields six numeric fields:
								// year, month, day, hour, minute, second.
								SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
								String sStartTime = sdf1.format(date);
								String[] arrStartTime = sStartTime.split(":");
								nStartYear = Integer.valueOf(arrStartTime[0]);
								nStartMonth = Integer.valueOf(arrStartTime[1]);
								nStartDay = Integer.valueOf(arrStartTime[2]);
								int nStartHour = Integer.valueOf(arrStartTime[3]);
								int nStartMinth = Integer.valueOf(arrStartTime[4]);
								int nStartSec = Integer.valueOf(arrStartTime[5]);

								int nDate, nTime;
								// Packs the date with the year in the high 16 bits and month and
								// day in the two low bytes; time packs hour, minute, second the
								// same way, e.g. 14:07:30 gives (14 << 16) | (7 << 8) | 30.
								nDate = ((nStartYear & 0xffff) << 16) | ((nStartMonth & 0xff) << 8) | (nStartDay & 0xff);
								nTime = ((nStartHour & 0xffff) << 16) | ((nStartMinth & 0xff) << 8) | (nStartSec & 0xff);
								if (source != null && source.getGlnkChannel() != null ) {
									source.getGlnkChannel().remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_SeekTo, 0, nDate, nTime);
								}

								if (player != null) {

									long nLastPlayLocation = player.getCurrentPosition() > 0 ? player.getCurrentPosition() : 0;
									// Splits the player position in milliseconds into hours,
									// minutes and seconds; isForward then compares the target's
									// epoch milliseconds with that raw position.
									long nHour = (nLastPlayLocation / (60 * 60 * 1000));
									long nMinth = (nLastPlayLocation / (60 * 1000) % 60);
									long nSec = (nLastPlayLocation / 1000 % 60);

									Calendar calendar = Calendar.getInstance();
									calendar.set(Calendar.YEAR, nStartYear);
									calendar.set(Calendar.MONTH, nStartMonth - 1);
									calendar.set(Calendar.DATE, nStartDay);
									calendar.set(Calendar.HOUR_OF_DAY, (int) nHour);
									calendar.set(Calendar.MINUTE, (int) nMinth);
									calendar.set(Calendar.SECOND, (int) nSec);
									long nPlayLocation=nLastPlayLocation;
									isForward = mCalendar.getTimeInMillis() > nPlayLocation;
								}
							}
							// Records the requested point for later comparison.
							orientateTime = mCalendar.getTimeInMillis();
						}
					}
				} catch (Exception e) {
					// Any exception in this handler is logged and dropped.
					Log.e(TAG, e.toString());
				}
			}
		});

	}

	private void filechange(String fileName) {
		// Under nVersion 0 the same file is ignored; the change only proceeds while a file has
		// ended or the user is dragging, and it consumes the ended state.
		if (nVersion==0&&this.fileName.equals(fileName)) {
			return;
		}
		if(!(isEnd||isTouching)){
			return;
		}else{
			isEnd=false;
		}
		for (final TVideoFile mVideoFile : mVideoFiles) {
			if (mVideoFile.getFileName().equals(fileName)) {
				playFile = mVideoFile;
				break;
			}
		}

		if (playFile != null) {
			long totaltime = playFile.getEndTimeTnMills() - playFile.getStartTimeInMills();
			// Seek percentage from the panel's current time within the matched file, as in
			// onValueChangeEnd; with no match the previous playFile is used.
			long playtime = totaltime - (playFile.getEndTimeTnMills() - mScalePanel.mCalendar.getTimeInMillis());
			needseek = (int) ((double) playtime / (double) totaltime * 100);
		}

		this.fileName=fileName;

		// Under nVersion 1 only the first change after a search goes on to replay; SEARCH clears
		// ifFristPlay.
		if (nVersion==1&&ifFristPlay) {
			return;
		}else if (nVersion==1){
			ifFristPlay=true;
		}
		Log.d(TAG, "onValueChange --> " + fileName);
		if (mVideoFiles != null && !mVideoFiles.isEmpty()) {
			isTouching = false;
			// Pending REPLAY is removed first so quick successive changes result in one rebuild
			// one second after the last.
			handler.removeMessages(REPLAY);
			handler.sendEmptyMessageDelayed(REPLAY, 1000);
		}
	}

	public static String[] mySplit(String text, String regex){
		// Plain String.split, so regex is a regular expression.
		String []result = text.split(regex);
		return result;
	}

	private void sendPlayMsgToHandler(String fileName) {
		if(vwin!=null&&vwin.isPlaying()){
		}
      // The name is not used; playback is always rebuilt, and the file comes from fileName and the
      // panel when the new source authorizes.
      reConnectPlay();
	}

	private void reConnectPlay() {
		// Releases the window and playback source, creates a fresh window, sizes it, then starts
		// play() 500 ms later; the removeMessages keeps only one VIDEO_PLAY pending.
		if(vwin!=null){
			vwin.stop();
			vwin.release();
			vwin=null;
		}
		if(source!=null){
			source.stop();
			source.release();
			source=null;
		}

		isPlayingCurFile=false;
		initVWindow();
		handler.sendEmptyMessage(LAYOUT_INIT);
		handler.removeMessages(VIDEO_PLAY);
		handler.sendEmptyMessageDelayed(VIDEO_PLAY, 500);
	}

	private void initVWindow() {
		// Window index 0 in the shared video container; this activity receives its size changes.
		vwin = new VideoWindow(GlnkVodSearchActivity2.this, 0, layout, 2);
		vwin.setOnVideoSizeChangedListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-applies the layout for the new orientation; the activity handles rotation itself
		// instead of being recreated.
		changeLayout(newConfig);
	}

	private void changeLayout(Configuration newConfig) {
		// Landscape hides the title bar, shows the overlay icons and hides them again after five
		// seconds; portrait shows the title and cancels that hide.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			h = 1;
			titlebar.setVisibility(View.GONE);
			fourIconView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(DIMISS_CTRL_ICON,5000);
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			h = 2;
			titlebar.setVisibility(View.VISIBLE);
			fourIconView.setVisibility(View.GONE);
			handler.removeMessages(DIMISS_CTRL_ICON);
		}

		relocateTimeScale(newConfig.orientation);

		handler.sendEmptyMessage(LAYOUT_INIT);

	}

	private void relocateTimeScale(int orientation) {
		// Landscape pins the timeline to the top of its parent; portrait places it below the date
		// label. Local mode moves its seek bar container instead.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if (!lordingLocal) {
				mScalePanel.setBackgroundResource(R.color.transparent);
			}
		} else {
			layoutParams.addRule(RelativeLayout.BELOW, R.id.textviewtime);
			if (!lordingLocal) {
				mScalePanel.setVisibility(View.VISIBLE);
				mScalePanel.setBackgroundResource(R.color.transparent);
			}
		}
		if (lordingLocal) {
			findViewById(R.id.paintView_rela2).setLayoutParams(layoutParams);
		} else {
			findViewById(R.id.paintView_rela).setLayoutParams(layoutParams);
		}
	}

	private void stop()
	{
		// Releases the video window and the search channel but leaves the playback source as it
		// is.
		if(!playerStoping){
			playerStoping=true;
		if(vwin!=null)
		{
        vwin.stop();
        vwin.release();
		vwin=null;
		}
		if (vodChannel != null) {
			vodChannel.stop();
			vodChannel.release();
			vodChannel = null;
		}

		playerStoping=false;
		}
	}

	/** Call on activity pause */
	@Override
	protected void onPause() 
	{

		// Gives back the keyguard and wake lock and stops playback whenever the screen leaves the
		// foreground.
		super.onPause();
		android.util.Log.w(TAG, "GlnkVodSearch onPause");
		if (kl != null) {
			kl.reenableKeyguard();
		}
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
		stop();		
	}
	
	/** Call on activity resume */
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.w(TAG, "GlnkVodSearch onCreate");
		if (kl != null) {
			kl.disableKeyguard();
		}
		if (wl != null && !wl.isHeld()) {
			wl.acquire();
		}
		// Remote with no results yet (including the first resume after onCreate) reconnects to
		// search after one second; with results it rebuilds playback through REPLAY.
		if (!lordingLocal) {
			//根据设置时间成功后，搜索出来的列表是不是空的决定是不是要重新去查看
			if (mVideoFiles == null || mVideoFiles.size() <= 0) {
				handler.sendEmptyMessageDelayed(CONNECT, 1000);
				Log.w(TAG, "第二次 handler.CONNECT");
			} else if (mVideoFiles.size() > 0) {
				handler.sendEmptyMessage(REPLAY);
			}
		} else {
			// Local mode restarts local playback through CONNECT.
			handler.sendEmptyMessageDelayed(CONNECT, 1000);
		}
	}
	/** Call on activity destroy */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
        // Releases the wake lock, drops the results, cancels timers and, last, clears every queued
        // message so none runs on a destroyed screen.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
		Log.d(TAG,"on onDestroy");

		if (mVideoFiles != null) {
			mVideoFiles.clear();
			mVideoFiles = null;
		}

		if (timer2 != null) {
			timer2.cancel();
		}
		if (timer3 != null) {
			timer3.cancel();
		}
		if(lordingLocal){
			stopPlayLocal();
		}

		handler.removeCallbacksAndMessages(null);


	}

	@Override
	protected void onStop() {
		Log.d(TAG,"on stop");
		super.onStop();
		// Local playback finishes the activity as soon as it is no longer visible.
		if(lordingLocal){
			finish();
		}

	}

	private void connectTo(String gid, String deviceuser, String devicepswd) {

		// Any previous search channel is stopped and released before a new one is created with
		// MyGlnkVodSearchDataSource as its listener.
		if (vodChannel != null) {
			vodChannel.stop();
			vodChannel.release();
		}
		Log.w(TAG, "设备sd卡连接... ...");

		vodSource = new MyGlnkVodSearchDataSource();
		vodChannel = new GlnkChannel(vodSource);
		vodChannel.setMetaData(gid, deviceuser, devicepswd, 0, 2, 0);
		vodChannel.start();
	}

	private void playLocal() {
		// Reuses or creates the source with reconnect off and this activity as listener, creates a
		// window if missing, then plays localpath through a new GlnkPlayer that renders into the
		// window; progress arrives through onLocalFileOpenResp and onLocalFilePlayingStamp.
		if(source == null)
		{
			source = new GlnkDataSource(GlnkClient.getInstance());
		}
		source.setGlnkDataSourceListener(this);

		source.getGlnkChannel().setReconnectable(false);

		fourIconView.setSomeEnable();
		if (vwin == null) {
			initVWindow();
			handler.sendEmptyMessage(LAYOUT_INIT);
		}
		vwin.setDataSource(source);

			//播放本地录像
			player=new GlnkPlayer();
			player.prepare();
			//设置播放格式
			player.setPlayerType(1);
			player.setDisplay(vwin.mRenderer);
			player.setDataSource(source);
			//开始播放
			player.LocalFilePlay(localpath);
	}

	private void stopPlayLocal() {
		// Stops local playback and releases the window; called from onDestroy in local mode.
		if (player != null) {
			player.LocalFileStop();
		}
		if(vwin != null)
		{
			vwin.stop();
			vwin.release();
			vwin = null;
		}
	}

	private void play(){
		// Configures the playback source for the device with reconnect off and this activity as
		// listener, then starts the window; the source's onAuthorized later issues the actual file
		// request.
		int st = 2;
		if(source == null)
		{
			source = new GlnkDataSource(GlnkClient.getInstance());
		}
		source.setMetaData("" + devicegid, "" + deviceaccount, "" + devicepswd, 0, st, 2);
		source.getGlnkChannel().setReconnectable(false);
		source.setGlnkDataSourceListener(this);

		if(vwin != null)
		{   vwin.setInvalidateCallBack(new VideoWindow.ViewInvalidateImgCallback() {
			// Runs when the window reports a drawn image: starts the timeline refresh loop on the
			// main thread, restarts listening if it was on, then unregisters itself so this
			// happens once per start.
			@Override
			public void imgCallback() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						starTimer();
					}
				});
				if(volume)
				{
					if (source.isTalking()) {
						System.out.println("tracking or talking");
						return;
					} else {
						AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						mOldMode = audioManager.getMode();
						if (Build.VERSION.SDK_INT >= 21) {
							audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						}

						else {

							audioManager.setMode(AudioManager.MODE_IN_CALL);
						}
						audioManager.setSpeakerphoneOn(true);
						int rs = source.startTracking();
						System.out.println("startTracking: " + rs);
					}
				}

				vwin.setInvalidateCallBack(null);
			}
		});
			vwin.setDataSource(source);
			// Touches on the video go to WindowTouchListener for tap and swipe detection.
			vwin.setViewTouchListener(new WindowTouchListener(null));
			vwin.start();

		}
	}
	private void toggleIconOnSingleClick(){
		// Single tap in landscape shows or hides the overlay icons together with the timeline, or
		// the seek bar container in local mode.
		if(fourIconView.getVisibility()==View.VISIBLE){
			fourIconView.setVisibility(View.GONE);
			if (!lordingLocal) {
				if (mScalePanel != null) {
					mScalePanel.setVisibility(View.GONE);
				}
			}else{
				findViewById(R.id.paintView_rela2).setVisibility(View.GONE);
			}
		}else if(fourIconView.getVisibility()==View.GONE){
			fourIconView.setVisibility(View.VISIBLE);
			if (!lordingLocal) {
				if (mScalePanel != null) {
					mScalePanel.setVisibility(View.VISIBLE);
				}
			}else{
				findViewById(R.id.paintView_rela2).setVisibility(View.VISIBLE);
			}
		}
	}

	private void SetParamseHorzontal(RelativeLayout.LayoutParams params2,View view) {

		  //水平居中
		params2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Replaces bottom alignment with horizontal centering on the given view; removeRule needs
		// API 17.
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);

		view.setLayoutParams(params2);
	}
	
	private void SetParamsEnd(RelativeLayout.LayoutParams params2,View view) {
		// Opposite of SetParamseHorzontal: aligns the view to the parent bottom and drops
		// horizontal centering.
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params2.removeRule(RelativeLayout.CENTER_HORIZONTAL);
		view.setLayoutParams(params2);
		
	}
	private void initVideoWindowLayout(){
		
		// Landscape goes fullscreen and uses height/width as the ratio, so width times ratio
		// equals the screen height: on 1920x1080 the area is 1920x1080. Portrait takes 3/7 of the
		// height: on 1080x1920 it is 1080x822.
		DisplayMetrics dm= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth =dm.widthPixels;
		screenHeight =dm.heightPixels;

		if(h == 1)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(h == 2)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		float times=0;
		if (h == 2) {
			times = (float)screenWidth/(float)screenHeight;
		}else if(h == 1){
			times = (float)screenHeight/(float)screenWidth;
		}
		rect.left = 0;
		rect.top = 0;
		rect.right = screenWidth;
		if (h == 2)
			rect.bottom = screenHeight * 3/7;
		else
			rect.bottom =(int) (screenWidth * times);


		if(vwin!=null){
			vwin.setLayoutParams(rect, 0);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout.getLayoutParams();
		params.leftMargin = rect.left ;
		params.topMargin  = rect.top;
		params.width = rect.right;
		params.height = rect.bottom;
		if(layout!=null)
			layout.setLayoutParams(params);

	}

	
	
	/**
	 * 播放远程录像文件
	 * @param fileName
	 */
	private void playRemoteFile(String fileName){
		// Resolves playFile by name. nVersion 0 requests the file by name, takes its start from
		// the second "-" field as yyyyMMddHHmmss and seeks to needseek; nVersion 1 requests by the
		// date and time fields of mPlayStartime. Success enables the controls; failure rebuilds
		// playback.
		if(source != null) {
			for (final TVideoFile mVideoFile : mVideoFiles) {
				if (mVideoFile.getFileName().equals(fileName)) {
					playFile = mVideoFile;
					break;
				}
			}
			if (nVersion == 0) {
				result_vodfile_request = source.remoteFileRequest(fileName);
				if (nVersion == 0) {
					// 开始时间
					String[] result = mySplit(fileName, "-");
					// If the name lacks a second field or it does not parse, startCalendar stays
					// at the current time.
					startCalendar = Calendar.getInstance();
					if (result.length > 1) {
						DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						try {
							startCalendar.setTime(dateFormat.parse(result[1]));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					orientateTime = startCalendar == Calendar.getInstance() ? 0 : startCalendar.getTimeInMillis();
				}
				// Percentages outside 0–100 skip the seek, so playback starts at the file's
				// beginning.
				if (100 >= needseek && needseek >= 0) {
					if (source == null) {
						return;
					}
					source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_SeekTo, needseek, 0, 0);
				}
			} else if (nVersion == 1) {

				// 开始时间
				if (source == null) {
					return;
				}
				mCurrentPlayFile = fileName;
				// Splits mPlayStartime the same way as onValueChangeEnd and keeps the date part in
				// fields for getTimeInPlayer.
				Date date = new Date(mPlayStartime);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
				String sStartTime = sdf1.format(date);
				String[] arrStartTime = sStartTime.split(":");
				nStartYear = Integer.valueOf(arrStartTime[0]);
				nStartMonth = Integer.valueOf(arrStartTime[1]);
				nStartDay = Integer.valueOf(arrStartTime[2]);
				int nStartHour = Integer.valueOf(arrStartTime[3]);
				int nStartMinth = Integer.valueOf(arrStartTime[4]);
				int nStartSec = Integer.valueOf(arrStartTime[5]);
				Log.e(TAG, nStartYear + ":" + nStartMonth + ":" + nStartDay + "-" + nStartHour + ":" + nStartMinth + ":" + nStartSec);
				orientateTime = mPlayStartime;
				result_vodfile_request = source.remoteFileRequest2(nStartYear, nStartMonth, nStartDay, nStartHour, nStartMinth, nStartSec);
			}

			Log.d(TAG, "result_vodfile_request = " + result_vodfile_request + " " + fileName);
			mCurrentPlayFile = fileName;
			if (result_vodfile_request == 0) {
				v1.setEnabled(true);
				v3.setEnabled(true);
				v2.setEnabled(true);
				fourIconView.setSomeEnable();
				isPlayingCurFile = true;
			} else {
				// A non-zero result rebuilds the source, whose next authorization repeats the
				// request.
				reConnectPlay();
			}
		}
	}

	private void starTimer() {
		// Removes any pending FRESH_TIME before running one step, so only one refresh loop exists.
		handler.removeMessages(FRESH_TIME);
		getTimeInPlayer();
	}

	private void getTimeInPlayer() {
		// Runs once a second through FRESH_TIME, rescheduling itself even after an exception; the
		// loop ends only when FRESH_TIME messages are removed.
		try {
			if (vwin == null) {
				handler.sendEmptyMessageDelayed(FRESH_TIME, 1000);
				return;
			}
			if (vwin.isPlaying()) {
				if (isTouching) {
					handler.sendEmptyMessageDelayed(FRESH_TIME, 1000);
					return;
				}
				player = vwin.getPlayer();
				// nVersion 0: startCalendar plus whole elapsed seconds, e.g. a 10:00:00 start and
				// position 95400 ms gives 10:01:35.
				if (nVersion == 0) {
					long nLastPlayLocation = player.getCurrentPosition() > 0 ? player.getCurrentPosition() : 0;
					long nSec = (nLastPlayLocation / 1000);
					Calendar newCalendar = Calendar.getInstance();
					newCalendar.setTime(startCalendar.getTime());
					newCalendar.add(Calendar.SECOND, (int) nSec);
					nLastPlayLocation = newCalendar.getTimeInMillis();
					if (mScalePanel != null && !isDestroyed()) {
						mScalePanel.setCalendar(nLastPlayLocation);
					}
				} else {
					// nVersion 1 treats the player position as a time of day on the requested
					// date: 51330000 ms gives 14 h, 15 min, 30 s, so 14:15:30.
					long nLastPlayLocation = player.getCurrentPosition() > 0 ? player.getCurrentPosition() : 0;
					long nHour = (nLastPlayLocation / (60 * 60 * 1000));
					long nMinth = (nLastPlayLocation / (60 * 1000) % 60);
					long nSec = (nLastPlayLocation / 1000 % 60);

					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, nStartYear);
					calendar.set(Calendar.MONTH, nStartMonth - 1);
					calendar.set(Calendar.DATE, nStartDay);
					calendar.set(Calendar.HOUR_OF_DAY, (int) nHour);
					calendar.set(Calendar.MINUTE, (int) nMinth);
					calendar.set(Calendar.SECOND, (int) nSec);
					nLastPlayLocation = calendar.getTimeInMillis();
					if (mScalePanel != null && !isDestroyed()) {
						mScalePanel.setCalendar(nLastPlayLocation);
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		handler.sendEmptyMessageDelayed(FRESH_TIME, 1000);
	}

	private void TimertoRun() {
		// Every three seconds, after a three-second delay, posts the whole list to VODFILE if it
		// has items, so partial results show when the count is unknown or not reached; VODFILE
		// rebuilds mVideoFiles from the full list each time, so repeats replace earlier batches
		// rather than add to them.
		timer2.scheduleAtFixedRate(new TimerTask() { 
			@Override
			public void run() {
				if (list.size() > 0) {
					Message m = handler.obtainMessage(VODFILE, fileCount, 0, list);
					handler.sendMessage(m);
				}
			}
		}, 3000, 3000); // 每经过3000毫秒调用run方法
	}

	private void TouchCancel() {
		// Delivered three seconds after the last finger lifts from the timeline.
		isTouching=false;
	}

	private void playNextVideoFile()
	{
		// Moves the panel to the recording after its current one and rebuilds playback; at the
		// last recording, or with no current file, nothing happens.
		if(mVideoFiles == null || mVideoFiles.isEmpty())
			return;
		//播放下一个前，怎搜索到当前录像文件，且不是最后一个文件，开始播放下个文件
		TVideoFile current = mScalePanel.getCurrentFile();
		if(current != null){
			int index = mVideoFiles.indexOf(current);
			if (index >= 0 && index < mVideoFiles.size() - 1) {
				TVideoFile current1 = mVideoFiles.get(index+1);
				mScalePanel.setCurrentFile(current1);
				Log.e(TAG, " onRemoteFileEOF play next file = " + current1.getFileName() );
				sendPlayMsgToHandler(current1.getFileName());
			}
		}
	}

	@Override
	public void onPermision(int arg0) {

	}

	@Override
	public void onAuthorized(int result) {		
		// Playback source authorized: chooses the file to play and posts VOD_PLAY. If fileName
		// equals the last requested file, it advances to the next recording, wrapping from the
		// last to the first (with three files, index 2 goes to index 0).
		if(result == 1)
		{
			if (mScalePanel == null || mScalePanel.getCurrentFile() == null) {
				return;
			}
			if(mVideoFiles != null && mVideoFiles.size() >= 1)
			{
				//全天結束時，重新連接，怎取第一個錄像文件的開始時間
				String fileName=this.fileName;
				if(fileName.equalsIgnoreCase(mCurrentPlayFile)){
					int index = mVideoFiles.indexOf(mScalePanel.getCurrentFile());
					if(index == mVideoFiles.size() - 1){
						mScalePanel.setCurrentFile(mVideoFiles.get(0));
						fileName = mVideoFiles.get(0).getFileName();
						mPlayStartime = mVideoFiles.get(0).getStartTimeInMills();
					}
					else{
						mScalePanel.setCurrentFile(mVideoFiles.get(index+1));
						fileName = mVideoFiles.get(index+1).getFileName();
						mPlayStartime = mVideoFiles.get(index+1).getStartTimeInMills();
					}
				}
				Log.e(TAG,"isinit"+isinit);
				// First authorization after a search starts with no seek; under nVersion 1 it
				// starts at the first recording's start time.
				if (isinit) {
					needseek = 0;
					isinit = false;
					if (nVersion == 1) {
						mScalePanel.setCurrentFile(mVideoFiles.get(0));
						fileName = mVideoFiles.get(0).getFileName();
						mPlayStartime = mVideoFiles.get(0).getStartTimeInMills();
					}
				} else if (nVersion == 1) {
					// Later nVersion 1 authorizations play the panel's current file from the
					// panel's current time, or the first file when the current one is the last.
					int index = mVideoFiles.indexOf(mScalePanel.getCurrentFile());
					if (index == mVideoFiles.size() - 1) {
						mScalePanel.setCurrentFile(mVideoFiles.get(0));
						fileName = mVideoFiles.get(0).getFileName();
						mPlayStartime = mScalePanel.mCalendar.getTimeInMillis();
					} else {
						mScalePanel.setCurrentFile(mVideoFiles.get(index));
						fileName = mVideoFiles.get(index).getFileName();
						mPlayStartime =  mScalePanel.mCalendar.getTimeInMillis();
					}
				}
				Message msg = handler.obtainMessage(VOD_PLAY, fileName);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onConnected(int mode, String ip, int port) {	
		// Shows the connected text, then the second, argument-less message clears it one second
		// later.
		handler.sendMessage(handler.obtainMessage(FRESH_UPDATE_CONNECT, R.string.onConnected, 0));
		handler.sendEmptyMessageDelayed(FRESH_UPDATE_CONNECT,1000);
	}

	@Override
	public void onConnecting() {
		handler.sendMessage(handler.obtainMessage(FRESH_UPDATE_CONNECT, R.string.onConnecting, 0));
	}

	@Override
	public void onDataRate(int arg0) {
		Log.e(TAG,"onDataRate:"+arg0);
	}

	@Override
	public void onDisconnected(int errcode) {
		// -5400 and -2 get their own messages; any other code shows the no-network text.
		int resId=R.string.no_network;
		switch (errcode){
			case -5400:
				resId=R.string.no_network;
				break;
			case -2:
				resId=R.string.offine;
				break;
		}
		handler.sendMessage(handler.obtainMessage(FRESH_UPDATE_CONNECT, resId, 0));
		// Not yet playing a file: replays the panel's current file on the main thread; already
		// playing after a remote end-of-file: moves on to the next recording.
		if(!isPlayingCurFile){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mScalePanel.getCurrentFile() != null) {
						sendPlayMsgToHandler(mScalePanel.getCurrentFile().getFileName());
					}
				}
			});
		}else{
			if(hasRemoteEoF){
				playNextVideoFile();

			}
		}
	}

	@Override
	public void onModeChanged(int arg0, String arg1, int arg2) {
	}

	@Override
	public void onReConnecting() {		
		handler.sendMessage(handler.obtainMessage(FRESH_UPDATE_CONNECT, R.string.on_re_Connecting, 0));
	}

	@Override
	public void onIOCtrl(int cmd, byte[] buf) {
		// Only logs two command codes; other commands are ignored.
		if(cmd==1002){
			android.util.Log.e(TAG,"debug 1002");
		}else if (cmd==48||cmd==49){
			android.util.Log.e(TAG,"heart");
		}
	}

	@Override
	public void onIOCtrlByManu(byte[] data) {

	}

	@Override
	public void onRemoteFileEOF() {
		// Only the name-based protocol handles this: shows the end message, marks isEnd so
		// filechange may act, advances to the next recording and records that end-of-file was
		// seen.
		if(nVersion!=1) {
			System.out.println("onRemoteFileEOF");
			handler.sendMessage(handler.obtainMessage(FRESH_UPDATE_CONNECT, R.string.sd_file_end, 0));
			isEnd = true;
			playNextVideoFile();
			hasRemoteEoF = true;
		}
	}

	@Override
	public void onEndOfFileCtrl(int ctrl) {
		Log.e(TAG, "onEndOfFileCtrl");

		// Replays on the main thread, using fileName when set and otherwise the panel's current
		// file.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mVideoFiles == null || mVideoFiles.isEmpty()) {
					return;
				}
				isEnd = true;
				if (fileName != null) {
					sendPlayMsgToHandler(fileName);
				} else {
					sendPlayMsgToHandler(mScalePanel.getCurrentFile().getFileName());
				}
			}
		});
	}

	public void onLocalFileOpenResp(int arg0) {
		// Overload without a duration, not marked @Override: hides the local progress controls.
		tvProgress1.setVisibility(View.GONE);
		tvProgress2.setVisibility(View.GONE);
		seekbar.setVisibility(View.GONE);
	}

	@Override
	public void onLocalFileOpenResp(int status, int dur) {
		// Shows the controls, stores the duration and resets them to the start: a 180000 ms file
		// shows "0:00" and "-3:00".
		seekbar.setVisibility(View.VISIBLE);
		tvProgress1.setVisibility(View.VISIBLE);
		tvProgress2.setVisibility(View.VISIBLE);
		totaltime = dur;
		seekbar.setProgress(0);
		totalminandsec = getTimeString(dur);
		tvProgress1.setText("0:00");
		tvProgress2.setText("-" + totalminandsec);
	}

	@Override
	public void onLocalFilePlayingStamp(int curstamp) {
		// Progress as a percentage: stamp 45000 of 180000 gives 25, shown as "0:45" and "-2:15".
		int progress = (int) (((double)curstamp / totaltime) * 100);
		String timeString = getTimeString(curstamp);
		tvProgress1.setText(timeString);
		tvProgress2.setText("-" + getTimeString(totaltime - curstamp));
		seekbar.setProgress(progress);
	}

	private String getTimeString(int dur) {
		// Formats milliseconds as m:ss with minutes not wrapped into hours: 65000 gives "1:05",
		// 3725000 gives "62:05".
		long nMinth = (dur / (60 * 1000));
		long nSec = (dur / 1000 % 60);
		return nSec >= 10 ? (nMinth + ":" + nSec) : (nMinth + ":0" + nSec);
	}

	@Override
	public void onLocalFileEOF() {
		// End of a local file only fills the seek bar; playback is not restarted.
		seekbar.setProgress(100);
	}

	@Override
	public void onOpenVideoProcess(int arg0) {
	
	}

	@Override
	public void onVideoFrameRate(int arg0) {
	
	}

	@Override
	public void onAppVideoFrameRate(int arg0) {
	
	}

	@Override
	public void onRemoteFileResp(int arg0, int arg1, int arg2) {
		// A new remote file response clears the end-of-file flags used by onDisconnected.
		haveNext = false;
		hasRemoteEoF = false;
	}
	@Override
	public void onTalkingResp(int arg0){
	
	}

	
	@Override
	public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
		// Lets the window refit itself to the decoded video size.
		if (vwin != null)
			vwin.winSizeReset(width,height);
	}

	@Override
	protected void initListener() {
		// All five in-layout controls share onClick below.
		findViewById(R.id.ima_1).setOnClickListener(this);
		findViewById(R.id.ima_3).setOnClickListener(this);
		findViewById(R.id.ima_4).setOnClickListener(this);
		findViewById(R.id.ima_2).setOnClickListener(this);
		findViewById(R.id.play_pause).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {

		// Uses the window's current data source, so vwin must exist when any of these controls is
		// tapped.
		GlnkDataSource source = (GlnkDataSource)vwin.getDataSource();
		switch(v.getId())
		{
		// Snapshot, same storage rule as the overlay takephoto.
		case R.id.ima_1:
			bitmap_capture = vwin.getFrame();
			if(bitmap_capture != null){

				if(Constants.NoLogin){
					saveBitmaptoPng.save(getApplication(), bitmap_capture, devicegid, "log@localby.hy762458");
				}
				else{
					saveBitmaptoPng.save(getApplication(), bitmap_capture, devicegid, Constants.userName);
				}
			}
			break;
		// Same recording toggle as the overlay record action, kept in step with its icon.
		case R.id.ima_2:
			String filename;
			ImageView view2 = (ImageView) findViewById(R.id.ima_2);
			if(recording){
				view2.setImageResource(R.drawable.video_small_grey);
				fourIconView.setrecordImage(R.drawable.video_small_grey);
				Toast.makeText(getApplicationContext(),R.string.stop_record, Toast.LENGTH_SHORT).show();
				recording = false;
			}
			else {
				view2.setImageResource(R.drawable.video_small_grey_off);
				fourIconView.setrecordImage(R.drawable.video_small_grey_off);
				Toast.makeText(getApplicationContext(), R.string.start_record, Toast.LENGTH_SHORT).show();
				recording = true;
			}

			if(recording){
				if(recording)
				{
					filename = saveBitmaptoPng.getName(getApplicationContext(),devicegid,Constants.userName);
					if(filename != ""){
						Bitmap  bitmap_capture = vwin.getFrame();
						if(bitmap_capture != null){
							if(Constants.NoLogin){
								saveBitmaptoPng.save(bitmap_capture,filename,".ngp");
							}
							else{
								saveBitmaptoPng.save(bitmap_capture,filename,".ngp");
							}
						}

						source.startRecordVideo(3, filename + ".BareStream");
					}
				}
				else
				{
					if(source != null)
					{
						source.stopRecordVideo();
					}
				}
			}
			else
			{
				if(source != null)
				{
					source.stopRecordVideo();
				}
			}
			break;
		// Same listening toggle as the overlay listen action, kept in step with its icon.
		case R.id.ima_3:
			ImageView view3 = (ImageView) findViewById(R.id.ima_3);


			if(volume){
				view3.setImageResource(R.drawable.volume_small_grey_off);
				fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
				volume = false;
			}
			else {
				view3.setImageResource(R.drawable.volume_small_grey_on);
				fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
				volume = true;
			}

			if(source != null)
			{
				if(volume)
				{
					if (source.isTalking()) {
						System.out.println("tracking or talking");
					} else {
						AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						mOldMode = audioManager.getMode();
						if (Build.VERSION.SDK_INT >= 21) {

							audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						}

						else {
							audioManager.setMode(AudioManager.MODE_IN_CALL);
						}

						audioManager.setSpeakerphoneOn(true);
						int rs = source.startTracking();
						System.out.println("startTracking: " + rs);
					}
				}
				else
				{
					AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					audioManager.setMode(mOldMode);
					audioManager.setSpeakerphoneOn(false);
					source.stopTracking();
				}
			}
			break;

		case R.id.ima_4:
			// Ignored while the spinner is visible; otherwise portrait or sensor orientation
			// switches to landscape.
			if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
				return;
			}
			System.out.println("getRequestedOrientation():" + getRequestedOrientation());
			boolean switchOrientation = (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					| (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if (switchOrientation) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
			}
			break;
		case R.id.play_pause:
			// Pauses or resumes the window's player and tracks the state in isPause.
			if(source != null)
			{
				int result = -1;
				if(!isPause)
				{
					vwin.player.pause();
					isPause=true;
					Log.d(TAG,"pause result ="+result);
				}
				else
				{
					vwin.player.resume();
					isPause=false;
					Log.d(TAG,"resume result ="+result);
				}
			}
			break;

		}
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {


		// Hides the number picker two seconds after any scroll state change.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GlnkVodSearchActivity2.this.datepicker.setVisibility(View.GONE);
			}
		}, 1000 * 2);

		switch (scrollState) {
		case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:

			break;

		default:
			break;
		}
	}

	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if(value < 10){
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}

	@Override
	public void onValueChange(NumberPicker view, int oldVal, int newVal) {

	}



	/**
	 * Holds the activity only through a WeakReference so queued messages do not keep it alive; it
	 * is created during activity construction and so runs on the main thread.
	 */
	private static class MyHandler extends Handler {
		WeakReference<GlnkVodSearchActivity2> mActivity;

		public MyHandler(GlnkVodSearchActivity2 activity) {
			mActivity = new WeakReference<>(activity);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages arriving after the activity was collected are dropped.
			GlnkVodSearchActivity2 activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {

				case CONNECT:
					// Local mode starts playback; remote mode opens the search channel, whose
					// authorization then leads to SEARCH.
					if (activity.lordingLocal) {
						activity.playLocal();
					} else {
						activity.connectTo(activity.devicegid, activity.deviceaccount, activity.devicepswd);
					}
					break;
				case CLOSE:

					if (activity.vodChannel != null) {
						activity.vodChannel.stop();
						activity.vodChannel.release();
						activity.vodChannel = null;
					}
					break;
				case SEARCH:
					// Searches the selected day on the open search channel: restarts the flush
					// timer, resets per-search flags and starts a new list. Both range ends use
					// endTime, covering hours 0–23 under nVersion 0 and 00:00:00–23:59:59 under
					// nVersion 1.
					activity.isEnd = true;
					if (activity.vodChannel != null) {
						if (activity.timer2 == null) {
							activity.timer2 = new Timer();
						} else {
							activity.timer2.cancel();
							activity.timer2 = new Timer();
						}

						activity.isSetTime = false;
						activity.TimertoRun();
						activity.ifFristPlay = false;
						activity.list = new ArrayList<String>();
						if (activity.list.size() != 0) {
							activity.list.clear();
						}
						// From now on, search authorizations skip the version query.
						activity.isGetVersion = true;
						Date d1 = DateUtil.getDateFromString(activity.endTime, "yyyy-MM-dd");
						Date d2 = DateUtil.getDateFromString(activity.endTime, "yyyy-MM-dd");
						Calendar c1 = Calendar.getInstance();
						c1.setTime(d1);
						Calendar c2 = Calendar.getInstance();
						c2.setTime(d2);
						int channel = activity.selectChannel;
						Log.d(activity.TAG, "channel = " + channel + " result = " + ((1 << channel) & 0xff));
						int rs = 0;
						if (nVersion == 0) {
							// Channel mask is 0xff for all channels, otherwise one bit per
							// channel, e.g. channel 2 gives 4; months get +1 because Calendar
							// months are zero-based.
							rs = activity.vodChannel.searchRemoteFile((channel == -1) ? 0xff : (1 << channel), 255,
									c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1, c1.get(Calendar.DAY_OF_MONTH),
									0, c2.get(Calendar.YEAR), c2.get(Calendar.MONTH) + 1, c2.get(Calendar.DAY_OF_MONTH),
									23);
						} else if (nVersion == 1) {
							rs = activity.vodChannel.searchRemoteFile2((channel == -1) ? 0xff : (1 << channel), 255,
									c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1, c1.get(Calendar.DAY_OF_MONTH),
									0, 0, 0, c2.get(Calendar.YEAR), c2.get(Calendar.MONTH) + 1,
									c2.get(Calendar.DAY_OF_MONTH), 23,
									59, 59);

						}
						// A negative result shows a toast and the channel stays open.
						if (rs < 0) {
							Toast.makeText(activity, R.string.searching_fail,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					break;
				case VODFILE:

					System.out.println("-------------4 ====>" + System.currentTimeMillis());
					if (msg.obj != null) {
						// Locks the same list object the search callbacks lock while appending, so
						// items are not added during this copy.
						ArrayList<String> get_list = (ArrayList<String>) msg.obj;
						synchronized (get_list) {
							for (int i = 0; i < get_list.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("fileName", get_list.get(i));
								map.put("gid", activity.devicegid);
								activity.list0.add(map);
							}
						}
						System.out.println("-------------5 ====>" + System.currentTimeMillis());
						// Parses the collected lines into TVideoFile entries using "_" as the
						// separator; an empty result shows a format error and leaves the search
						// channel open.
						activity.mVideoFiles = TestSplit.getTimeVideo_File(activity.list0, "_");
						activity.list0.clear();
						if (activity.mVideoFiles.isEmpty()) {
							Toast.makeText(activity, "录像文件名格式错误", Toast.LENGTH_SHORT).show();
							return;
						}

						// Moving the panel to the first file happens only on the first
						// batch after each search. SEARCH and a new date reset isSetTime.
						Collections.sort(activity.mVideoFiles);
						if (!activity.isSetTime) {
							activity.isSetTime = true;
							System.out.println("-------------6 ====>" + System.currentTimeMillis());
							if (nVersion == 1) {
								activity.mScalePanel.setCalendar(activity.mVideoFiles.get(0).getStartTimeInMills());
							}
						}
						// Gives the timeline the full sorted list on every batch.
						activity.mScalePanel.setTimeData(activity.mVideoFiles);
						System.out.println("-------------7 ====>" + System.currentTimeMillis());

						if (activity.mVideoFiles.size() > 0) {
							timeListSize = activity.mVideoFiles.size();

							activity.haveDate = true;
						}
						// Results are in, so the search channel is released; playback uses the
						// separate source.
						if (activity.vodChannel != null) {
							activity.vodChannel.stop();
							activity.vodChannel.release();
							activity.vodChannel = null;
						}

						// Rotation is allowed only after results exist.
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					break;
				case LAYOUT_INIT:
					activity.initVideoWindowLayout();
					break;
				case VIDEO_PLAY:
					activity.play();
					break;
				case VOD_PLAY:
					// Hides the spinner before issuing the file request.
					activity.progressBar.setVisibility(View.GONE);
					activity.playRemoteFile((String) msg.obj);
					break;
				case VOD_COUNT_ZERO:
					Toast.makeText(activity, R.string.vodnull, Toast.LENGTH_SHORT).show();
					activity.progressBar.setVisibility(View.GONE);
					break;
				case NEXTVOD_TURE:
					// Resets the next-file flag and reconnects in the current mode.
					activity.haveNext = false;
					if (activity.lordingLocal) {
						activity.playLocal();
					} else {
						activity.connectTo(activity.devicegid, activity.deviceaccount, activity.devicepswd);
					}
					break;
				case FRESH_PROGRESS:
					if (activity.mScalePanel != null) {
						if (activity.vwin != null) {
							activity.mScalePanel.freshPlayingProgress(activity.vwin.isPlaying());
						} else {
							activity.mScalePanel.freshPlayingProgress(false);
						}
					}
					break;
				case FRESH_UPDATE_CONNECT:
					// arg1 carries a string resource id; 0 clears the status text.
					if(msg.arg1==0){
						activity.tv_connect_status.setText("");
					}else{
						activity.tv_connect_status.setText(msg.arg1);
					}
					break;
				case DIMISS_CTRL_ICON:
					// Auto-hide after the landscape delay set in changeLayout.
					activity.fourIconView.setVisibility(View.GONE);
					activity.mScalePanel.setVisibility(View.GONE);
					break;
				case TOUCH_CANCLE:
					activity.TouchCancel();
					break;
				case REPLAY:
					// Remote mode only: rebuilds playback; the file is chosen again when the
					// source authorizes.
					if (!activity.lordingLocal) {
						activity.sendPlayMsgToHandler("");
					}

					break;
				case REPLAYREAY:
					// Clears the ended state that lets filechange act.
					activity.isEnd = false;
					break;

				case FRESH_TIME:
					// One step of the once-a-second timeline refresh.
					activity.getTimeInPlayer();
					break;
				default:
					break;
			}
		}
	}
	/******************************************
	 * 添加自定义预览画面触屏实现
	 *
	 */
	private class WindowTouchListener extends ViewTouchListener
	{
		/**
		 * x1/y1 and x2/y2 are the down and up positions for tap detection; point1 is the swipe
		 * origin; isSendConnand limits each gesture to one swipe command.
		 */
		int x1, x2, y1, y2;
		private int [] point1 = {0, 0};
		boolean isSendConnand=false;

		/**
		 * Passes no window array to the base listener.
		 */
		public WindowTouchListener(VideoWindow[] vw)
		{
			super(vw);
		}

		@Override
		protected void onActionDown(View v, MotionEvent event) {
			super.onActionDown(v, event);
			// Down position for tap detection; the swipe origin is set only when the window is
			// neither draggable nor zoomed.
			x1 = (int) event.getX();
			y1 = (int) event.getY();
			VideoWindow win=(VideoWindow) v.getTag();
			if(!win.isDragable()&&!hasZoomIn()){
				point1[0] = (int)event.getX();
				point1[1] = (int)event.getY();
			}
		}

		@Override
		protected void onActionPointerDown(View v, MotionEvent event) {
			super.onActionPointerDown(v, event);
		}

		@Override
		protected void onActionMove(View v, MotionEvent event) {
			super.onActionMove(v, event);
			VideoWindow win=(VideoWindow) v.getTag();

			// A single-finger drag of 100 px or more on either axis fires one command for the
			// dominant direction: 11 for right, 12 for left, 9 for down, 10 for up; the origin
			// moves to the current point.
			if(!win.isDragable()&&!hasZoomIn()){
				if(event.getPointerCount()==1){
					if(!isSendConnand) {
						int x = (int) event.getX();
						int y = (int) event.getY();

						int xDistance = Math.abs(x - point1[0]);
						int yDistance = Math.abs(y - point1[1]);
						if (xDistance >= 100 || yDistance >= 100) {
							if (xDistance > yDistance) {
								if (x > point1[0]) {
									changeImage(win, 11);
								} else {
									changeImage(win, 12);
								}
							} else {
								if (y > point1[1]) {
									changeImage(win, 9);
								} else {
									changeImage(win, 10);
								}
							}
							point1[0] = x;
							point1[1] = y;
							isSendConnand=true;
						}
					}
				}
			}
		}

		@Override
		protected void onActionPointerUp(View v, MotionEvent event) {
			super.onActionPointerUp(v, event);

		}

		@Override
		protected void onActionUp(View v, MotionEvent event) {
			// Ends any swipe command with stopPTZ, then treats movement under 10 px on both axes
			// as a tap that toggles the controls in landscape.
			super.onActionUp(v, event);
			x2 = (int) event.getX();
			y2 = (int) event.getY();
			if(isSendConnand) {
				VideoWindow win=(VideoWindow) v.getTag();
				win.stopPTZ();
				isSendConnand=false;
			}
			if (Math.abs(x2 - x1) < 10 && Math.abs(y2 - y1) < 10) {
				if (GlnkVodSearchActivity2.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					toggleIconOnSingleClick();
				}
			}
		}

		private void changeImage(VideoWindow win,int cmd)
		{
		}
	}
	private void showSelectOptionDialog(){
		// Builds the search dialog: a spinner with one entry per channel and a date label; picking
		// a date only resets results and closes the search channel, and Search starts a new
		// search.
		final AlertDialog dialog = new AlertDialog.Builder(GlnkVodSearchActivity2.this).setTitle(R.string.title_search).create();
		final View view = LayoutInflater.from(GlnkVodSearchActivity2.this).inflate(R.layout.layout_select_option_dialog, null);
		final TextView text=(TextView) view.findViewById(R.id.txt_select_date);
		Spinner spnChannel=(Spinner)view.findViewById(R.id.spn_channel);
		Button btnSearch=(Button)view.findViewById(R.id.btn_sch);
		text.setText(endTime);
		int count=getDeviceChannelCount(devicegid);
		String[] channels=new String[count];
		// Labels are one-based: with 4 channels the entries are items 1 to 4, while selectChannel
		// keeps the zero-based position.
		for(int i=0;i<count;i++){
			channels[i]=getString(R.string.label_channel_item,i+1);
		}
		ArrayAdapter<String> adapterChannel = new ArrayAdapter<String>(this, R.layout.layout_channel_item, channels);
		spnChannel.setAdapter(adapterChannel);
		// The chosen channel is kept in selectChannel and used by the next SEARCH; it is not reset
		// when the dialog closes.
		spnChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectChannel = position;
				Log.d(TAG, "select position " + selectChannel);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectChannel = -1;
			}
		});
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						// Sets endTime at midnight of the picked day and clears old results;
						// time.setText is wrapped because the label can be missing.
						Calendar ca = Calendar.getInstance();
						//年
						int mYear = year;
						//月
						int mMonth = monthOfYear;
						//日
						int mDay = dayOfMonth;
						ca.set(mYear, mMonth, mDay, 0, 0, 0);
						endTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(ca.getTime());
						try {
							time.setText(endTime);
						} catch (Exception e) {
							Log.v(TAG, "timeisnull");
						}
						Log.v("test", "endTime:------------->" + endTime);
						list0.clear();
						if (mVideoFiles != null) mVideoFiles.clear();
						handler.sendEmptyMessage(CLOSE);
				   }

				}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Shows the chosen channel with the date on the main label, stops current
				// playback, then reconnects after 200 ms to search with the new settings.
				if(selectChannel!=-1){
				 time.setText(getString(R.string.label_channel_item, selectChannel + 1) + " " + endTime);
				}else {
				 time.setText(endTime);
				}
				stop();
				Message m = handler.obtainMessage(CONNECT);
				handler.sendMessageDelayed(m,200);
				isSend=true;
				dialog.dismiss();
			}
		});
		dialog.setView(view);
       dialog.show();
	}
	private int getDeviceChannelCount(String gid) {
		// Looks the device up by the devicegid field rather than the gid argument; with no record
		// or a blank value the count is 1, and a non-numeric value throws NumberFormatException.
		int  count=1;
		DeviceInfo deviceInfo=Constants.queryDevice(true, devicegid);
		if(deviceInfo!=null){
			String channelTotal=deviceInfo.getChanums();
			if(channelTotal.trim().length()>0){
				count=Integer.valueOf(channelTotal);
			}
		}
		return count;
	}

	/**
	 * True while the date picker from the main label is open.
	 */
	private boolean isShowDateDialog;
	/**
	 * Listener for the search channel only: turns search callbacks into handler messages and
	 * builds result lines in list.
	 */
	class MyGlnkVodSearchDataSource extends DataSourceListener2 {

		@Override
		public void onPermision(int arg0) {

		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			// Posts SHOW_TEXT, which handleMessage has no case for.
			String s = "onConnected:  mode: " + mode + ", ip: " + ip + ", port: " + port;
			Message m = handler.obtainMessage(SHOW_TEXT, 0, 0, s);
			handler.sendMessage(m);
		}

		@Override
		public void onAuthorized(int result) {
			// First authorization asks for the playback version and searches three seconds later;
			// later ones search after 10 ms. A failed authorization closes the channel.
			if (result == 1) {

				if(isGetVersion) {

					handler.sendEmptyMessageDelayed(SEARCH, 10);
				}
				else {
					vodChannel.getPlayBackVersion();
					handler.sendEmptyMessageDelayed(SEARCH, 3000);
				}
			} else {
				handler.sendEmptyMessage(CLOSE);
			}
		}

		@Override
		public void onDisconnected(int arg0) {
			// Hides the spinner, and if some but not all results arrived, posts what there is to
			// VODFILE.
			GlnkVodSearchActivity2.this.progressBar.setVisibility(View.GONE);
			String s = "\nonDisconnected: " + arg0;
			Message m = handler.obtainMessage(SHOW_TEXT, 0, 0, s);
			handler.sendMessage(m);
			if(fileCount!=list.size()&&list.size()!=0){
				Log.d(TAG,"file size = " + list.size());
				Message m2 = handler.obtainMessage(VODFILE, list.size(), 0, list);
				handler.sendMessage(m2);
			}
			
		}

		public void onRecvDevRecVersion(int i, int i1) {
		}

		@Override
		public void onIOCtrlByManu(byte[] data){
			
		}

		@Override
		public void onRemoteFileSearchItem(String filename, int recordType,
				int startYear, int startMonth, int startDay, int startHour,
				int startMinute, int startSecond, int startMs, int endYear,
				int endMonth, int endDay, int endHour, int endMinute,
				int endSecond, int endMs) {
			// Builds "name,type,Y-M-D h:m:s,Y-M-D h:m:s" without zero padding, dropping the
			// millisecond fields; once fileCount items are in, the timer stops and the batch is
			// posted.
			String fitem = String.format(Locale.getDefault(), "%s,%d,%d-%d-%d %d:%d:%d,%d-%d-%d %d:%d:%d",
					filename, recordType, startYear, startMonth, startDay, startHour, startMinute, startSecond,
					endYear, endMonth, endDay, endHour, endMinute, endSecond);

			synchronized (list) {
				list.add(fitem);
			}
			if (fileCount != -1) {
				if (list.size() == fileCount) {
					timer2.cancel();
					Log.v("handler","i am in the onRemoteFileSearchItem handler----------------->");
					Message m = handler.obtainMessage(VODFILE, fileCount, 0, list);
					handler.sendMessage(m);
				}
			}
		}

		@Override
		protected void onRemoteFileSearchItem2(int recordType, int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond, int endMs) {
			super.onRemoteFileSearchItem2(recordType, startYear, startMonth, startDay, startHour, startMinute, startSecond, startMs, endYear, endMonth, endDay, endHour, endMinute, endSecond, endMs);
			// The device supplies no name here, so the running Count becomes the name;
			// onRemoteFileSearchResp2 resets Count to 0, so the first item is named "1".
			Count++;
			System.out.println("-------------3 ====>"+System.currentTimeMillis());
			String fitem = String.format(Locale.getDefault(), "%s,%d,%d-%d-%d %d:%d:%d,%d-%d-%d %d:%d:%d",
					Count+"", recordType, startYear, startMonth, startDay, startHour, startMinute, startSecond,
					endYear, endMonth, endDay, endHour, endMinute, endSecond);
			Thread t=Thread.currentThread();
			String name = t.getName();
			Log.d(TAG, "list.size()=========" + list.size() + "fileCount=======" + fileCount + "ThreadName======" + name);
			synchronized (list) {
				list.add(fitem);
			}
			if (fileCount != -1) {
				if (list.size() == fileCount) {
					timer2.cancel();
					Count = 0;
					Log.v("handler","i am in the onRemoteFileSearchItem2 handler----------------->");
					Message m = handler.obtainMessage(VODFILE, fileCount, 0, list);
					handler.sendMessage(m);
				}
			}
		}

		@Override
		public void onRemoteFileSearchResp(int arg0, int arg1) {
			System.out.println("onRemoteFileSearchResp: " + arg0 + ", count: " + arg1);
			// Stores the expected total; zero shows the no-recordings toast and hides the spinner.
			fileCount = arg1;
			if (arg1 == 0) {
				handler.sendEmptyMessage(VOD_COUNT_ZERO);
			}
		}

		@Override
		public void onRemoteFileSearchResp2(int arg0, int arg1) {
			Thread t=Thread.currentThread();
			String name = t.getName();
			Log.d(TAG, "onRemoteFileSearchResp2: " + arg0 + ", count: " + arg1 + "ThreadName=========="+name);
			Count = 0;
			// Same as the name-based response, and also restarts the numbering used for names in
			// onRemoteFileSearchItem2.
			fileCount = arg1;
			if (arg1 == 0) {
				handler.sendEmptyMessage(VOD_COUNT_ZERO);
			}
		}

		@Override
		protected void onDevRecVersion(int nVersion, int nReverse) {
			// The parameter shadows the static field, so the class name is needed to store it.
			// Version 1 replaces the pending three-second SEARCH with one 100 ms from now; other
			// versions keep the original delay.
			super.onDevRecVersion(nVersion, nReverse);
			android.util.Log.e("", nVersion+"   ++++++++++++++++++");
			GlnkVodSearchActivity2.nVersion = nVersion;
			if (nVersion == 1) {
				VersionManager.getInstance().setVersionType(1);
				handler.removeMessages(SEARCH);
				handler.sendEmptyMessageDelayed(SEARCH, 100);
			}
			else  {
				VersionManager.getInstance().setVersionType(0);
			}
		}
	};


}
