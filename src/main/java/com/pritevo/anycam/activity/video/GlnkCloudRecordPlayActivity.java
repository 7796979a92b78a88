/*
 * Plays cloud-stored recordings of one device, day by day. The activity takes the device id from
 * the intent and the company id from Constants.listServer, then posts SEARCH to MyHandler, which
 * asks GlnkAliOSSMgr for that day's file list. MyAliOSSMgrCb collects the names and posts VODFILE
 * once the announced count is reached; the handler turns them into sorted TVideoFile entries on
 * the ScalePanel timeline and shows the play icon. Tapping the icon, or releasing the timeline
 * over a file, posts VOD_PLAY, and play(String) opens a fresh VideoWindow and AliOSSDataSource
 * seeked to that file's start. A Timer then moves the timeline to the player position, and onEnds
 * moves on to the next file; the touch, seek and search flags below are shared by all of these
 * paths.
 */
package com.pritevo.anycam.activity.video;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.NumberPicker.OnScrollListener;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.WebPayActivity;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.FourIconHandler;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.FourIconView;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.ScalePanel;
import com.pritevo.anycam.views.timeline.TVideoFile;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;
import glnk.cloud.AliOSSMgrCb;
import glnk.cloud.GlnkAliOSSMgr;
import glnk.media.AliOSSDataSource;
import glnk.media.AliOSSDataSource.AliOSSDataSourceListener;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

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
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most GlnkDataSourceListener callbacks are left empty here. onEnds from AliOSSDataSourceListener
 * drives playing the next file, and the NumberPicker interfaces serve the date picker view.
 */
