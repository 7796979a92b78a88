/*
 * Shows one device's alarm history for the past year as a pull-to-refresh list, and saves each
 * alarm's pictures to a per-user, per-device folder on external storage. MyHandler runs the steps
 * on the main thread. A count query and a paged fetch of alarm and file records run on pool
 * threads. The file records are grouped by alarm id into video and picture maps that feed
 * AlarmAdapter. Two download loops then start. Pictures stored on the device come one at a time
 * over a GlnkChannel and are collected in a ByteBuffer, then saved as images. Cloud pictures are
 * streamed to files by an AliOSSSource. Each finished or failed download posts a handler message
 * that moves its loop to the next missing file, and the isLording flag keeps more than one fetch
 * from running at a time.
 */
package com.pritevo.anycam.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.api.bean.alarm._TLV_V_DownloadRecordRequest;
import com.pritevo.anycam.api.bean.alarm._TLV_V_DownloadRecordResponse;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.impl.DelAlarmMsgPresenter;
import com.pritevo.anycam.utils.AlarmUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.refreshlistview.XListView;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;
import com.lidroid.xutils.BitmapUtils;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.cloud.AliOSSSource;
import glnk.cloud.AliOSSSourceCB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DeviceAlarmMessageActivity extends BaseActivity implements XListView.IXListViewListener{
	private static final String TAG = DeviceAlarmMessageActivity.class.getSimpleName();
	private GlnkChannel mChannel;
	private String mGid;
	private String mDevPwd;
	private String mDevUser;
	private TextView tvnonewdata;
	private DelAlarmMsgPresenter presenter;
	private XListView mXListView;
	private BitmapUtils bitmapUtils;
	
	/**
	 * True while a count or page fetch is running. It goes false only when a page is applied, when
	 * there is no data, or when a page comes back empty. Refresh and load-more return early while
	 * it is set.
	 */
	private boolean isLording = false;
	/**
	 * This same list instance is passed to AlarmAdapter, so appending here and notifying the
	 * adapter updates the rows.
	 */
	private ArrayList<AlarmInfo> mAlarmInfos = new ArrayList<AlarmInfo>();
	private HashMap<String,ArrayList<FileInfo>> mAlarmFilesInfoMap;
	private int lastAlarmInfoIndex = 0;
	/**
	 * Names of the device-stored pictures for the latest page, in the order startDownloadPng scans
	 * them. Each page replaces the list and then reverses it.
	 */
	private ArrayList<String> mFileInDeviceLocal = new ArrayList<String>();
	/**
	 * Set once a channel has started. While it is set, connectTo only resends the request and does
	 * not reconnect.
	 */
	private boolean isConnting;
	private HashMap<String,ArrayList<String>> mAlarmPicLocalFileMap = new HashMap<String,ArrayList<String>>();
	private HashMap<String,ArrayList<String>> mAlarmPicCloudFileMap = new HashMap<String,ArrayList<String>>();
	/**
	 * Total alarms in the one-year window reported by the server. Paging stops once the loaded
	 * count reaches it.
	 */
	private int mAllAlarmCount = 0;
	/**
	 * One entry per alarm already loaded. Its size is the paging offset and the load-more
	 * argument.
	 */
	private ArrayList<String> mAlarmTimeList = new ArrayList<String>();
	/**
	 * Both window bounds are fixed by the count query and reused by every later page, so all pages
	 * cover the same range.
	 */
	private String mRequestStarttime;
	private String mRequestEndtime;
	/**
	 * Created on first use and never cleared, so cloud picture names from every page and refresh
	 * build up here.
	 */
	private ArrayList<String> mFileInCloud;
	/**
	 * Counts passes that wrap around the device file list. A third wrap stops the channel.
	 */
	private int mMaxTryDown = 0;
	private HashMap<String,ArrayList<String>> mAlarmVideoFileMap;
	private HashMap<String,ArrayList<FileInfo>> mAlarmCloudFilesInfoMap;
	private AliOSSSource cloudPngDownload;
	/**
	 * Last cloud file the scan reached; the next scan resumes after it.
	 */
	private String mDownloadingCloudFile = null;
	private int mMaxTryCloud = 0;
	
	private boolean isCloudRecordEnable; //云视频录制状态
	private AlarmAdapter mAlarmAdapter;
	/**
	 * Holds the picture being received. It is sized when the response arrives, filled by data
	 * chunks, and saved and released at end of file.
	 */
	private ByteBuffer bufall;
	/**
	 * Device file currently requested. CODE_SEND_DOWN sends it, and its last path segment names
	 * the saved picture.
	 */
	private String mDownLoadingFile ;
	private int index ;

	private _TLV_V_DownloadRecordResponse downResp = null;

	/**
	 * Message type codes used on the channel: sendname sends the request type, and onIOCtrl
	 * matches the other three.
	 */
	final int TLV_T_DOWNLOAD_RECORD_REQ = 338;
	final int TLV_T_FILEDATA = 456;
	final int TLV_T_DOWNLOAD_FILE_EOF = 471;
	final int TLV_T_DOWNLOAD_RECORD_RSP = 339;

	/**
	 * Built while the activity is constructed on the main thread, so every message below is
	 * handled there.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * Holds the activity weakly and ignores messages once it is destroyed, so delayed posts from
	 * pool threads or channel callbacks cannot reach a finished activity.
	 */
	private static class MyHandler extends Handler {
		WeakReference<DeviceAlarmMessageActivity> mActivity = null;
		final int CODE_DOWN_PNG = 1;
		final int CODE_GET_ALARM_COUNT = 2;
		final int CODE_GET_ALARM_FILES = 3;
		final int CODE_NO_MORE_NEWS = 4; //没有告警消息
		final int CODE_ON_LOADING = 5; //正在刷新
		final int CODE_STOP_LOAMORE = 6;
		final int CODE_STOP_REFRESH = 7;
		final int CODE_SEND_DOWN = 8;
		final int CODE_CONNECT = 9;
		final int CODE_DOWN_CLOUD_PNG = 10;
		final int CODE_STOP_CONNECt  = 11;

		public MyHandler(DeviceAlarmMessageActivity activity){
			this.mActivity = new WeakReference<DeviceAlarmMessageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DeviceAlarmMessageActivity activity = mActivity.get();
			if(activity != null && !activity.isDestroyed()){
				switch (msg.what) {
					case CODE_DOWN_PNG:
						activity.startDownloadPng();
						break;
					case CODE_DOWN_CLOUD_PNG:
						activity.getHistroyCloudPngUrl();
						activity.mAlarmAdapter.notifyDataSetChanged();
						break;
					case CODE_GET_ALARM_COUNT:
						activity.tvnonewdata.setVisibility(View.GONE);
						activity.getHistoryAlarmCount();
						// The spinner is stopped three seconds later whether or not the count
						// query has returned.
						sendEmptyMessageDelayed(CODE_STOP_REFRESH, 3000); //延时停止刷新
						break;
					case CODE_GET_ALARM_FILES:
						// arg1 is the number of alarms already loaded. The first page posts zero,
						// and any other value comes from load-more, which also gets a delayed
						// spinner stop.
						activity.getHistoryAlarmInfo(msg.arg1);
						if(msg.arg1 != 0){
							sendEmptyMessageDelayed(CODE_STOP_LOAMORE, 3000); //延时停止加载
						}
						break;
					case CODE_NO_MORE_NEWS:
						// With no alarms, loading is released and pull-up is turned off.
						activity.isLording = false;
						activity.mXListView.setPullLoadEnable(false);
						Toast.makeText(activity, R.string.no_newdata, Toast.LENGTH_LONG).show();
						activity.tvnonewdata.setVisibility(View.VISIBLE);
						break;
					case CODE_ON_LOADING:
						Toast.makeText(activity, R.string.onload, Toast.LENGTH_LONG).show();
						break;
					case CODE_STOP_LOAMORE:
						activity.mXListView.stopLoadMore();
						break;
					case CODE_STOP_REFRESH:
						activity.mXListView.stopRefresh();
						break;
					case CODE_SEND_DOWN:
						activity.sendname(activity.mDownLoadingFile);
						break;
					case CODE_CONNECT:
						activity.connectTo();
						break;
					case CODE_STOP_CONNECt:
						activity.stop();
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicealarm_message);
		
		// The SDK is set up before any GlnkChannel is created by the download loop.
		SDKinitUtil.initGlnkSDK();
		
		initTitleBar();
		bitmapUtils = new BitmapUtils(getApplicationContext());
		mGid = getIntent().getStringExtra("gid");
		mDevPwd = getIntent().getStringExtra("pwd");
		mDevUser = getIntent().getStringExtra("user");
		// Read here and checked when a cloud video entry is tapped.
		isCloudRecordEnable = getIntent().getBooleanExtra("isCloudRecordEnable", false);

		tvnonewdata = (TextView)findViewById(R.id.tvno_newdata);

		initListView();
		
		// Marks loading before the first count request, so a pull made in the meantime is ignored.
		isLording = true;
		handler.sendEmptyMessage(handler.CODE_GET_ALARM_COUNT);
	}
	@Override
	protected void initListener() {
		
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView(){
		mXListView = (XListView) findViewById(R.id.refreListView);
		mXListView.setPullLoadEnable(true);
		mXListView.startLoadMore();
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		// The video map is still null at this point. The adapter later receives both maps through
		// setVideoFilesPath and setPicFilesPath.
		mAlarmAdapter = new AlarmAdapter(mAlarmVideoFileMap,mAlarmInfos);
		mXListView.setAdapter(mAlarmAdapter);
	}

	@Override
	public void onRefresh() {
		// While a fetch runs, the pull is cancelled at once and nothing is reloaded.
		if(isLording){
			handler.sendEmptyMessageDelayed(handler.CODE_STOP_REFRESH, 0);
			return;
		}
		isLording = true;
		// Clearing the loaded times resets the paging offset, so loading starts again from the
		// newest page.
		mAlarmTimeList.clear();
		mAlarmPicLocalFileMap.clear();
		mAlarmInfos.clear();
		mAlarmAdapter.notifyDataSetChanged();
		// The label uses a 12-hour clock with no AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("dd hh:mm:ss", Locale.getDefault());
		final String date = sdf.format(Calendar.getInstance().getTime());
		mXListView.setRefreshTime(date);
		handler.sendEmptyMessage(handler.CODE_GET_ALARM_COUNT);
	}

	@Override
	public void onLoadMore() {
		if(isLording){
			handler.sendEmptyMessageDelayed(handler.CODE_STOP_LOAMORE, 0);
			return;
		}
		mFileInDeviceLocal.clear();
		isLording = true;
		SimpleDateFormat sdf = new SimpleDateFormat("dd hh:mm:ss", Locale.getDefault());
		final String date = sdf.format(Calendar.getInstance().getTime());
		mXListView.setRefreshTime(date);
		// The loaded count becomes the page request's arg1. For example, it is 20 after two full
		// pages.
		int size = mAlarmTimeList.size();
		handler.sendMessage(handler.obtainMessage(handler.CODE_GET_ALARM_FILES,size));
		handler.sendEmptyMessageDelayed(handler.CODE_STOP_LOAMORE, 3000); //延时停止加载
	}
	
	/**
	 * 查询告警消息个数
	 */
	private void getHistoryAlarmCount() {
		// Empties the loaded list so the first page after a count starts at offset zero.
		mAlarmTimeList.clear();
		if(mGid == null){
			Log.e(TAG, "mGid == null");
			return;
		}
		// The window runs from now back one calendar year. Both ends are kept in fields for the
		// paging calls.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		//设置查询结束时间
		mRequestEndtime = df.format(cal.getTime());
		//设置一年前时间
		cal.add(Calendar.YEAR, -1);
		mRequestStarttime = df.format(cal.getTime());
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Blocking server call on a pool thread. A count below one shows the empty state
				// and resets the retry counter. Otherwise the first page is requested with arg1
				// zero.
				mAllAlarmCount = returnCodeResolve.getHistoryAlarmCount(1, mGid, mRequestStarttime,mRequestEndtime,DeviceAlarmMessageActivity.this);
				if(mAllAlarmCount < 1){
					handler.sendEmptyMessage(handler.CODE_NO_MORE_NEWS);
					mMaxTryDown = 0;
					return;
				}
				handler.sendMessage(handler.obtainMessage(handler.CODE_GET_ALARM_FILES,0));
			}
		});
	}
	
	/**
	 * 批量获取告警消息
	 */
	private void getHistoryAlarmInfo(final int startIndex) {
		final int alarmtimeSize = mAlarmTimeList.size();
		// Once every counted alarm is loaded, pull-up is turned off and loading released without a
		// request.
		if(alarmtimeSize >= mAllAlarmCount){
			Toast.makeText(getApplicationContext(), R.string.no_more_his_data, Toast.LENGTH_SHORT).show();
			mXListView.setPullLoadEnable(false);
			isLording = false;
			handler.sendEmptyMessage(handler.CODE_STOP_LOAMORE);
			return;
		}
		handler.sendEmptyMessage(handler.CODE_STOP_LOAMORE);
		// Pages hold at most ten alarms and are counted back from the end of the server's order.
		// With 25 alarms, the first page is start 15 and limit 10, then start 5 and limit 10,
		// then, with 20 loaded, limit 5 and start 0.
		int limittmp = 10;
		if (mAllAlarmCount - alarmtimeSize > 10){
			limittmp = 10;
		}else{
			limittmp =  mAllAlarmCount - alarmtimeSize;
		}
		final int startIndextmp = mAllAlarmCount - alarmtimeSize - limittmp;
		final int limitTmp = limittmp;
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Blocking call. A null result skips straight to releasing the loading flag below.
				ArrayList<AlarmInfo> alarmInfos = returnCodeResolve.getHistoryAlarmInfos(1, mGid, mRequestStarttime, mRequestEndtime, startIndextmp, limitTmp);
				if(alarmInfos != null){
					ArrayList<Long> allAlarmIds = new ArrayList<Long>();
					for (int i = 0; i < alarmInfos.size(); i++) {
						allAlarmIds.add(alarmInfos.get(i).getAlarmId());
					}
					if(allAlarmIds.size() >= 1){
						try{
							// Sorts newest first: the comparator returns 1 when v2 is later than
							// v1. Times that fail to parse compare as equal, and if the sort
							// throws, the server order is kept.
							Collections.sort(alarmInfos, new Comparator<AlarmInfo>() {
								@Override
								public int compare(AlarmInfo v1, AlarmInfo v2) {
									String lhs = v1.getAlarmTime();
									String rhs = v2.getAlarmTime();
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
									long result = 0;
									try {
										Date lhsdate = df.parse(lhs);
										Date rhsdate = df.parse(rhs);
										result = rhsdate.getTime() - lhsdate.getTime();
									} catch (ParseException e) {
										e.printStackTrace();
									}
									return (result>0)?1:(result==0?0:-1);
								}
							});
						}catch (ArrayIndexOutOfBoundsException e){
							e.printStackTrace();
						}
						// Kept on the phone too, newest first, up to the first alarm already stored.
						new AlarmUtil().saveAlarmInfo(getApplicationContext(), alarmInfos, mGid);
						// One request fetches the file records for every alarm id in the page.
						ArrayList<FileInfo> fileInfos = returnCodeResolve.getHistoryAlarmFiles(1, allAlarmIds);
						if(fileInfos != null){
							new AlarmUtil().saveFileInfo(getApplicationContext(), fileInfos);
							// New maps for each page. The adapter keeps the first map it gets and
							// merges later ones into it, so earlier rows keep their files.
							mAlarmVideoFileMap = new HashMap<String, ArrayList<String>>();
							mAlarmPicLocalFileMap = new HashMap<String, ArrayList<String>>();
							mAlarmPicCloudFileMap = new HashMap<String, ArrayList<String>>();
							mFileInDeviceLocal = new ArrayList<String>();
							// Alarms are walked from last to first, and for each one the file
							// records are walked from last to first. A record belongs to the alarm
							// when the ids are equal.
							for (int i = alarmInfos.size()-1; i >= 0; i--) {
								AlarmInfo ai = alarmInfos.get(i);
								Long aiId = ai.getAlarmId();
								ArrayList<FileInfo> fileInfoItems = new ArrayList<FileInfo>();
								ArrayList<String> videoFiles = new ArrayList<String>();
								ArrayList<String> localPicFiles = new ArrayList<String>();
								ArrayList<String> cloudPicFiles = new ArrayList<String>();
								for (int j = fileInfos.size()-1; j >= 0; j--) {
									FileInfo fi = fileInfos.get(j);
									if(fi.getAlarmId() == aiId){
										fileInfoItems.add(fi);
										String filename = fi.getFileName();
										// Type 1 records are videos. Cloud video names lose a
										// leading slash before being listed.
										if(fi.getFileType() == 1){
											if(filename.contains(TestSplit.CLOUD_FILE_EX) && filename.startsWith("/")){
												filename = filename.substring(1);
											}
											videoFiles.add(filename);
										}else{
											//处理图片
											if(fi.getLocation() == 0){
												//文件在本地
												Log.d(TAG, "file is in local");
												mFileInDeviceLocal.add(filename);
											}else{
												//文件在云存储
												Log.d(TAG, "file is in cloud");
												if(mFileInCloud == null){
													mFileInCloud = new ArrayList<String>();
												}
												mFileInCloud.add(filename);
											}
											// Every picture, wherever it is stored, gets the local
											// path it will be saved under. The path uses only the
											// name after the last slash, so the list shows it once
											// it exists.
											String picfilename = Environment.getExternalStorageDirectory() + "/langtao/testalarm/"
													+ Constants.userName + "/" + mGid + "/" + getFileNameNoEx(filename);

											localPicFiles.add(picfilename);
										}
									}
								}
								// Alarms with no pictures or no videos get no map entry. The
								// adapter then hides the pictures or greys out the video link.
								if(localPicFiles.size() != 0){
									mAlarmPicLocalFileMap.put(""+ai.getAlarmId(), localPicFiles);
								}

								if(videoFiles.size() != 0){
									mAlarmVideoFileMap.put(""+ai.getAlarmId(), videoFiles);
								}
							}
							// The list changes on the main thread. The time list grows by the page
							// size, and that moves the next load-more offset forward.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									isLording = false;
									for (int i = 0; i < alarmInfos.size(); i++) {
										mAlarmTimeList.add(""+alarmInfos.get(i).getAlarmTime());
									}
									mAlarmAdapter.setVideoFilesPath(mAlarmVideoFileMap);
									mAlarmAdapter.setPicFilesPath(mAlarmPicLocalFileMap);
									mAlarmInfos.addAll(alarmInfos);
									mAlarmAdapter.notifyDataSetChanged();
								}
							});
							// Resets the wrap counter for the new queue. The reversal undoes the
							// backward walk above, so device pictures are fetched in the list's
							// newest-first order. Both download loops then start.
							mMaxTryDown = 0;
							Collections.reverse(mFileInDeviceLocal);
							handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
							handler.sendEmptyMessage(handler.CODE_DOWN_CLOUD_PNG);
							return;
						}
					}
				}
				// A page that returns no alarms or no files ends the load so later pulls can run.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLording = false;
					}
				});
			}
		});
	}

	private void startDownloadPng() {	
		// Refreshes the rows each step so pictures saved by the last download show up.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAlarmAdapter.notifyDataSetChanged();
			}
		});
		// An empty queue ends the device loop until a later page fills it.
		if(mFileInDeviceLocal == null){
			Log.d(TAG, "first down test  ");
			return;
		} else if (mFileInDeviceLocal.isEmpty() ) {
			return;
		}
		
		// Position of the file last requested. It is -1 when nothing has been requested or that
		// file is not in this page's queue, and the else branch turns -1 into 0.
		index = -1;
		if( mDownLoadingFile != null){
			index = mFileInDeviceLocal.indexOf(mDownLoadingFile);
		}
		// After the last entry the scan wraps to the start and counts a pass. Counting 1, 2 and
		// then 3 means the third wrap stops the channel instead of scanning.
		if(index == (mFileInDeviceLocal.size()-1)){
			index = 0;
			Log.e(TAG, "check file");
			
			mMaxTryDown++;
			if(mMaxTryDown > 2){
				handler.sendEmptyMessage(handler.CODE_STOP_CONNECt);
				Log.d(TAG, "end download file");
				return;
			}
		}else{
			// The scan moves past the file last requested, so a file that failed is not requested
			// again at once.
			index++;
		}
		if(index ==-1)
			index = 0;
		// Picks the first file from here on that is not yet saved and connects after one second.
		// If every remaining file exists, nothing is posted and the loop rests.
		for (int i = index; i < mFileInDeviceLocal.size(); i++) {
			String filename = mFileInDeviceLocal.get(i);
			boolean exist = isExistInStorge(filename);
			if(exist){
				Log.d(TAG, "file exist "+filename);
				continue;
			} else{
				Log.d(TAG, "star download file " + filename);
				mDownLoadingFile = filename;
				handler.sendEmptyMessageDelayed(handler.CODE_CONNECT, 1000);
				return;
			}
		}
	}

	/**
	 * 下载云存储中的告警图片
	 */
	private void getHistroyCloudPngUrl() {
		// The cloud loop has the same shape as the device loop: resume after the last file, wrap,
		// and give up on the third wrap.
		if (mFileInCloud == null || mFileInCloud.size() < 1) {
			return;
		}

		int downIndex = -1;
		if (mDownloadingCloudFile != null)
			downIndex = mFileInCloud.indexOf(mDownloadingCloudFile);
		if (downIndex == (mFileInCloud.size() - 1)) {
			downIndex = 0;
			mMaxTryCloud++;
			if (mMaxTryCloud > 2) {
				return;
			}
		} else {
			downIndex++;
		}
		Log.d(TAG, "start download cloud ");
		// The marker moves past files already saved too, so the next call resumes after the last
		// one checked.
		for (int i = downIndex; i < mFileInCloud.size(); i++) {
			mDownloadingCloudFile = mFileInCloud.get(i);
			boolean exist = isExistInStorge(mDownloadingCloudFile);
			if (exist) {
				Log.v(TAG, "exist file " + mDownloadingCloudFile);
				continue;
			} else {
				// The device's comid comes from the cached device record. Without a record the
				// cloud loop stops.
				DeviceInfo device = Constants.queryDevice(true, mGid);
				if (device == null) {
					Log.d(TAG, "device == null");
					return;
				}
				String comid = device.getComid();

				// Any earlier transfer is stopped before a new source is built for this file.
				if (cloudPngDownload != null) {
					cloudPngDownload.stop();
					cloudPngDownload = null;
				}
				cloudPngDownload = new AliOSSSource(new MyAliDataSource());
				String file = mDownloadingCloudFile;
				if (mDownloadingCloudFile.startsWith("/")) {
					file = mDownloadingCloudFile.substring(1);
				}
				// The object path is "alarmpic/", then the gid, then the name without a leading
				// slash.
				cloudPngDownload.setMetaData(comid, mGid, "alarmpic/" + mGid + "/" + file, true);
				// Returns at once. MyAliDataSource.onEnds posts the next step when the transfer
				// finishes.
				cloudPngDownload.start();
				Log.d(TAG, "start download cloud = " + file);
				return;
			}
		}

	}

	/**
	 * @param fileName
	 * @return
	 * 获取SD卡内PNG图片路径
	 */
	private String getRealPathInStorage(String fileName) {
		//判断sd是否可用
		boolean sdExist = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		// Returns null when external storage is not mounted. The adapter then has no path to show
		// or open.
		if (!sdExist) {
			return null;
		}else{
			String picFileName = getFileNameNoEx(fileName);
			String filePathName = Environment.getExternalStorageDirectory()+"/langtao/testalarm/" + Constants.userName + "/"+mGid +"/"+picFileName;
			return filePathName;
		}
	}

	/**
	 * @param fileName
	 * @return
	 *  SD卡内是否存在此图片
	 */
	private boolean isExistInStorge(String fileName) {
		//判断sd是否可用
		boolean sdExist = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (!sdExist) {
			return false;
		}else{
			String picFileName = getFileNameNoEx(fileName);
			String filePathDir = Environment.getExternalStorageDirectory()+"/langtao/testalarm/" + Constants.userName + "/"+mGid;
			File filePathName = new File(filePathDir);
			// Names match without regard to case, and a file must be over ten bytes long. An empty
			// or nearly empty write therefore counts as missing and is fetched again.
			if((filePathName.exists()) && (filePathName.isDirectory()) ){
				for(File tFile  : filePathName.listFiles()){
					if(tFile.getName().equalsIgnoreCase(picFileName)){
						if(tFile.length() > 10){
							return true;
						}
					}
				}
				return false;
			}
		}

		return false;
	}
	private void initTitleBar() {
		TitleBarView titlebar = (TitleBarView)findViewById(R.id.titlebar);
		titlebar.setRightText(getResources().getString(R.string.clear));
		titlebar.setRightTextColor(getResources().getColor(R.color.background_white));
		titlebar.setTitle(R.string.alarm);
		// The presenter reports the result of deleting this device's messages, and the callback
		// applies it on the main thread.
		presenter = new DelAlarmMsgPresenter(this, new PresnenterCallBack() {
			
			@Override
			public void onAcivityResult(final Object[] result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A first result of RESULTBYGID means the server deleted the messages. Only then are
						// local pictures and the list cleared.
						int ints = (Integer) result[0];
						if(ints == DelAlarmMsgPresenter.RESULTBYGID){
							deleteCurrentDir();
							if(mAlarmInfos != null){
								mAlarmInfos.clear();
								mAlarmAdapter.notifyDataSetChanged();
							}
							mFileInDeviceLocal.clear();
							mXListView.setPullLoadEnable(false);
							tvnonewdata.setVisibility(View.VISIBLE);
						}else{
							showToast(R.string.deletefail);
						}
					}
				});
			}
		});
		// Right button asks to clear all messages; left button closes the screen.
		titlebar.setTitleBarClickListener(new TitleBarHandler(){
			@Override
			public void ClickRight() {
				showDeleteFileDialog();
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});
	}

	private void showDeleteFileDialog() {
		new AlertDialog.Builder(DeviceAlarmMessageActivity.this).setTitle(R.string.dialog_system_tip).setMessage(R.string.dialog_delete_singlecache).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button sends the delete request. The result arrives in the
				// presenter callback.
				presenter.delMsgByDev(mGid);
			}
		}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}
	//通过递归法实现文件夹中文件的遍历和删除。
	private void delete(File file) {
		// For a file, the BitmapUtils cache entry for its path is dropped first, so a deleted
		// picture is not shown from cache.
		if(file.isFile()){
			bitmapUtils.clearCache(file.getPath().toString());
			file.delete();
			return;
		}

		// Children are deleted before their directory, because File.delete removes only empty
		// directories.
		if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			if(childFiles==null||childFiles.length==0){
				file.delete();
				return;
			}
			for(int i=0;i<childFiles.length;i++){
				delete(childFiles[i]);
			}
			file.delete();
		}
	}
	/*
	 * 清空本地当前设备历史数据缓存
	 */
	private void deleteCurrentDir(){
		boolean sdExist = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (!sdExist) {
			return;
		}else{
			// Deletes only the folder for this user and device, the same folder where downloads
			// are saved.
			String filePathDir = Environment.getExternalStorageDirectory()+"/langtao/testalarm/" + Constants.userName + "/"+mGid;
			File dirFile = new File(filePathDir);
			if(dirFile!=null&&dirFile.exists()&&dirFile.isDirectory()){
				delete(dirFile);
			}
		}
	}

	/**
	 * Builds one row per loaded alarm: time, a video link, and up to three pictures read from
	 * local paths keyed by the alarm id string.
	 */
	class AlarmAdapter extends BaseAdapter {
		private ArrayList<AlarmInfo> mAlarmInfos;
		private HashMap<String,ArrayList<String>> videoFiles;
		private HashMap<String,ArrayList<String>> picFiles;
		/**
		 * This separate BitmapUtils is created on first use in getView, with a placeholder image
		 * for loading and failure.
		 */
		private BitmapUtils bitmapUtils;

		public AlarmAdapter(HashMap<String,ArrayList<String>> videoFiles,ArrayList<AlarmInfo> alarmInfos){
			this.videoFiles = videoFiles;
			this.mAlarmInfos = alarmInfos;
		}
		
		/**
		 * The first map is stored as is, and later maps are merged in with putAll. Notifying
		 * through runOnUiThread makes the call usable from any thread.
		 */
		public void setPicFilesPath(HashMap<String,ArrayList<String>> picFiles) {
			if(this.picFiles == null){
				this.picFiles = picFiles;
			}else{
				this.picFiles.putAll(picFiles);
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		public void setVideoFilesPath(HashMap<String,ArrayList<String>> videoFiles){
			if(this.videoFiles == null){
				this.videoFiles =videoFiles;
			}else{
				this.videoFiles.putAll(videoFiles);
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		
		public void clearCacle(String fileName){
			if(bitmapUtils != null){
				bitmapUtils.clearCache(fileName);
			}
		}
		
		@Override
		public int getCount() {
			// With no list the adapter shows zero rows.
			return mAlarmInfos == null ? 0 : mAlarmInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse views through ViewHolder tags, so every branch below must set the visibility
		 * and state of each view again.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(DeviceAlarmMessageActivity.this, R.layout.alarmitem_view, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time_alarm);
				holder.devicepic = (ImageView) convertView.findViewById(R.id.alarm_devicepic);
				holder.pic1 = (ImageView) convertView.findViewById(R.id.alarm_pic1);
				holder.pic2 = (ImageView) convertView.findViewById(R.id.alarm_pic2);
				holder.pic3 = (ImageView) convertView.findViewById(R.id.alarm_pic3);
				holder.history_mv = (TextView) convertView.findViewById(R.id.his_mv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(mAlarmInfos.get(position) != null){
				final AlarmInfo alarmInfo = mAlarmInfos.get(position);
				String time = alarmInfo.getAlarmTime();
				final String alarmId = alarmInfo.getAlarmId()+"";
				holder.time.setText(time);

				// The video link is green and enabled only when the alarm has at least one video
				// name and the first name does not contain "null".
				if(videoFiles != null){
					if(videoFiles.get(alarmId)==null){
						holder.history_mv.setTextColor(getResources().getColor(R.color.background_white));
						holder.history_mv.setEnabled(false);
					}else if(videoFiles.get(alarmId).size()<1){
						holder.history_mv.setTextColor(getResources().getColor(R.color.background_white));
						holder.history_mv.setEnabled(false);
					}else if(videoFiles.get(alarmId).get(0).contains("null")){
						holder.history_mv.setTextColor(getResources().getColor(R.color.background_white));
						holder.history_mv.setEnabled(false);
					}else{
						holder.history_mv.setTextColor(getResources().getColor(R.color.GREEN));
						holder.history_mv.setEnabled(true);
					}
				}else{
					holder.history_mv.setTextColor(getResources().getColor(R.color.background_white));
					holder.history_mv.setEnabled(false);
				}

				holder.history_mv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The link is enabled only when this entry exists. Cloud videos are
						// refused with a toast while cloud recording is off.
						if(videoFiles.get(alarmId).get(0).contains(TestSplit.CLOUD_FILE_EX)){
							if(!isCloudRecordEnable){
								showToast(R.string.device_cloud_isuseing);
								return;
							}
						}
					}
				});
				final ImageView[] imgs = new ImageView[]{
						holder.pic1,
						holder.pic2,
						holder.pic3
				};

				if(picFiles != null){
					ArrayList<String> picUrls = picFiles.get(alarmId);
					if(picUrls != null){	
						// Shows as many picture slots as there are pictures, up to three. For
						// example, with five pictures all three slots show the first three.
						if (picUrls.size() == 1) {
							holder.pic1.setVisibility(View.VISIBLE);
							holder.pic2.setVisibility(View.GONE);
							holder.pic3.setVisibility(View.GONE);
						} else if (picUrls.size() == 2) {
							holder.pic1.setVisibility(View.VISIBLE);
							holder.pic2.setVisibility(View.VISIBLE);
							holder.pic3.setVisibility(View.GONE);
						} else if (picUrls.size() >= 3) {
							holder.pic1.setVisibility(View.VISIBLE);
							holder.pic2.setVisibility(View.VISIBLE);
							holder.pic3.setVisibility(View.VISIBLE);
						} else {
							holder.pic1.setVisibility(View.GONE);
							holder.pic2.setVisibility(View.GONE);
							holder.pic3.setVisibility(View.GONE);
						}
						// Loops over min(size, 3) pictures, matching the visible slots set above.
						for (int i = 0; i < (picUrls.size() > 3 ? 3 : picUrls.size()); i++) {
							if (bitmapUtils == null) {
								bitmapUtils = new BitmapUtils(holder.history_mv.getContext());
								bitmapUtils.configDefaultLoadingImage(R.drawable.testlist);
								bitmapUtils.configDefaultLoadFailedImage(R.drawable.testlist);
							}
							final String picUrl = picUrls.get(i);
							final String realPath = getRealPathInStorage(picUrl);
							// Loads from the local path. The placeholder stays until the download
							// loop has saved the file and a later refresh runs.
							bitmapUtils.display(imgs[i], realPath);
							// Tapping a picture opens ImageShower with its local path. A null path
							// makes the tap do nothing.
							imgs[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (realPath != null) {
										Intent intentpic3 = new Intent(DeviceAlarmMessageActivity.this, ImageShower.class);
										intentpic3.putExtra("url", realPath);
										startActivity(intentpic3);
									}
								}
							});
						}
					}else{
						holder.pic1.setVisibility(View.GONE);
						holder.pic2.setVisibility(View.GONE);
						holder.pic3.setVisibility(View.GONE);
					}
				}
				
			}
			return convertView;
		}
		/**
		 * Caches the row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder{
			TextView time;
			TextView history_mv;
			ImageView pic1;
			ImageView pic2;
			ImageView pic3;
			ImageView devicepic;
			LinearLayout pic_layout;

			public void setPicFilePath(ArrayList<String> filePaths){
				if(pic_layout != null && filePaths != null){
					for (int i = 0; i < filePaths.size(); i++) {
					}
				}
			}
			
		}
	}
	
	private void connectTo() {
		// With a channel already up, the current file is requested again at once, with no
		// reconnect.
		if(isConnting){
			handler.sendEmptyMessage(handler.CODE_SEND_DOWN);
			return;
		}
		// Missing credentials are only logged, and the connection is still tried.
		if(mDevPwd == null || mDevUser == null || mGid == null){
			Log.e(TAG,"gid or pwd or user is null");
		}
		Log.d(TAG, "gid = "+mGid);
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// On a pool thread, any old channel is stopped before a new one is built. The
				// request is sent later, from onAuthorized.
				stop();
				mChannel = new GlnkChannel(new MySettingDataSource());
				mChannel.setMetaData(mGid, mDevUser,mDevPwd, 0, 3, 0);
				if(mChannel != null){
					mChannel.start();
					isConnting = true;
				}
			}
		});
	}
	private void stop(){
		// The flag is cleared first, so the next connectTo opens a fresh channel.
		isConnting = false;
		if(mChannel != null ){
			mChannel.stop();
			if(mChannel != null){
			}
			mChannel = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending and delayed messages are dropped before the channel and the cloud transfer are
		// stopped.
		handler.removeCallbacksAndMessages(null);
		stop();
		if (cloudPngDownload != null) {
			cloudPngDownload.stop();
			cloudPngDownload = null;
		}
	}
	/**
	 * Channel callbacks for the device picture download. Each outcome posts a handler message so
	 * the loop continues on the main thread.
	 */
	class MySettingDataSource extends DataSourceListener2{
		@Override
		public void onDisconnected(int errcode) {
			
		}

		@Override
		public void onPermision(int permission) {

		}

		@Override
		public void onReConnecting() {
			Log.v("test", "-------> onReConnecting");
		}

		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			Log.v("test",result+"---onAuthorized------>");
			try {
				// Only result 1 sends the file request. Any other result shows a toast and posts
				// nothing, so the device loop rests.
				if (result != 1) {
					Toast.makeText(getApplicationContext(), "验证失败，请重新获取数据", Toast.LENGTH_SHORT).show();
				} else if(result == 1){
					handler.sendEmptyMessage(handler.CODE_SEND_DOWN);
				}
			} catch (Exception e) {
			}
		}

		public void onRecvDevRecVersion(int major, int minor) {

		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			Log.v("test","in the onIOCtrl");
			// Response, data and end-of-file messages form one transfer. Any failure posts
			// CODE_DOWN_PNG so the loop moves on.
			switch (type) {
				case TLV_T_DOWNLOAD_RECORD_RSP:
					Log.v("filt test", "filt test in the TLV_T_DOWNLOAD_RECORD_RSP------>");
					try {
						// A response that cannot be read skips this file.
						downResp = _TLV_V_DownloadRecordResponse.deserialize(data, 0);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
						return;
					}
					Log.v(TAG,"downResp.result------>"+downResp.result);
					Log.v(TAG,"downResp.length------>"+downResp.length);
					// A refused request skips to the next file.
					if (downResp.result != 1) {
						Log.v("test","i am in the downResp.result != 1 afterr the getstarted");
						handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
						return;
					}else{
						System.out.println("downResp.length "+downResp.length);
						if(downResp.length > 1024 *300){
							bufall = null;
							Log.v(TAG, "downResp.length------>more than 100k");
							// The buffer is sized to the announced length. allocateFileBuffer
							// returns null for a negative length or when memory runs out, and then
							// the file is skipped.
							bufall = allocateFileBuffer(downResp.length);
						}else {
							bufall = allocateFileBuffer(downResp.length);
						}
						if(bufall == null){
							handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
							return;
						}
					}
					break;
				case TLV_T_FILEDATA:
					Log.v("filt test", "filt test in the TLV_T_FILEDATA------>");
					if(bufall == null){
						handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
						return;
					}
					try {
						// Chunks are appended in order. If they exceed the announced length, put
						// throws, and the exception is caught so that chunk is dropped.
						bufall.put(data);
					} catch (Exception e) {
					}
					break;
				case TLV_T_DOWNLOAD_FILE_EOF:
					Log.v("filt test", "filt test in the TLV_T_DOWNLOAD_FILE_EOF----before the savebitmap-->");
					if(bufall == null){
						return;
					}
					if(bufall != null){
						// The whole backing array is decoded, and the image is saved under the
						// requested file's last path segment.
						saveBitmaptoPng.savePicFile(getApplicationContext(), Bytes2Bimap(bufall.array()), getFileNameNoEx(mDownLoadingFile), Constants.userName, mGid);
					}
					bufall.clear();
					bufall = null;
					Log.v("filt test", "filt test in the TLV_T_DOWNLOAD_FILE_EOF------>");
					// This path keeps the channel open, so the next file is requested on the same
					// connection after 300 ms.
					handler.sendEmptyMessageDelayed(handler.CODE_DOWN_PNG,300);
					break;
				default:
					break;
			}
		
			super.onIOCtrl(type, data);
		}

		@Override
		protected void onDownloadResp(int result, int length) {
			// The same start-of-transfer handling as the response message, reported through the
			// download callback.
			if (result != 1) {
				Log.v(TAG, "onDownloadResp");
				handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
			}else{
				if(length > 1024 *300){
					bufall = null;
					bufall = allocateFileBuffer(length);
				}else {
					bufall = allocateFileBuffer(length);
				}
				if(bufall == null){
					handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
				}
			}
		}

		@Override
		protected void onDownloadData(byte[] data) {
			Log.v(TAG, "onDownloadData");
			if(bufall == null){
				handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
				return;
			}
			try {
				// Appends as in the data message, with an overflow caught and that chunk dropped.
				bufall.put(data);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onDownloadEOF(int length) {
			if(bufall == null){
				return;
			}
			if(bufall != null){
				Log.v(TAG, "onDownloadEOF");
				saveBitmaptoPng.savePicFile(getApplicationContext(), Bytes2Bimap(bufall.array()), getFileNameNoEx(mDownLoadingFile), Constants.userName, mGid);
			}
			bufall.clear();
			bufall = null;
			// Unlike the end-of-file message, this path stops the channel, so the next file opens
			// a new connection.
			handler.sendEmptyMessage(handler.CODE_STOP_CONNECt);
			handler.sendEmptyMessageDelayed(handler.CODE_DOWN_PNG,300);
		}

		@Override
		public void onConnecting() {
			
		}

		@Override
		public void onConnected(int modeType, String version, int audiocap) {
			Log.v("test", "-------> onConnected");
		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {

		}
	}
	public void sendname(String fileName){
		// Does nothing without a channel or a file name. The send result is only logged.
		if(mChannel != null){
			if (fileName == null) {
				return;
			}
			int rs=1;
			_TLV_V_DownloadRecordRequest rep = new _TLV_V_DownloadRecordRequest();
			try {
				rs = mChannel.sendData(TLV_T_DOWNLOAD_RECORD_REQ, rep.serialize(fileName));
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.v("test","rs---------------------------->"+rs);
		}
	}
	/**
	 * Returns null for a negative length or when the heap cannot hold the buffer. A length of 0
	 * gives an empty buffer, which Bytes2Bimap turns into null.
	 */
	private static ByteBuffer allocateFileBuffer(int length) {
		if (length < 0) {
			Log.e(TAG, "invalid file length " + length);
			return null;
		}
		try {
			return ByteBuffer.allocate(length);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "cannot allocate file buffer " + length);
			return null;
		}
	}
	/**
	 * Returns null for an empty array. BitmapFactory also returns null for bytes it cannot decode.
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		 if (b.length != 0) {
			 return BitmapFactory.decodeByteArray(b, 0, b.length);
		 }
		 else {
			 return null;
		 }
	}

	/**
	 * Cloud transfer callbacks: onFileLength opens the target file, onFileData writes to it, and
	 * onEnds closes it and moves the cloud loop on.
	 */
	class MyAliDataSource extends AliOSSSourceCB {
		FileOutputStream out = null;

		@Override
		public void onFileData(byte[] buf) {
			Log.d(TAG, "onFile Data");
			// Data that arrives with no open file is dropped.
			if (out != null) {
				try {
					out.write(buf);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			super.onFileData(buf);
		}

		@Override
		public void onEnds(int len) {
			Log.d(TAG, "on ends " + len);
			// The next cloud step is posted only when a file was open. If the length was not
			// positive or the open failed, the cloud loop rests.
			if (out != null) {
				try {
					out.close();
					out = null;
				} catch (IOException e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessageDelayed(handler.CODE_DOWN_CLOUD_PNG, 100);
			}
			super.onEnds(len);
		}

		@Override
		public void onFileLength(int len) {
			Log.d(TAG, "onFileLength " + len);
			// Any file left open from an earlier transfer is closed before a new one is opened.
			if (out != null) {
				try {
					out.close();
					out = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (len > 0) {
				String dirPath = Environment.getExternalStorageDirectory() + "/langtao/testalarm/" + Constants.userName + "/"+mGid;

				File dir = new File(dirPath);
				try {
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The file is named after the last path segment, the same name isExistInStorge
					// looks for, and any earlier file with that name is overwritten.
					File file = new File(dir.getPath().toString() + File.separator + getFileNameNoEx(mDownloadingCloudFile));
					out = new FileOutputStream(file, false);
				} catch (IOException e) {
					out = null;
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "file length < 0");
			}
			super.onFileLength(len);
		}
	}
	/**
	 * Returns the text after the last slash, with the extension kept. "a/b/x.jpg" becomes "x.jpg",
	 * a name with no slash is returned whole, and null or empty input is returned unchanged.
	 */
	private String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf("/");
			filename = filename.substring(dot+1);
		}
		return filename;
	}
}