public class GlnkCloudRecordPlayActivity extends BaseActivity implements VideoRenderer.OnVideoSizeChangedListener,
		GlnkDataSourceListener,OnClickListener,OnValueChangeListener,Formatter,OnScrollListener,AliOSSDataSourceListener{
	
	/**
	 * The current video window. play(String) replaces it, while stop() and choosing a new date set
	 * it to null, so every use checks it first.
	 */
	private VideoWindow vwin = null;
	private GlnkPlayer player;
	private LinearLayout lin = null;
	
	private RelativeLayout layout = null;
	/**
	 * Reused by initVideoWindowLayout to carry the video area bounds in pixels to the window.
	 */
	private Rect rect = new Rect();
	private int screenWidth, screenHeight;//屏幕尺寸
	/**
	 * Collects one fileName/gid map for each name delivered by VODFILE and is handed whole to
	 * TestSplit to build mVideoFiles. It is cleared only in onCreate and when a new date is
	 * picked.
	 */
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList();
	/**
	 * Set to the number of parsed files after each search result arrives.
	 */
	static int timeListSize = 0;
	boolean haveDate = false;
	
	ImageView v1,v2,v3,ima_fullscreen;

	Bitmap bitmap_capture = null;
	/**
	 * Audio toggle shared by the overlay icon and the portrait button; true means startTracking
	 * has been called on the current data source.
	 */
	boolean volume = false;
	boolean recording = false;
	String devicegid,deviceaccount,devicepswd;
	//脱机录像时间列表
	ArrayList<TVideoFile> mVideoFiles;
	TextView time;
	NumberPicker datepicker;
	View cloud_combo_info;
	
	ScalePanel mScalePanel;
	TitleBarView titlebar;
	FourIconView fourIconView;
	/**
	 * Progress timer made by starTimer. Every new playback or date cancels it first, so at most
	 * one runs at a time.
	 */
	private Timer timer;
	/**
	 * Filled from the matching server entry and passed to both requestFileList and setMetaData.
	 */
	private String mCompany_ID = "";
	private MyHandler handler = new MyHandler(this);
	private final String TAG =  "GlnkCloudRecordPlayActivity";
	/**
	 * Set once a drag on the timeline has issued a seek; it blocks further seeks until TouchCancel
	 * clears it 3 s after the finger lifts.
	 */
	private boolean isSeeking;
	/**
	 * Seek attempts since the last ACTION_DOWN; only the first one (count 1) actually seeks.
	 */
	private int count;
	/**
	 * True from ACTION_DOWN until TOUCH_CANCLE fires 3 s after ACTION_UP. While it is set, the
	 * timer leaves the timeline alone and onEnds does not advance to the next file.
	 */
	private boolean isTouching;
	/**
	 * Set by playNextVideoFile and cleared again inside play(String).
	 */
	private boolean isNextFile;


	/**
	 * The chosen day in yyyyMMdd form, passed to setPlayDate on every data source.
	 */
	private String thedata;
	private GlnkAliOSSMgr mAliOSSSearchFile;
	private AliOSSDataSource mAliOSSDataSource;
	/**
	 * While true, the timer holds the timeline at lastseachtime instead of following playback.
	 * VODFILE sets it, and the first rendered frame of play(String) clears it.
	 */
	private boolean isSeach =true;
	/**
	 * True once playback was requested for the current day. With a playing window, a timeline
	 * release then seeks inside the stream instead of opening a file.
	 */
	private boolean isdateinit;
	String dname;
	private boolean isinit;
	/**
	 * The shown date as yyyy-MM-dd. SEARCH strips the dashes in place, so after a search it holds
	 * yyyyMMdd until a date is picked again.
	 */
	String endTime;
	private boolean noConintue;
	private boolean isrePlay;
	private int Seachtimes;
	/**
	 * Start time of the first file of the latest search; the timer pins the timeline here while
	 * isSeach is true.
	 */
	private long lastseachtime;
	/**
	 * Year, month and day of the playing file's start, set by play(String). The timer joins them
	 * with the player position to place the timeline; they must be set before the timer reads
	 * them.
	 */
	private Integer nStartYear;
	private Integer nStartMonth;
	private Integer nStartDay;
	private View ivplay;
	/**
	 * 1 in landscape and 2 in portrait, set by changeLayout. It selects the fullscreen flags and
	 * video height in initVideoWindowLayout and the back-key behavior.
	 */
	int h = 1;
	private int triggertype;//入口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		Log.v(TAG, "oncreat");
		// A window feature must be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep the screen on
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		setContentView(R.layout.layout_history_cloud);//设置主界面
		
		// Runs before any Glnk object in this activity (GlnkClient, VideoWindow, the data source)
		// is created below.
		SDKinitUtil.initGlnkSDK();

		isTitleNoEnable = true;
		
		ivplay = findViewById(R.id.iv_play);
		ivplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playfristfile();
			}
		});
		
		fourIconView = (FourIconView)findViewById(R.id.four_icon);
		fourIconView.setSomeUnEnable();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		thedata =  format.format(new Date(System.currentTimeMillis()));
		// Landscape overlay versions of the portrait buttons handled in onClick. Each action first
		// cancels the pending auto-hide, so the icons do not vanish while in use.
		fourIconView.setFourIconClickListener(new FourIconHandler(){

			@Override
			public void takephoto() {
				handler.removeMessages(handler.DIMISS_CTRL_ICON);//取消计时关闭四个按钮的消息
				if(vwin!=null){//save bitmap
					bitmap_capture = vwin.getFrame();
				}
				if(bitmap_capture!=null){
					saveBitmaptoPng.save(getApplicationContext(),bitmap_capture,dname,Constants.userName);
					if ( bitmap_capture != null && !bitmap_capture.isRecycled() )
					{
						bitmap_capture.recycle();
					}
					bitmap_capture = null; //防止内存泄露

				}else{
					Toast.makeText(getApplicationContext(), R.string.screenshot_fail,Toast.LENGTH_SHORT).show();
				}
			}


			@Override
			public void record() {
				handler.removeMessages(handler.DIMISS_CTRL_ICON);//取消计时关闭四个按钮的消息
				// The flag is toggled first; the block below then starts or stops recording
				// according to the new value.
				if(recording){
					fourIconView.setrecordImage(R.drawable.video_small_grey);
					((ImageView)findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey);

					Toast.makeText(getApplicationContext(), R.string.stop_record,Toast.LENGTH_SHORT).show();		    		        
					recording = false;					
				}else{				    	    
					fourIconView.setrecordImage(R.drawable.video_small_grey_off);
					((ImageView)findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey_off);

					Toast.makeText(getApplicationContext(), R.string.start_record,Toast.LENGTH_SHORT).show();
					recording = true;
				}

				if(recording){
					//开始录制视频
					//dname 会有多种可能的值
					String filename = saveBitmaptoPng.getName(getApplicationContext(),dname,Constants.userName);
					Bitmap bmp = vwin.getFrame();
					if(bmp!= null){
						if(Constants.NoLogin)
						{
							saveBitmaptoPng.save(bmp,filename,".ngp");
						}else
						{
							saveBitmaptoPng.save(bmp,filename,".ngp");
						}
						if ( bmp != null && !bmp.isRecycled() )
						{
							bmp.recycle();
						}
					}

					if(filename != "")
					{
						mAliOSSDataSource.startRecordVideo(3, filename+".BareStream");
					}
				}else{
					//stop record
					mAliOSSDataSource.stopRecordVideo();
				}

			}

			@Override
			public void listen() {
				handler.removeMessages(handler.DIMISS_CTRL_ICON);//取消计时关闭四个按钮的消息
				if(volume){
					fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
					((ImageView)findViewById(R.id.ima_3)).setImageResource(R.drawable.volume_small_grey_off);

					volume = false;
				}else{
					fourIconView.setlistenImage(R.drawable.volume_small_grey_on_preesed);
					((ImageView)findViewById(R.id.ima_3)).setImageResource(R.drawable.volume_small_grey_on_preesed);

					volume = true;
				}

				if(volume)
				{
					int rs = mAliOSSDataSource.startTracking();
					System.out.println("startTracking: "+rs);
				}
				else mAliOSSDataSource.stopTracking();
			}

			@Override
			public void fullscreen() {
				// Restarts the 5 s countdown. When SHOW_SENOR fires, orientation goes back to
				// sensor control so the device can rotate freely again.
				handler.removeMessages(handler.SHOW_SENOR);// 取消恢复传感器方向的消息
				// 横屏时切换回竖屏
				if(getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE | getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_SENSOR){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换竖屏
				}
				handler.sendEmptyMessageDelayed(handler.SHOW_SENOR, 5000);


			}
		});

		titlebar = ((TitleBarView)findViewById(R.id.titlebar));
		titlebar.setTitle(R.string.label_cloud_record);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				// Stops the timer, window, search and source before finishing, so no playback
				// outlives the screen.
				stop();
				finish();
			}
		});

		// Must run after titlebar and fourIconView are assigned, because changeLayout uses both
		// along with the mScalePanel set up here.
		initTimeScaleTable();

		changeLayout(this.getResources().getConfiguration());
		lin = (LinearLayout) findViewById(R.id.linall);
		layout = (RelativeLayout)lin.findViewById(R.id.video_window1);//找到加载vwin的布局。

		// The first window; play(String) later swaps in a new one for each file.
		vwin = new VideoWindow(this, 0, layout, 2);//初始化该控件。
		vwin.setOnVideoSizeChangedListener(this);
		
		
		Intent extra = getIntent();//接受上一个页面传来的参数
		devicegid = extra.getStringExtra("gid");//设备的id号
		deviceaccount = extra.getStringExtra("user");//设备的账户名
		devicepswd = extra.getStringExtra("pswd");//设备的密码
		noConintue = extra.getBooleanExtra("noConintue", false);
		triggertype = extra.getIntExtra("triggertype", 0);
		GlnkClient.getInstance().addVasId(triggertype);

		// With no server list only dname is set. Everything that follows, including the date
		// picker, listeners and the first search, sits in the else branch and is skipped.
		if(Constants.listServer==null)
		{
			dname="";
		}
		else {
		for(int i =0 ;i<Constants.listServer.size();i++){
			// A matching device supplies the name and company id. A null id finishes and returns at
			// once; for a blank id the loop and the rest of the setup continue.
			if(devicegid.equals(Constants.listServer.get(i).getDevno()))
			{
				dname = Constants.listServer.get(i).getDevname();
				mCompany_ID = Constants.listServer.get(i).getComid();

				if(mCompany_ID == null){
					finish();
					return;
				}
				if(mCompany_ID.trim().length() < 1){
					finish();
				}


			}
		}

		// The default day is today, shown as yyyy-MM-dd.
		Date d = new Date();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String dateNowStr = sdf.format(d);
		//显示日期
		datepicker = (NumberPicker)findViewById(R.id.datepicker);//显示日期
		isdateinit = false;
		
		endTime = dateNowStr.toString();
		time = (TextView) findViewById(R.id.textviewtime);
		time.setText(endTime);
		
		
		// Picking a date resets the screen: it stops the timer, audio, timeline progress and
		// window, clears all file lists and searches the new day.
		time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {
			        @Override
			        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						if(timer!=null){
							timer.cancel();
							timer = null;
						}
						Seachtimes = 0;
				    	// Hour, minute and second are zeroed; milliseconds keep their current
				    	// value, and only the date is formatted from it.
				    	Calendar ca =Calendar.getInstance();
				    	ca.set(year,monthOfYear, dayOfMonth, 0, 0,0);
				    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				    	thedata =  format.format(new Date(ca.getTimeInMillis()));
				    	endTime=new SimpleDateFormat( "yyyy-MM-dd",Locale.getDefault()).format(ca.getTime());
				    	try{
				    		time.setText(endTime);
				    	}
				    	catch(Exception ex)
				    	{
				    		Log.v(TAG,"timeisnull");
				    	}
				    	ImageView view3 = (ImageView) findViewById(R.id.ima_3);
				    	if(volume){
							view3.setImageResource(R.drawable.volume_small_grey_off);
							fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
							volume = false;
						}
						mScalePanel.freshPlayingProgress(false);
						Log.v("test", "endTime:------------->"+endTime);
						list0.clear();
						if(mVideoFiles !=null){
							mVideoFiles.clear();
						}
						list.clear();
						// The timeline is set to midnight of the day before the chosen one,
						// matching the offset used in initTimeScaleTable at startup.
						ca.set(year,monthOfYear, dayOfMonth-1, 0, 0,0);
						if(mScalePanel!= null)
						{
							  mScalePanel.setCalendar(ca);
						}
						isdateinit = false;
						setViewUnenable(false);
						handler.sendEmptyMessage(3);
						// A playing window is stopped and released. The field is cleared in every
						// case, so play(String) builds a new window for the new day.
						if(vwin!=null){
							if(vwin.isPlaying()){
								vwin.stop();
								vwin.release();
								if(mScalePanel!=null){
									mScalePanel.freshPlayingProgress(false);
								}
							}
							vwin = null;
						}
						
										Message m =	handler.obtainMessage(handler.SEARCH); // 搜索事件
							
							// The play icon stays hidden until VODFILE shows it for the new list.
							ivplay.setVisibility(View.GONE);	
										handler.sendMessage(m);
			        }
			    }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

			    datePickerDialog.show();
			}
		});
		
		// VIDEO_PLAY calls play(0), which returns at once while mVideoFiles is still null, as it
		// always is at this point.
		handler.sendEmptyMessage(handler.LAYOUT_INIT);//initvideoWindowLayout()
		handler.sendEmptyMessageDelayed(handler.VIDEO_PLAY, 0);
		list0.clear();

		Toast.makeText(getApplicationContext(), R.string.searching_file,Toast.LENGTH_SHORT).show();
		//设置控件不可用
		v1 = (ImageView) findViewById(R.id.ima_1);
		v3 = (ImageView) findViewById(R.id.ima_3);
		ima_fullscreen = (ImageView)findViewById(R.id.ima_fullscreen);
		v2 = (ImageView) findViewById(R.id.ima_2);
		v1.setEnabled(false);
		v3.setEnabled(false);
		ima_fullscreen.setEnabled(false);
		v2.setEnabled(false);
		
		

		initListener();
		//初始化云存套餐信息等
		initCloudComboInfo();

		// The first search, for today, is queued after all views and listeners are ready.
		Message m = handler.obtainMessage(handler.SEARCH);
		handler.sendMessage(m);
		}
	}
	
	/**
	 * true enables the four portrait buttons and the overlay icons, false disables them. Picking a
	 * date calls it with false, and VOD_PLAY re-enables the controls.
	 */
	private void setViewUnenable(boolean b){
		v1.setEnabled(b);
		v3.setEnabled(b);
		ima_fullscreen.setEnabled(b);
		v2.setEnabled(b);
		if(b){
			fourIconView.setSomeEnable();
		}
		else fourIconView.setSomeUnEnable();
	}
	/**
	 * Plays entry 0 of the sorted list. If playback for this day is already running it does
	 * nothing; otherwise it marks the day started and, after 500 ms, cancels the timer and posts
	 * VOD_PLAY.
	 */
	private void playfristfile() {
		if(mVideoFiles != null){
			final TVideoFile mVideoFile = mVideoFiles.get(0);
			if((isdateinit && vwin!=null&&vwin.isPlaying())|| null == mVideoFile){//播放中禁止播放
				return;
			}
			isdateinit = true;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					isrePlay =true;
					//如果Timer正在运行，需要先停止它
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					sendPlayMsgToHandler(mVideoFile.getFileName());	
				}
			}, 500);
		}
	}
/**
 * 显示云存选择对话框
 */
	private void showSelectOptionDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_search).create();
		View view = LayoutInflater.from(this).inflate(R.layout.layout_select_option_dialog, null);
		final TextView text = (TextView) view.findViewById(R.id.txt_select_date);
		final Spinner spnChannel = (Spinner) view.findViewById(R.id.spn_channel);
		Button btnSearch = (Button) view.findViewById(R.id.btn_sch);
		spnChannel.setVisibility(View.GONE);
		text.setText(endTime);
		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Only thedata, endTime and the two labels change here; the search itself runs
			    // when the dialog's Search button is pressed.
			    DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {
			        @Override
			        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			        	Calendar ca =Calendar.getInstance();
				    	ca.set(year,monthOfYear, dayOfMonth, 0, 0,0);
				    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				    	thedata = format.format(new Date(ca.getTimeInMillis()));
				    	endTime=new SimpleDateFormat( "yyyy-MM-dd",Locale.getDefault()).format(ca.getTime());
			        	time.setText(endTime);
			        	text.setText(endTime);
			        }
			    }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

			    datePickerDialog.show();
			}
		});
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message m =	handler.obtainMessage(handler.SEARCH); // 搜索事件
				handler.sendMessage(m);
				dialog.dismiss();
			}
		});
		dialog.setView(view);
		dialog.show();
		
	}

	/**
	 * 初始化时间刻度表
	 */
	private void initTimeScaleTable() {
		mScalePanel = (ScalePanel) findViewById(R.id.scalepanel);
		// Returning false leaves the event unconsumed, so ScalePanel still handles the drag
		// itself; this listener only tracks the finger.
		mScalePanel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeMessages(handler.TOUCH_CANCLE);
					isSeeking = false;
					count =0;
					isTouching = true;
					break;
				case MotionEvent.ACTION_UP:
					handler.removeMessages(handler.TOUCH_CANCLE);
					handler.sendEmptyMessageDelayed(handler.TOUCH_CANCLE, 3000);//在三秒后将isTouching设置标记为false
					break;

				default:
					break;
				}
				return false;
			}
		});
		mScalePanel.setValueChangeListener(new ScalePanel.OnPannelValueChangeListener() {
			public TVideoFile mVideoFile;
			@Override
			public void onValueChangeEnd(Calendar mCalendar) {

				long timeInMillis = mCalendar.getTimeInMillis();
				boolean isInTiem = false;
				mVideoFile = null;
				if(mVideoFiles !=null){//内存已经存在录像文件
				for (TVideoFile VideoFile : mVideoFiles) {
					if(VideoFile.getStartTimeInMills() <= timeInMillis && timeInMillis <= VideoFile.getEndTimeTnMills()){
						isInTiem = true;
						mVideoFile = VideoFile;
						break;
					} else if (timeInMillis < VideoFile.getStartTimeInMills()) {
						mVideoFile = VideoFile;
						isInTiem = true;
						break;
					}
				}
				if(isInTiem){//显示所有在时间段内的

					// If the day is already playing, seek within the running source; otherwise
					// open the chosen file.
					if((isdateinit  && vwin!=null && vwin.isPlaying()) || null == mVideoFile){
						
						Log.e("GlnkCloudRecordPlayActivity", "seekto_isTouching:"+isTouching+"isSeeking:"+isSeeking);
						// Seeking is skipped when the current file's record type is "04", when no
						// finger is down (such as value changes caused by the timer), when this
						// touch has already sought, or when there is no source.
						if((mScalePanel.getCurrentFile()!=null && mScalePanel.getCurrentFile().getRecordType()!=null && mScalePanel.getCurrentFile().getRecordType().equals("04"))||(!isTouching || isSeeking || mAliOSSDataSource == null)){
							return;
						}
						count ++;
						Log.e("AliCloudFileSource", "count"+count);
						if(count <= 1){
							isSeeking = true;
							// seekTo takes the hour, minute and second of the day from the
							// released position.
							final int HOUR = mCalendar.get(Calendar.HOUR_OF_DAY);
							final int MINUTE = mCalendar.get(Calendar.MINUTE);
							final int SECOND = mCalendar.get(Calendar.SECOND);
							
							
							
							// With audio on, tracking stops, the seek runs at 500 ms and tracking
							// restarts at 1000 ms, so the seek happens while audio is off.
							if(volume){
								if(mAliOSSDataSource != null){
									mAliOSSDataSource.stopTracking();
									handler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if(mAliOSSDataSource != null){
												mAliOSSDataSource.seekTo(HOUR, MINUTE, SECOND);
											}
										}
									}, 500);
									
									handler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if(mAliOSSDataSource != null){
												mAliOSSDataSource.startTracking();
											}
										}
									}, 1000);
									
								}
							
							}else{
								Log.e(TAG, "seekto_Hour:"+HOUR+"MINUTE:"+MINUTE+"SECOND:"+SECOND);
								mAliOSSDataSource.seekTo(HOUR, MINUTE, SECOND);
							}
							
						}
					}else{
						
								// No playback runs yet: mark the day started and open the chosen
								// file after 500 ms.
								isdateinit = true;
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										isrePlay =true;
										//如果Timer正在运行，需要先停止
										if(timer!=null){
											timer.cancel();
											timer = null;
										}
										if(mVideoFile!=null){
											sendPlayMsgToHandler(mVideoFile.getFileName());
										}
									}
								}, 500);
							
						
					}
				}
				
				}
			}

			@Override
			public void onValueChange(float value) {
			}

			@Override
			public void onValueChangeAndGetFileName(String filePath) {
			}
		});
		// The start view is midnight of the day before today. Calendar is lenient here, so on the
		// first of a month, day 0 rolls back to the last day of the previous month.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		mScalePanel.setCalendar(calendar.getTimeInMillis());
	}
	   /**
	    * Posted 3 s after the finger lifts. It re-enables timer updates, automatic next-file play
	    * and a new seek.
	    */
	   private void TouchCancel() {
	    	isTouching = false;
	    	isSeeking = false;
	    	count = 0;
			
		}
	/**
	 * Stops the current player at once, while the new file is opened by play(String) on the
	 * handler's next turn.
	 */
	private void sendPlayMsgToHandler(final String filename){//播放
		this.ivplay.setVisibility(View.GONE); //隐藏播放icon
		if(vwin!=null &&vwin.isPlaying()){
			vwin.getPlayer().stop();
		}
		Message msg = handler.obtainMessage(handler.VOD_PLAY, filename);
		handler.sendMessage(msg);
		
	
	}
	
		/**
		 * Finds the next file through ScalePanel's current file. On the last file, or one not in
		 * the list, nothing is played. Example: current at index 2 of 3 files gives no next file.
		 */
		private void playNextVideoFile() {//播放下一个文件

		if (null == mVideoFiles || null == mVideoFiles || mVideoFiles.isEmpty()) {
			return;
		}
		TVideoFile current = mScalePanel.getCurrentFile();
		isTouching = false;
		if (current != null) {
			int index = mVideoFiles.indexOf(current);
			if (index >= 0 && index < mVideoFiles.size() - 1) {
				TVideoFile current1 = mVideoFiles.get(index + 1);
				mScalePanel.setCurrentFile(current1);
				Log.e("GlnkCloudRecordPlayActivity", " onEnds play next file = " + current1.getFileName());
				isNextFile = true;
				sendPlayMsgToHandler(current1.getFileName());//播放下一个文件
			}
		}

	}

	/**
	 * 用于响应屏幕方向变化
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);

		
	}
	/**
	 * Existing comments cover the icon timer; the layout itself is always recomputed afterwards
	 * through LAYOUT_INIT.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			// Landscape sets h to 1, which initVideoWindowLayout reads to go fullscreen.
			h =1;
			titlebar.setVisibility(View.GONE);  
			fourIconView.setVisibility(View.VISIBLE);
			// DIMISS_CTRL_ICON hides both the icons and the timeline after 5 s. Portrait cancels it, and
			// relocateTimeScale shows the timeline again.
			handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 5000);//设置4个图标5秒后不显示

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			h = 2;
			titlebar.setVisibility(View.VISIBLE);
			fourIconView.setVisibility(View.GONE);

			handler.removeMessages(handler.DIMISS_CTRL_ICON);//取消计时关闭四个按钮的消息
		}
		// Posted rather than called, so initVideoWindowLayout measures the display after this
		// configuration callback has returned.
		handler.sendEmptyMessage(handler.LAYOUT_INIT);//到initvideoWindowLayout() 方法
		relocateTimeScale(newConfig.orientation);
	}
	/**
	 * 根据屏幕方向调整时间刻度表图层的位置
	 * @param orientation
	 */
	private void relocateTimeScale(int orientation) {
		
		// Landscape pins the timeline layer to the top; portrait pins it to the bottom and makes
		// it visible again, undoing a DIMISS_CTRL_ICON hide.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mScalePanel.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.paintView_rela).setLayoutParams(layoutParams);//设置时间固定刻度表图层显示

	}
	
	/**
	 * Order of teardown: timer, window, pending file search, data source. Each field ends up null,
	 * so calling stop twice does no harm here.
	 */
	private void stop() {
		Log.v("GlnkCloudRecordPlayActivity", "Stop");
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if (vwin != null) {
			vwin.stop();
			vwin = null;
		}
		stopAliSearch();
		stopAliSource();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = true;
		switch (keyCode) {
		// In landscape, Back only requests portrait and is consumed. In portrait it stops and
		// finishes, then falls through to default, so super.onKeyDown also receives the key.
		case KeyEvent.KEYCODE_BACK:
			if (h == 1){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			stop();
			finish();

		default:
			state = super.onKeyDown(keyCode, event);
		}
		return state;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued or delayed messages are dropped first, so no SEARCH or VOD_PLAY can run against
		// the objects that stop() releases.
		handler.removeCallbacksAndMessages(null);
		stop();
		mScalePanel.freshPlayingProgress(false);
		mScalePanel = null;
		if (mVideoFiles != null) {
			mVideoFiles.clear();
			mVideoFiles = null;}
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Names from the last completed file list. MyAliOSSMgrCb appends to it and a new date clears
	 * it; both play methods require it to be non-empty.
	 */
	private ArrayList<String> list=new ArrayList<String>();
	/**
	 * Reached through VIDEO_PLAY. It plays the day from the data source without any seek, reusing
	 * the existing source after stopping it, and marks entry 0 of mVideoFiles as current.
	 */
	private void play(int i) {
		if (mVideoFiles == null || devicegid == null) {
			return;
		}

		if (vwin == null) {
			vwin = new VideoWindow(this, 0, layout, 2);
			vwin.setOnVideoSizeChangedListener(this);
			handler.sendEmptyMessage(handler.LAYOUT_INIT);	
		}
		if(list.size() >= 1) //如果不加这个限制，会有异常，当file为空的时候。
		{
			if (mAliOSSDataSource == null)
				mAliOSSDataSource = new AliOSSDataSource();
			else
				mAliOSSDataSource.stop();
			System.out.println ("gid: play(int) " + devicegid + ", fileName: " + list.get(0));
			
			mAliOSSDataSource.setPlayDate(thedata);
			mAliOSSDataSource.setMetaData(mCompany_ID, devicegid,"");
			mAliOSSDataSource.setAliOSSDataSourceListener(this);
			
			if(vwin != null){
					vwin.setDataSource(mAliOSSDataSource);
					vwin.setViewTouchListener(new WindowTouchListener(null));
					vwin.start();
			}

			
			if(mScalePanel != null){
				isTouching = false;
				mScalePanel.setCurrentFile(mVideoFiles.get(0));
			}
			
			// FRESH_PROGRESS is posted 3 s later to reset the timeline's playing indicator.
			handler.sendEmptyMessageDelayed(handler.FRESH_PROGRESS, 3000);//fresh progress
		}
	}
	/**
	 * Any running timer is replaced. The task first runs after 500 ms and then every 2000 ms on
	 * the Timer thread, so every timeline change is sent through runOnUiThread.
	 */
	private void starTimer() {//开始计时
		
		if(timer==null){
			timer = new Timer();
		}else{
			timer.cancel();
			timer = null;
			timer = new Timer();
		}
		try{
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// While a finger is on the timeline no update is made, so the drag is not
					// overridden.
					if(!isTouching){
						// Until the first frame renders, the timeline is held at the first file's
						// start.
						if(isSeach){
						runOnUiThread(new Runnable() {
							@Override
	 						public void run() {
								if(mScalePanel != null){
								
								// The posted runnable can run after the activity is destroyed, so
								// it checks first.
								if(!GlnkCloudRecordPlayActivity.this.isDestroyed())
									mScalePanel.setCalendar(lastseachtime);
								}
							}
						});
						return;
						}else{
					if(vwin!=null && vwin.getPlayer() !=null && vwin.isPlaying()){
							player =vwin.getPlayer();
							// The position is split into hour, minute and second of the day.
							// Example: 37,815,000 ms gives 10 h, 30 min (630 % 60) and 15 s
							// (37,815 % 60). A position of 0 or below makes no update.
							long l = player.getCurrentPosition()>0? player.getCurrentPosition():0;
							if(l!=0){
							long nHour = l/ (3600000);
							long nMinth =l/(60000)%(60);
							long nSec =l/1000%(60);
							final Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.YEAR, nStartYear);
							calendar.set(Calendar.MONTH, nStartMonth);
							calendar.set(Calendar.DAY_OF_MONTH, nStartDay);
							calendar.set(Calendar.HOUR_OF_DAY, (int) nHour);
							calendar.set(Calendar.MINUTE,(int)nMinth);
							calendar.set(Calendar.SECOND, (int)nSec);
							
							Log.e(TAG, nHour+":"+nMinth+":"+nSec);
							final long nLastPlayLocation = calendar.getTimeInMillis();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(mScalePanel != null){
									   if(!isDestroyed()) // 注意，不判断还会出现异常。
								          mScalePanel.setCalendar(nLastPlayLocation);
									}

								}
							});
						}
					}
						}
					}
					
					
				}
			}, 500, 2000);
		}catch(Exception ex){
			Log.e("GlnkCloudRecordPlayActivity", ex.toString());
		}
		
	}
	
	
	/**
	 * 播放云存录像文件
	 */
	private void play(String filename) {
		if (devicegid == null) {
			return;
		}
		if(list.size() >= 1) //如果不加这个限制，会有异常，当file为空的时候。
		{
		if (vwin != null && vwin.isPlaying()) {
			vwin.stop();
			vwin.release();
			if(mScalePanel!=null){
				mScalePanel.freshPlayingProgress(false);
			}
		}
		
		vwin = new VideoWindow(this, 0, layout, 2);
		vwin.setOnVideoSizeChangedListener(this);
		handler.sendEmptyMessage(handler.LAYOUT_INIT);
		stopAliSource();

		if (mAliOSSDataSource == null)
			mAliOSSDataSource = new AliOSSDataSource();		
		
		System.out.println ("gid: play(string) " + devicegid + ", fileName: " + filename);
		
		// The second path part of the file name is parsed as yyyyMMddHHmmss. If parsing fails,
		// mCalendar keeps the current time, and the seek and stored date use that.
		String[] splitResult = new TestSplit.GetResult("/",filename).invoke2().getResult();
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
         Calendar mCalendar = Calendar.getInstance();
		try {
			mCalendar.setTime(dateFormat.parse(splitResult[1]));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The only effect of this block is clearing isNextFile.
		if((mScalePanel.getCurrentFile()!=null && mScalePanel.getCurrentFile().getRecordType()!=null && mScalePanel.getCurrentFile().getRecordType().equals("04")) || isNextFile){
			if(isNextFile){
				isNextFile = false;
			}
		
		}
		// Stored for starTimer, which is started only from the first-frame callback below, after
		// these are set.
		nStartYear = mCalendar.get(Calendar.YEAR);
		nStartMonth = mCalendar.get(Calendar.MONTH);
		nStartDay =mCalendar.get(Calendar.DAY_OF_MONTH);

		mAliOSSDataSource.setPlayDate(thedata);
		mAliOSSDataSource.setMetaData(mCompany_ID, devicegid,"");
		final int HOUR = mCalendar.get(Calendar.HOUR_OF_DAY);
		final int MINUTE = mCalendar.get(Calendar.MINUTE);
		final int SECOND = mCalendar.get(Calendar.SECOND);
		// The source is seeked to the file's start before the window starts it.
		mAliOSSDataSource.seekTo(HOUR, MINUTE, SECOND);
		
		mAliOSSDataSource.setAliOSSDataSourceListener(this);
		
		if(vwin != null){
						vwin.setDataSource(mAliOSSDataSource);
						vwin.setViewTouchListener(new WindowTouchListener(null));
						// isinit makes the audio start below run once per opened file.
						isinit = true;
						vwin.setInvalidateCallBack(new VideoWindow.ViewInvalidateImgCallback() {
							@Override
							public void imgCallback() {
								isSeach = false;
								starTimer();
								if(vwin != null){
									// The callback removes itself, so the timer and audio start
									// only on the first frame.
									vwin.setInvalidateCallBack(null);
									if(isinit){
										isinit = false;
										if(volume)
										{
											int rs = mAliOSSDataSource.startTracking();
											System.out.println("startTracking: "+rs);
										}
									}
								}
							}
						});
						vwin.start();

			}

			
		
		}
	}
	
	/**
	 * Tracking, playback and native resources are ended in this order. The field is nulled, so the
	 * next play(String) makes a new source.
	 */
	private void stopAliSource() {
		if (mAliOSSDataSource != null) {
			mAliOSSDataSource.stopTracking();
			mAliOSSDataSource.stop();
			mAliOSSDataSource.release();
			mAliOSSDataSource = null;
		}
	}
	
	/**
	 * Cancels any pending file-list request and drops the manager; SEARCH calls this before each
	 * new request.
	 */
	private void stopAliSearch() {
		if (mAliOSSSearchFile != null) {
			mAliOSSSearchFile.stopFileListReq();
			mAliOSSSearchFile.release();
			mAliOSSSearchFile = null;
		}
	}
	
	/**
	 * 初始化视频窗口布局
	 */
	private void initVideoWindowLayout() 
	{

		// Portrait: full width and 3/7 of the screen height; for example, 1080×2340 gives a bottom
		// of 1002. Landscape: times is height/width, so the bottom comes to about the full height,
		// such as roughly 1080 on a 2340×1080 display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = (int) dm.widthPixels;
		screenHeight = (int) dm.heightPixels;  //获得屏幕宽高
		float times = 0;
		if (h == 1){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (h == 2){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (h == 2){
			times = (float)screenWidth/(float) screenHeight;

		}
		if (h == 1)	{

			times = (float)screenHeight/(float) screenWidth;

		}
		rect.left = 0;
		rect.top = 0;
		rect.right = screenWidth;

		if (h == 2){
			rect.bottom = screenHeight*3/7;
		}
		else{
			rect.bottom = (int) (screenWidth  * times);
		}
		if(vwin != null){
			vwin.setLayoutParams(rect,0);
		}

	}

	/**
	 * GlnkDataSourceListener callbacks up to onTalkingResp are not acted on in this activity.
	 */
	@Override
	public void onAuthorized(int authResult) {}
	@Override
	public void onPermision(int permission) {}
	@Override
	public void onConnected(int result, String err, int rxMode) {
	}

	@Override
	public void onConnecting(){}
    
	@Override
	public void onDataRate(int dataRate) {}
	@Override
	public void onDisconnected(int reason) {}

	@Override
	public void onModeChanged(int txMode, String err, int rxMode) {}
	@Override
	public void onReConnecting() {}
	@Override
	public void onIOCtrl(int messageType, byte[] messageBody) {}
	 /**
     * 设备端主动通知到手机端
     * @param messageBody 推送的信息
     */
    @Override
    public void onIOCtrlByManu(byte[] messageBody) {
    }
	@Override
	public void onRemoteFileEOF() {}
	@Override
	public void onEndOfFileCtrl(int rs) {}
	public void onLocalFileOpenResp(int rs) {}
	@Override
	public void onLocalFileOpenResp(int rs, int duration){}
	@Override
	public void onLocalFilePlayingStamp(int stamp) {}
	@Override
	public void onLocalFileEOF() {}
	@Override
	public void onOpenVideoProcess(int progress) {}

	@Override
	public void onVideoFrameRate(int rate) {}

	@Override
	public void onAppVideoFrameRate(int rate) {}

	public void onRecvDevRecVersion(int test, int version) {}
	

	@Override
	public void onRemoteFileResp(int type, int err, int arg) {}
	@Override
	public void onTalkingResp(int result) {}
	/**
	 * The layout is computed only if the window has no rect yet; the window is then resized to the
	 * stream's frame size.
	 */
	@Override
	public void onVideoSizeChanged(VideoRenderer vplayer, int width, int height) {
		if(vwin!=null){
			if(vwin.rect==null)
			  initVideoWindowLayout();//initVideoWindowLayout中会调用vwin.setLayoutParams()
			vwin.winSizeReset(width, height);
		}
	}

	
	@Override
	protected void initListener() {
		findViewById(R.id.ima_1).setOnClickListener(this);
		findViewById(R.id.ima_3).setOnClickListener(this);
		findViewById(R.id.ima_fullscreen).setOnClickListener(this);
		findViewById(R.id.ima_2).setOnClickListener(this);
		
	}

	/**
	 * Portrait button row. ima_1, ima_2 and ima_3 repeat the overlay's snapshot, record and listen
	 * actions; txt_reorder opens WebPayActivity for this device.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ima_1:
			if(vwin!=null){//save bitmap
				bitmap_capture = vwin.getFrame();
				saveBitmaptoPng.save(this,bitmap_capture,dname,Constants.userName);
				if ( bitmap_capture != null && !bitmap_capture.isRecycled() )
				{
					bitmap_capture.recycle();
				}
				bitmap_capture = null; //防止内存泄露

			}


			break;
		case R.id.ima_2:
			if(recording){
				fourIconView.setrecordImage(R.drawable.video_small_grey);
				((ImageView)findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey);

				Toast.makeText(getApplicationContext(), R.string.stop_record,Toast.LENGTH_SHORT).show();		    		        
				recording = false;					
			}else{				    	    
				fourIconView.setrecordImage(R.drawable.video_small_grey_off);
				((ImageView)findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey_off);

				Toast.makeText(getApplicationContext(), R.string.start_record,Toast.LENGTH_SHORT).show();
				recording = true;
			}

			if(recording){
				//开始录制视频
				//dname 会有多种可能的值
				String filename = saveBitmaptoPng.getName(getApplicationContext(),dname,Constants.userName);
				Bitmap bmp = vwin.getFrame();
				if(bmp!= null){
					if(Constants.NoLogin)
					{
						saveBitmaptoPng.save(bmp,filename,".ngp");
					}else
					{
						saveBitmaptoPng.save(bmp,filename,".ngp");
					}
					if ( bmp != null && !bmp.isRecycled() )
					{
						bmp.recycle();
					}
				}

				if(filename != "")
				{
					mAliOSSDataSource.startRecordVideo(3, filename+".BareStream");
				}
			}else{
				//stop record
				mAliOSSDataSource.stopRecordVideo();
			}

			break;
		case R.id.ima_3:
			ImageView view3 = (ImageView) findViewById(R.id.ima_3);
			if(volume){
				view3.setImageResource(R.drawable.volume_small_grey_off);
				fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
				volume = false;
			}else{
				view3.setImageResource(R.drawable.volume_small_grey_on_preesed);
				fourIconView.setlistenImage(R.drawable.volume_small_grey_on_preesed);
				volume = true;
			}

			if(volume)
			{
				int rs = mAliOSSDataSource.startTracking();
				System.out.println("startTracking: "+rs);
			}
			else mAliOSSDataSource.stopTracking();

			break;
		case R.id.ima_fullscreen:
	          handler.removeMessages(handler.SHOW_SENOR);// 取消恢复传感器方向的消息
			System.out.println("getRequestedOrientation():"+getRequestedOrientation());
			// 竖屏时切换横屏
			if(getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT | (getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_SENSOR)){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换横屏
			}
			handler.sendEmptyMessageDelayed(handler.SHOW_SENOR, 5000);

			break;
		case R.id.txt_reorder:
			Intent intent = new Intent(this,WebPayActivity.class);
			intent.putExtra("gid",devicegid);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Static with a weak reference, so queued and delayed messages do not keep a finished activity
	 * alive; messages arriving after it is collected are dropped.
	 */
	private static class MyHandler extends Handler{
		final int CLOSE = 3;
		final int SHOW_TEXT = 5;

		final int SEARCH = 7;
		final int UPDATE = 8;
		final int VODFILE = 9;
		final int LAYOUT_INIT = 10;
		final int VIDEO_PLAY = 11;
		final int VOD_PLAY = 12;
		final int VOD_COUNT_ZERO =14;
		final int JUMP_CHECK = 15;
		final int REQUEST_NEWDAY = 16;
		final int FRESH_PROGRESS = 17;
		final int DIMISS_CTRL_ICON = 18;
		final int TOUCH_CANCLE = 19;
		private final int SHOW_SENOR = 23;
		WeakReference<GlnkCloudRecordPlayActivity> mActivity = null;
        public MyHandler(GlnkCloudRecordPlayActivity activity){
        	mActivity = new WeakReference<GlnkCloudRecordPlayActivity>(activity);
        	}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GlnkCloudRecordPlayActivity activity =mActivity.get();
			if(activity==null){
				return ;
			}
			// Every case runs on the main thread, so activity fields are changed here without
			// locking.
			switch (msg.what) {

				case SEARCH://搜索事件：
					// Stripping the dashes turns yyyy-MM-dd into yyyyMMdd; repeating it changes
					// nothing.
					if(activity	.endTime != null)
					{
						activity.endTime = activity.endTime.replaceAll("-", "").trim();//截取掉格式化的字符串
					}
					Log.e("endtime", activity.endTime);

					activity.stopAliSearch();

					// Any earlier manager is released first, so only the latest search delivers
					// results.
					activity.mAliOSSSearchFile = new GlnkAliOSSMgr(activity.new MyAliOSSMgrCb()); // event handler
					int rs = activity.mAliOSSSearchFile.requestFileList(activity.mCompany_ID,activity.devicegid,activity.endTime,999);
					Log.d(activity.TAG, "cloud search result "+rs+"gid="+activity.devicegid+"comId = "+activity.mCompany_ID);

					// A negative return means the request was not sent; the user sees a failure
					// toast and no list will arrive.
					if(rs <0){  
						Toast.makeText(activity,R.string.searching_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				case VODFILE:	
					ArrayList<String> get_list;
					// Names are appended to list0, and the file objects are rebuilt from all of
					// list0.
					if(msg.obj!=null){
						get_list = (ArrayList<String>) msg.obj;
						for(int i =0;i<get_list.size();i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("fileName", get_list.get(i));
							map.put("gid", activity.devicegid);
							activity.list0.add(map);
						}	

						activity.mVideoFiles = TestSplit.getTimeVideo_CloudFile(activity.list0,"/");

						if(!activity.mVideoFiles.isEmpty()){

							// Sorted with TVideoFile's own ordering; lastseachtime, playfristfile
							// and the timeline's next-file and seek logic all rely on this order.
							Collections.sort(activity.mVideoFiles);

							activity.isTouching = false;
							activity.mScalePanel.setCalendar(activity.mVideoFiles.get(0).getStartTimeInMills());
							activity.lastseachtime = activity.mVideoFiles.get(0).getStartTimeInMills();
							activity.mScalePanel.setTimeData(activity.mVideoFiles);
							activity.isSeach = true;
							// The timer starts with isSeach set, so the timeline stays on the
							// first file until playback renders.
							activity.starTimer();
							activity.ivplay.bringToFront();
							activity.ivplay.setVisibility(View.VISIBLE);
						}
						
						timeListSize = activity.mVideoFiles.size();
						activity.haveDate = true;
					}
					else {
						Log.e(activity.TAG, "file == null");
					}
					break;
				case LAYOUT_INIT:
					activity.initVideoWindowLayout();
					break;

				case VIDEO_PLAY:
					activity.play(0);
					break;

				case VOD_COUNT_ZERO:
					Toast.makeText(activity, R.string.cloudfileisnull,Toast.LENGTH_SHORT).show();
					break;


				// Plays the file named in msg.obj, then enables the portrait buttons and overlay
				// icons.
				case VOD_PLAY:
					activity.play((String)msg.obj);
					activity.v1.setEnabled(true);
					activity.v3.setEnabled(true);
					activity.ima_fullscreen.setEnabled(true);
					activity.v2.setEnabled(true);
					activity.fourIconView.setSomeEnable();
					break;


				case FRESH_PROGRESS:
				    if(activity.mScalePanel == null){
				    	break;
				    }
				    if(activity.vwin !=null ){
				    	activity.mScalePanel.freshPlayingProgress(false);
					}else {//空的情况下，不加载 ‘正在加载’
						 activity.mScalePanel.freshPlayingProgress(false);
					}
					break;
				// Hides the timeline and the overlay icons together; toggleIconOnSingleClick or a
				// portrait layout shows them again.
				case DIMISS_CTRL_ICON:
					activity.mScalePanel.setVisibility(View.GONE);
					activity.fourIconView.setVisibility(View.GONE);
					break;
				case TOUCH_CANCLE:
					activity.TouchCancel();
					break;
				// Hands orientation back to the sensor after a button forced it.
				case SHOW_SENOR:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
			}
		}
	};

	/**
	 * Pads the NumberPicker values to two digits: 7 becomes "07", while 12 stays "12".
	 */
	@Override
	public String format(int arg0) {
		String tmpStr = String.valueOf(arg0);
		if (arg0<10) {
			tmpStr = "0" + tmpStr;
		} 
		return tmpStr;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {

		// Each scroll state change hides the date picker 2 s later; the switch below does nothing
		// for any state.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				datepicker.setVisibility(View.GONE);
			}
		}, 2000);

		switch (scrollState) {
		case SCROLL_STATE_FLING:
			break;
		case SCROLL_STATE_IDLE:
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	@Override
	public void onEnds(AliOSSDataSource ossSource, int reason) {//播放完成
		if(!isTouching){
			playNextVideoFile();
		}
	}

	
	/**
	 * Shows the device's stored cloud plan from the local database, then queries the server on a
	 * pool thread. The query result is not used in this method, and the database handle is closed
	 * in every case.
	 */
	private void initCloudComboInfo() {
		this.findViewById(R.id.txt_reorder).setOnClickListener(this);
		cloud_combo_info = findViewById(R.id.id_combo_info);
		DbUtils dbUtils = DbUtils.create(getApplicationContext());
		try{
			ArrayList<CloudRecordDevice> list = (ArrayList<CloudRecordDevice>) dbUtils.findAll(CloudRecordDevice.class);
			Log.d("tag", ""+list.size());
			CloudRecordDevice device = dbUtils.findFirst(Selector.from(CloudRecordDevice.class).where("devno","=",devicegid));
			freshCloudRecordInfos(device);
			MyThreadPool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					returnCodeResolve.queryDeviceCloudStorageInfo(devicegid);
				}
			});
		}catch(DbException e){
			e.printStackTrace();
		}finally{
			dbUtils.close();
		}
		
	}

	/**
	 * A device missing from the database hides the plan panel; otherwise it shows the start time,
	 * expiry time and plan name.
	 */
	private void freshCloudRecordInfos(CloudRecordDevice cldDev) {
		if(cldDev == null){
			findViewById(R.id.id_combo_info).setVisibility(View.GONE);
		}else{
			findViewById(R.id.id_combo_info).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txt_available_time_content)).setText(convertToLocalTime(cldDev.getRegtime()));
			((TextView)findViewById(R.id.txt_invailable_time_content)).setText(convertToLocalTime(cldDev.getExptimeString()));
			((TextView)findViewById(R.id.txt_combo_content)).setText(cldDev.getStorageName());
		}
	}

	
	
	/**
	 * 横屏单击时切换四个按钮的显示状态
	 */
	private void toggleIconOnSingleClick() {
		if(fourIconView.getVisibility() == View.VISIBLE){
			fourIconView.setVisibility(View.GONE);
			if(mScalePanel!=null){
				mScalePanel.setVisibility(View.GONE);
			}
		}else if(fourIconView.getVisibility() == View.GONE){
			fourIconView.setVisibility(View.VISIBLE);
			if(mScalePanel!=null){
				mScalePanel.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Parses the server time as GMT+8 and formats it in the device's zone; a value of 12:00:00 in
	 * GMT+8 shows 05:00:00 on a device set to UTC+1. Null or blank input gives "", and a parse
	 * failure returns the input unchanged.
	 */
	private String convertToLocalTime(String inputTime){
		String rs = inputTime;
		if(inputTime == null){
			rs = "";
		}else if(inputTime.trim().length() < 1){
			rs = "";
		}else{
			TimeZone strTimeZone = TimeZone.getTimeZone("GMT+8"); //可能根据不同的时区
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			inputFormat.setTimeZone(strTimeZone);
			SimpleDateFormat outputFormt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			outputFormt.setTimeZone(Calendar.getInstance().getTimeZone());
			try {
				Date date = inputFormat.parse(inputTime);
				rs = outputFormt.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return rs;
	}

	/**
	 * On the video view, a single-finger drag of 100 px or more sends one PTZ command per gesture,
	 * chosen by the dominant axis, and lifting the finger stops it. In landscape, a tap that moves
	 * under 10 px on both axes toggles the overlay.
	 */
	private class WindowTouchListener extends ViewTouchListener {
		int x1,y1,x2,y2;
		int point1[] = {0,0};//坐标点
		boolean isSendConnand = false;

		public WindowTouchListener(VideoWindow[] vw) {
			super(vw);
		}

		protected void onActionDown(View v, MotionEvent event) {
			super.onActionDown(v, event);
			x1 = (int)event.getX();
			y1 = (int)event.getY();
			VideoWindow win = (VideoWindow)v.getTag();
			// The start point is kept only when the window is neither draggable nor zoomed, the
			// same condition under which onActionMove sends commands.
			if(!win.isDragable() && !hasZoomIn()) {
				point1[0] = (int)event.getX();
				point1[1] = (int)event.getY();
			}
		}

		protected void onActionPointerDown(View v, MotionEvent event) {
			super.onActionPointerDown(v, event);
			
		}

		protected void onActionMove(View v, MotionEvent event) {
			super.onActionMove(v, event);
			VideoWindow win = (VideoWindow)v.getTag();
			if(!win.isDragable() && !hasZoomIn() && event.getPointerCount() == 1 && !isSendConnand) {
				int x = (int)event.getX();
				int y = (int)event.getY();
				int xDistance = Math.abs(x - point1[0]);
				int yDistance = Math.abs(y - point1[1]);
				// Example: moving from (200,300) to (330,340) gives dx 130 and dy 40, so x
				// dominates and, since x grew, command 11 is sent.
				if(xDistance >= 100 || yDistance >= 100) {
					if(xDistance > yDistance) {
						if(x > point1[0]){
							changeImage(win, 11);
						}else{
							changeImage(win, 12);
						}
					} else {
						if(y > point1[1]){
							changeImage(win, 9);
						}else{
							changeImage(win, 10);
						}
					}
					// The anchor moves to the current point, and isSendConnand blocks further
					// commands until the finger lifts.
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
			x2 = (int)event.getX();
			y2 = (int)event.getY();
			if(isSendConnand){
				VideoWindow win = (VideoWindow)v.getTag();
				
				win.stopPTZ();
				isSendConnand = false;
			}
			//==============================横屏的时候单击，可以切换四个icon和时间刻度表的显示状态=====================================
			if(Math.abs(x2 - x1)< 10 && Math.abs(y2 - y1)< 10){
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					toggleIconOnSingleClick();
				}
			}
			
			
		}

		private void changeImage(VideoWindow win, int cmd) {
			win.ptz(cmd, 4);
		}

	}
	/**
	 * Callback for the file-list request. The response announces how many names will follow, and
	 * the items then arrive one by one.
	 */
	class MyAliOSSMgrCb extends AliOSSMgrCb
	{
		int fileCount = 0;
		private ArrayList<String> listSource;

		@Override
		public void onFileListResp(int rs, int count, String description) 
		{
			Log.d("GlnkCloudRecordPlayActivity", "onFileListResp = "+rs+ " listSize = "+count);
			// Only status 200 with at least one file starts a collection, and any partial list is
			// dropped. Anything else shows the no-files toast.
			if(rs == 200 && count > 0){
				fileCount = count;
				if(listSource!=null){
					listSource.clear();
				}
			}else{
				handler.sendEmptyMessage(handler.VOD_COUNT_ZERO);
				System.out.println("result: " + rs + ", msg: " + description);
			}

		}
		 @Override
		  public void onFileListItem(String filename, int number){
			 Log.d("GlnkCloudRecordPlayActivity", "onFileListItem = "+number);
			 if(listSource==null){
				 listSource = new ArrayList<String>();
			 }
			 listSource.add(filename);
			 // The list is posted once, when the collected count equals the announced one. Posting
			 // through the main-thread handler makes VODFILE run on the UI thread whatever thread
			 // delivers this callback.
			 if(listSource.size() == fileCount){

			 Log.v("handler", "i am in the onRemoteFileSearchItem handler----------------->");
			 list.addAll(listSource);
			 // The activity's own list is passed, not listSource. Handler case VODFILE appends its
			 // entries to list0, and both play methods check that this same list is non-empty
			 // before starting a source.
			 Message m = handler.obtainMessage(handler.VODFILE, fileCount, 0, list);
			 handler.sendMessage(m);

			 }

		  }
		 
	}
	
	
	
}
