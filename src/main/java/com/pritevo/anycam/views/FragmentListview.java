/*
 * Shows one tab's list of cameras, taken from the shared Constants.listServer and filtered and
 * sorted by ProcessLetterUtis for this fragment's device type, and keeps that list current through
 * a Handler. onCreate builds the list view and adapter, loads snapshot paths from external storage
 * and cached states from SharedPreferences on a pool thread, and schedules registration of each
 * device id with GlnkClient. Before a login, onCreateView may fill the list from the local
 * database. When logged in, deletion goes through a server call whose reply comes back as handler
 * message 91; when Constants.NoLogin is set, deletion goes straight to the local database. Other
 * entry points open playback, settings or cloud-record screens, and onChanged stores a device's
 * new status and refreshes the adapter.
 */
package com.pritevo.anycam.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.topnewgrid.tools.DataTools;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.WebPayActivity;
import com.pritevo.anycam.activity.device.DeviceSettingActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.video.GlnkCloudRecordPlayActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.image.BitMapLruCacheHelper;
import com.pritevo.anycam.image.FileCacheUtils;
import com.pritevo.anycam.image.ImageDowloader;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.ProcessLetterUtis;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentListview extends Fragment {

	/**
	 * Bundle key under which onSaveInstanceState stores mContent and onCreate reads it back.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String TAG = "FragmentListview";
	/**
	 * Tab title; onCreate compares it with string resources to choose deveiceType, and any other
	 * value hides the list.
	 */
	private String mContent = "Camera";
	private ListView mListView;
	private MylistAdapter mAdapter;
	/**
	 * Device type handed to the sorter and adapter: "1" for the camera tabs, "20" for the AP tab.
	 * Most lifecycle work runs only when this is "1" or Constants.NoLogin is set.
	 */
	private String deveiceType = "1";

	private RelativeLayout layout;
	/**
	 * Device picked for a logged-in deletion; the message 91 branch deletes the database row by
	 * its devno, and initDialog reads its type and credentials.
	 */
	private DeviceInfo info;
	private int screenWidth;

	/**
	 * Set while parsing the cloud status reply; when true, the callback shows a toast instead of
	 * opening a screen.
	 */
	private boolean isUseing;
	private int toXDelta;
	private int toYDelta;

	String filePath;
	private Context context;
	private int screenHeight;
	private float pic2height;

	private ArrayList<Integer> statuslist = new ArrayList<Integer>();
	/**
	 * Keyed by device id, holding the int status as a string; filled from preferences by
	 * updatestatusMap and changed by onChanged.
	 */
	private HashMap<String, String> mGidStatus = new HashMap<String, String>();// 用来修改状态
	/**
	 * Keyed by snapshot file name without extension, in lower case, with the full file path as
	 * value; filled by updatepic.
	 */
	private HashMap<String, String> mGidPics = new HashMap<String, String>();// 用来展示图片路径

	private float toX;
	private float toY;
	private Bitmap bitMap;
	/**
	 * Id of the device most recently sent to playback.
	 */
	String gidpaly = "";

	private int failconut;

	/**
	 * Set to true by a matching cloud entry with msgId "8"; passed to the cloud playback screen
	 * only when true.
	 */
	private boolean noConintue;
	/**
	 * Taken from the first entry under the device's id in the reply's stodevlist; sent as an int
	 * extra only when non-empty.
	 */
	private String triggertype;

	/**
	 * Public no-argument constructor that the framework uses when it re-creates the fragment;
	 * context stays null on that path.
	 */
	public FragmentListview(){
		
	}

	/**
	 * Keeps the context for dialogs and database access; the lint suppression covers constructors
	 * with arguments, which the framework never calls when re-creating a fragment.
	 */
	@SuppressLint("ValidFragment")
	public FragmentListview(Context context){
		this.context = context;
	}
	
	@SuppressLint("ValidFragment")
	public FragmentListview(String content,Context context){
		mContent = content;
		this.context = context;
	}
	/**
	 * The content string decides which device type the new fragment shows.
	 */
	public static FragmentListview newInstance(String content,Context context) {
		FragmentListview fragment = new FragmentListview(content,context);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Restores the tab title after re-creation so the same device type is chosen again.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// Screen size in pixels, used later by initDialog to size the zoom dialog and its large
		// image.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The list view is inflated once per fragment instance here; onCreateView moves it into
		// each new layout.
		View view = (View) inflater.inflate(R.layout.layout_listview, null);
		mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
		mListView.setDividerHeight(0);

		if (mContent.equals(getString(R.string.tab_camera)) || mContent.equals(getString(R.string.tab_wificamera))) {
			mListView.setVisibility(View.VISIBLE);
			deveiceType = "1";
		} else if (mContent.equals(getString(R.string.tab_apcamera))) {
			mListView.setVisibility(View.VISIBLE);
			deveiceType = "20";
		} else {
			mListView.setVisibility(View.GONE);
		}
		// Everything below runs only for camera tabs or in no-login mode; otherwise mAdapter stays
		// null and the list stays empty.
		if (Constants.NoLogin || deveiceType.equals("1")) {
			// Queues UPDATE_GLNK for two seconds later, so device ids are registered with
			// GlnkClient after the SDK init on the next line.
			GlnkBuilde();
			SDKinitUtil.initGlnkSDK();
			if (Constants.listServer != null) {
				// The adapter is built here only when the shared list is already loaded; otherwise
				// the UPDATE_STATE_FLAG branch of the handler builds it later.
				mAdapter = new MylistAdapter(statuslist, ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType),
						getActivity(), path, picname, deveiceType  );
				// Both maps may still be empty here, since the pool task below fills them; fresh
				// values reach the adapter through onResume and the UPDATE_STATE_FLAG message.
				mAdapter.updateRealStatus(mGidStatus);
				mAdapter.updateRealPics(mGidPics);
				mListView.setAdapter(mAdapter);
			}
			/**
			 * 不要在主线程做IO操作
			 */
			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Statuses are read before snapshot paths, both on a pool thread, and both
					// write maps that the main thread also reads.
					updatestatusMap();
					updatepic();
				}
			});
			initswipelistview();

			// In no-login mode the list is reloaded through Constants.getListInInfo2; with a login
			// pending, listServer is replaced by every DeviceInfo row in the local database.
			if (Constants.NoLogin) {
				Constants.getListInInfo2(getActivity());
			} else {
				if (!GlnkApplication.HAS_LOGIN) {
					if (mAdapter != null) {
						DbUtils dbUtilsSqlite = DbUtils.create(getActivity().getApplicationContext(),
								GlnkApplication.upgradeListener);
						try {
							Constants.listServer = dbUtilsSqlite.findAll(DeviceInfo.class);
							mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType));
						} catch (DbException e) {
							e.printStackTrace();
						} finally {
							// The database handle is closed in finally, so a failed query still
							// releases it.
							if (dbUtilsSqlite != null) {
								dbUtilsSqlite.close();
							}
						}
					}
				}
			}
			// The main activity shows its add-device view when there are no devices and hides it
			// otherwise.
			if( Constants.listServer == null || Constants.listServer.size() == 0 ){
				((MainActivity)getActivity()).showAddView();
			}
			else{
				((MainActivity)getActivity()).AddViewsetGone();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A new layout is built on every call; the list view created in onCreate is moved into it.
		layout = new RelativeLayout(getActivity());
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.removeAllViews();
		if (Constants.NoLogin || deveiceType.equals("1")) {
			// A view can have only one parent, so the list is removed from the old layout before
			// being added to the new one.
			ViewGroup vg = (ViewGroup) mListView.getParent();
			if (vg != null) {
				vg.removeView(mListView);
			}
			layout.addView(mListView);
			if (!Constants.NoLogin) {
				if (!GlnkApplication.HAS_LOGIN) {
					MyThreadPool.getInstance().submit(new Runnable() {
						@Override
						public void run() {
							DbUtils dbUtilsSqlite = null;
							try {
								dbUtilsSqlite = DbUtils.create(getActivity().getApplicationContext(),
										GlnkApplication.upgradeListener);
								// The database read runs on a pool thread; the sorted result goes
								// to the adapter on the handler's thread as message 9.
								List<DeviceInfo> list = dbUtilsSqlite.findAll(DeviceInfo.class);
								List<DeviceInfo> sortGidForLetter = ProcessLetterUtis.getInstance().sortGidForLetter(list, deveiceType);
								// the phone's copy shows only until the login brings the server's list
								if (!GlnkApplication.HAS_LOGIN && Constants.listServer == null) {
									Constants.listServer = list;
									Message msgd = Message.obtain(handler, 9);
									msgd.obj = sortGidForLetter;
									handler.sendMessage(msgd);
								}
							} catch (DbException e) {
								e.printStackTrace();
							} finally {
								if (dbUtilsSqlite != null) {
									dbUtilsSqlite.close();
								}
							}

						}
					});

				}
			}
		}

		return layout;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Constants.NoLogin || deveiceType.equals("1")) {
			if (mAdapter != null) {
				// Re-sorts the current shared list into the adapter so it matches listServer when
				// the fragment is shown again.
				mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Constants.NoLogin || deveiceType.equals("1")) {
			if (bitMap != null && bitMap.isRecycled()) {
				bitMap.recycle();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (Constants.NoLogin || deveiceType.equals("1")) {
			Log.d(TAG, "Fragmen is on resume");
			if (mAdapter != null) {
				// Clears the adapter's isInit flag before the delayed refresh below.
				mAdapter.isInit = false;
			}

			// One second after resuming, the adapter gets the re-sorted shared list; when
			// Constants.updatepic is set, the snapshot folder is also rescanned on this thread,
			// statuses and paths are pushed, and Fresco's image pipeline is resumed.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mAdapter != null) {
							mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType));
							if (Constants.updatepic) {
								updatepic();
								mAdapter.updateRealStatus(mGidStatus);
								mAdapter.updatepic(path, picname);
								Fresco.getImagePipeline().resume();
							}

					}

				}
			}, 1000);
		}
		
	}
	
	public void GlnkBuilde() {
		if (deveiceType.equals("1")) {
			// Removing the pending message first means that several calls within two seconds lead
			// to a single registration pass.
			handler.removeMessages(UPDATE_GLNK);
			handler.sendEmptyMessageDelayed(UPDATE_GLNK, 2000);
		}
	}

	public void handGlnkBuilde() {
		// Adds each device id in listServer to GlnkClient once; Constants.GlnkBuildeGids remembers
		// ids already added across calls. For example, with list [A, B] and remembered [A], only B
		// is added and then recorded.
		GlnkClient glnkClient = GlnkClient.getInstance();

		if (Constants.listServer != null) {
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (Constants.listServer.size() > i) {
					String gid = Constants.listServer.get(i).getDevno();
					boolean has = false;
					if (Constants.GlnkBuildeGids.size() > 0) {
						for (String g : Constants.GlnkBuildeGids) {
							if (gid.equals(g)) {
								has = true;
								break;
							}
						}
					}
					if (!has) {
						glnkClient.addGID(gid);
						Constants.GlnkBuildeGids.add(gid);
					}
				}
			}
			Log.e(TAG, "device is Builde");
		}
	}

	int whichgid;

	public void initswipelistview() {

	}

	/**
	 * Message codes: 30 refreshes statuses and pictures, 40 registers ids with GlnkClient; the
	 * handler also handles 0, 9 and 91, sent from elsewhere.
	 */
	private final  int UPDATE_STATE_FLAG = 30;
	private final  int UPDATE_GLNK = 40;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by onChanged with a 500 ms delay. If devices exist but no snapshot path was
			// loaded, the folder is rescanned; the adapter is created if onCreate could not create
			// it, then gets the current maps.
			case UPDATE_STATE_FLAG:
				if (Constants.listServer != null) {
						if (Constants.listServer.size() > 0) {
							if (path.size() == 0) {
								updatepic();
							}
						}

				}
				if (getActivity() != null) {
					if (mAdapter == null) {
						mAdapter = new MylistAdapter(statuslist,Constants.listServer,  getActivity(), path, picname, deveiceType );
						mListView.setAdapter(mAdapter);
					}
					mAdapter.updateRealStatus(mGidStatus);
					mAdapter.updateRealPics(mGidPics);
				}
				break;
			case UPDATE_GLNK:
				handGlnkBuilde();
				break;
			// Delete reply carrying an error code string: null means no network result, "1" means
			// success and refreshes the list, and any other code is not acted on.
			case 0:
				DialogUtil.dismissDialog();
				String errocode = (String) msg.obj;
				if (errocode == null) {
					Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();

				} else {
					if (errocode.equals("1")) {
						Toast.makeText(getActivity(), R.string.delete_device_success, Toast.LENGTH_SHORT).show();
						mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType));
					}
				}
				break;

			// List read from the local database by onCreateView's pool task, already sorted.
			case 9:
				if(mAdapter!=null){
					List<DeviceInfo> ll = (List<DeviceInfo>)msg.obj;
					mAdapter.updatelist(ll);
				}
				break;
			// Reply from returnCodeResolve.devicedelete, with the device id under "gid" and the
			// server code under "errocode". Code "1" removes the device locally and restarts the
			// main activity's service; "4", "2" and other codes only show a toast.
			case 91:
				DialogUtil.instance();
				DialogUtil.dismissDialog();
				Map<String, String> temp = (Map<String, String>)msg.obj;
				String gid = temp.get("gid");
				 errocode = temp.get("errocode");
				if (errocode == null) {
					Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				}
				switch (errocode) {
				case "1":
					if (Constants.MainisStart) {
						Intent intent1 = new Intent("com.pritevo.anycam.addvice");
						intent1.putExtra("isdel", true);
						intent1.putExtra("gid", gid);
						getActivity().sendBroadcast(intent1);
					}
					DbUtils dbUtilsSqlite1 = DbUtils.create(context.getApplicationContext(),
							GlnkApplication.upgradeListener);
					try {
						// The row is removed by the devno of the info field set in deleteDeivce,
						// not by the gid carried in the message.
						dbUtilsSqlite1.delete(DeviceInfo.class, WhereBuilder.b("devno", "=", info.getDevno()));

						Constants.listServer = dbUtilsSqlite1.findAll(DeviceInfo.class);
					} catch (DbException e) {
						e.printStackTrace();
					} finally {
						if (dbUtilsSqlite1 != null) {
							dbUtilsSqlite1.close();
						}
					}
					Toast.makeText(getActivity(), R.string.delete_device_success, Toast.LENGTH_SHORT).show();
					List<DeviceInfo> pp = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,
							deveiceType);
					mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,
							deveiceType));
					((MainActivity)getActivity()).stopService();	
					((MainActivity)getActivity()).initService();
					// pp is the re-sorted list for this tab; when it is empty the add-device view
					// is shown.
					if( pp == null||pp.size() == 0 ){
						((MainActivity)getActivity()).showAddView();
					}
					break;
					case "4" :
						Toast.makeText(getActivity(), R.string.device_not_exist, Toast.LENGTH_SHORT).show();
						break;
					case "2" :
						Toast.makeText(getActivity(), R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getActivity(), R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
						break;
				}
				// 把删除的图片也删除了
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// This cleanup runs for every non-null reply code, not only for "1", and
					// touches only the snapshot named after the deleted id.
					String path = Environment.getExternalStorageDirectory() + "/langtao/lastpicture";
					File getfile = new File(path);
					if (getfile!=null && getfile.exists() && getfile.isDirectory() && getfile.isDirectory()) {
						File[] files = getfile.listFiles();
						if (files != null && files.length > 0) {
							for (int i = 0; i < files.length; i++) {
								if (files[i].getName().equals(gid + ".jpg")) {
									Log.v(TAG, files[i].getPath());
									// Both caches are keyed by the file path with every non-word
									// character stripped, the same key initDialog reads; for
									// example "/mnt/lastpicture/ab12.jpg" becomes
									// "mntlastpictureab12jpg".
									BitMapLruCacheHelper.getInstance()
											.removeBitmapFromMenCache(files[i].getPath().replaceAll("[^\\w]", ""));
									FileCacheUtils f = new FileCacheUtils(getActivity());
									f.removeFromSDCard(files[i].getPath().replaceAll("[^\\w]", ""));
								}
							}
						}
					}
				}

				break;

			default:
				break;
			}
		};
	};

	public void showDevice(DeviceInfo info) throws NullPointerException {
		// Opens live playback with the device's credentials; the snapshot is looked up by the
		// lower-case id, because updatepic stores keys in lower case.
		Intent intent = new Intent(getActivity(), GlnkPlayActivity.class);
		gidpaly = info.getDevno();
		intent.putExtra("gid", info.getDevno());
		intent.putExtra("user", info.getDevuser());
		intent.putExtra("pswd", info.getDevpwd());
		intent.putExtra("gidtype", "1");
		intent.putExtra("pic", mGidPics.get(info.getDevno().toLowerCase()));
		startActivity(intent);
	}

	public void toEdit(DeviceInfo info) throws NullPointerException {
		// Opens the settings screen with the whole DeviceInfo as an extra, besides its id.
		Intent intent = new Intent();
		intent.setClass(getActivity(), DeviceSettingActivity.class);
		intent.putExtra("gid", info.getDevno());
		intent.putExtra("device", info);
		startActivity(intent);
	}

	/**
	 * 查询云存储的状态
	 */
	private boolean isCloudRecordEnable;
	/**
	 * Asks the server whether cloud recording is available for a device, then opens cloud
	 * playback, shows an in-use toast or opens the payment page. Without a login it only shows a
	 * toast, which differs depending on whether the last login failed.
	 */
	public void freshDeviceCloudStatus(final DeviceInfo dinfo) {
		if (!GlnkApplication.HAS_LOGIN) {
			if (!Constants.loginFail) {
				showToastLong(R.string.please_login);
				return;
			} else {
				showToastLong(R.string.please_login_fail);
			}

			return;
		}
		DialogUtil.instance().showLoadingDialog(getActivity(), "");
		// Both flags are reset before the request, and again in the callback, so values from an
		// earlier query do not steer this one.
		isCloudRecordEnable = false;
		JSONObject createJson = null;
		// The request holds the user name, the device id and a time string from TestSplit; it is
		// RC4-encrypted, Base64-encoded and posted to the QUERY_STORAGE address.
		createJson = JsonGenerator.getInstance().create(new String[] { "ua", "devno", "wtoken" }, new String[] {
				Constants.userName, dinfo.getDevno() ,TestSplit.getTimeinchina()});
		HttpUtil httpUtil = HttpUtil.getInstance();
		httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.QUERY_STORAGE),
				new String(Base64.encode(RC4Test.RC4(createJson.toString().getBytes(), "RC4_KEY_PLACEHOLDER"))),
				new HttpUtil.IGetHttpResult() {
					@Override
					public void onGetHttpResult(String result) {
						DialogUtil.dismissDialog();
						// An empty reply only dismisses the dialog. Otherwise the order of checks
						// decides the screen: in use first, then cloud enabled, else payment.
						if (!result.equals("")) {
							
							isCloudRecordEnable = false;
							isUseing = false;
							getResult(result);
								
							if(isUseing){
								Toast.makeText(getActivity(), R.string.device_cloud_isuseing, Toast.LENGTH_SHORT).show();
							}else if (isCloudRecordEnable) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), GlnkCloudRecordPlayActivity.class);
								if(noConintue){
									intent.putExtra("noConintue", noConintue);
								}
								if(!TextUtils.isEmpty(triggertype)){
									intent.putExtra("triggertype", Integer.valueOf(triggertype));
									
								}
								intent.putExtra("gid", dinfo.getDevno());
								intent.putExtra("user", dinfo.getDevuser());
								intent.putExtra("pswd", dinfo.getDevpwd());
								startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(), WebPayActivity.class);
								intent.putExtra("gid", dinfo.getDevno());
								startActivity(intent);
							}
						}
					} 
							
					private boolean getResult(String result){
						// Reverses the request encoding: Base64-decodes the reply, then
						// RC4-decrypts it with the same key.
						result = new String(RC4Test.RC4(Base64.decode(result.getBytes()), "RC4_KEY_PLACEHOLDER"));
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							String re =jsonObject.optString("re");
							String watchAble  =jsonObject.optString("watch");
							String orderAble =jsonObject.optString("order");
							if(jsonObject.optJSONObject("stodevlist")!=null&&jsonObject.optJSONObject("stodevlist").optJSONArray(dinfo.getDevno())!=null)
							{
								JSONObject obcJsonObject = jsonObject.optJSONObject("stodevlist").optJSONArray(dinfo.getDevno()).optJSONObject(0);
								if (obcJsonObject != null)
									triggertype =obcJsonObject.optString("triggertype");
							}
							
							if(watchAble.equals("0")){
								isUseing = true;
							}
							// An order value of "0" marks the device as in use; any other order
							// value clears the flag.
							if(orderAble.equals("0")){
								isUseing = true;
							}else {
								isUseing = false;
							}
							
							if (re == null) {
								return true;
							}
							if (re.equals("")) {
								return true;
							}
							// For code "1" the rented devices are searched for this id, ignoring
							// case; status 1 enables cloud playback. With days set and not "-1",
							// msgId "8" sets noConintue and "9" clears isUseing. Example: order
							// "0", status "1", days "30", msgId "9" leaves isUseing false and
							// isCloudRecordEnable true, so cloud playback opens.
							if (re.equals("1")) {
								ArrayList<CloudRecordDevice> rentInfos = JsonGenerator.getInstance()
										.getCloudRecordDeviceInfoList(jsonObject);
								if (rentInfos == null) {
									return true;
								}
								if (rentInfos.size() < 1) {
									return true;
								}
								for (int i = 0; i < rentInfos.size(); i++) {
									CloudRecordDevice info = rentInfos.get(i);
									if (info.getDevno().equalsIgnoreCase(dinfo.getDevno())) {
										Log.d(TAG, "cloud status = " + info.getStatus());
										String status = info.getStatus();
										if (Integer.valueOf(status) == 1) {
											isCloudRecordEnable = true;
											if (info.getDays() != null) {
												if (!info.getDays().equals("-1")) {
													if (info.getDays().trim().length() > 0) {
														if (!info.getMsgId().equals("7")) {
																	
															if (info.getMsgId().equals("8")) {
																noConintue = true;
															} else if (info.getMsgId().equals("9")) {
																isUseing = false;
															}
														}
													}
												}
											}
									
									
										}
									}
								}	 	
							} else {
								// Any other code ends the check with cloud playback disabled; code
								// "6" also clears the in-use flag.
								if(re.equals("6")){
									isUseing = false;
								}
								return true;
							}
						} catch (JSONException e) {
						
							e.printStackTrace();
						}
						return false;
					}

				});
	}

	public void deleteDeivce(int pos) {
		List<DeviceInfo> list;
		
			// pos is an index into the list sorted and filtered for this tab, the same list the
			// adapter is given elsewhere.
			list = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType);
		if (list.isEmpty()) {
			return;
		}
		final DeviceInfo info = list.get(pos);
		if (info == null) {
			return;
		}
		String gid = list.get(pos).getDevno();

		/**
		 * 调服务器的删除接口
		 */
		final String gid1 = gid;
		// Logged in, the device is kept in the info field and the server delete is confirmed
		// through DialogAllCueUtils; in no-login mode an AlertDialog deletes the local DeviceInfo2
		// row instead.
		if (!Constants.NoLogin) {
			if (!GlnkApplication.HAS_LOGIN) {
				if (!Constants.loginFail) {
					showToastLong(R.string.please_login);
					return;
				} else {
					showToastLong(R.string.please_login_fail);
				}

				return;
			}

			this.info = list.get(pos);
			showdialog(gid1);
		}
		else{
			showdialog(list.get(pos));
		}
		// The adapter is refreshed at once, before the user answers the dialog; later refreshes
		// come from the dialog and handler paths.
		if (Constants.listServer != null) {
			mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType));
		}
	}

	/**
	 * 把列表项的图片放大移动到播放画面的位置，动画结束后打开播放页面。
	 */
	private void initDialog(final int position) {
		// The item's top is found from the first visible child's top plus one row height per row
		// below it, which assumes equal row heights. Example: first visible position 3, its top
		// -20, row height 200, position 5 gives toheight = -20 + 2 * 200 = 380.
		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog, null);

		View c = mListView.getChildAt(0);
		int i = mListView.getFirstVisiblePosition();

		int y = c.getTop();
		final View listViewItem = mListView.getChildAt(position - i);
		final int toheight = y + (position - i) * c.getHeight();

		final ImageView viewimg = (ImageView) layout.findViewById(R.id.picture);
		ImageView viewimg2 = (ImageView) layout.findViewById(R.id.picture2);

		RelativeLayout.LayoutParams iv1params = (RelativeLayout.LayoutParams) viewimg.getLayoutParams();
		View v = listViewItem.findViewById(R.id.picture);
		iv1params.height = v.getHeight();
		iv1params.width = v.getWidth();

		// The small image is placed 10 dp from the left and 100 dp plus the row offset from the
		// top, with the same size as the item's picture.
		iv1params.setMargins(DataTools.dip2px(getActivity(), 10), DataTools.dip2px(getActivity(), 100) + toheight, 0, 0);

		if( info.getGidtype().equals("12")||info.getGidtype().equals("13"))
			iv1params.setMargins(DataTools.dip2px(getActivity(), 10), DataTools.dip2px(getActivity(), 100) + toheight, 0, 0);
		
		  

		viewimg.setLayoutParams(iv1params);
		RelativeLayout.LayoutParams iv2params = (RelativeLayout.LayoutParams) viewimg2.getLayoutParams();
		// The large image spans the screen width; for example with a screen height of 1920 it is
		// 1432 px high for types "12" and "13" and 822 px otherwise, after integer division by 7.
		if( info.getGidtype().equals("12")||info.getGidtype().equals("13"))
			 pic2height = screenHeight / 1.34f;
		else
			 pic2height = screenHeight * 3 / 7;
		iv2params.height = (int) pic2height;
		iv2params.width = screenWidth;
		viewimg2.setLayoutParams(iv2params);

		// With no snapshot path or no cached bitmap, both images fall back to the placeholder
		// stretched with FIT_XY.
		String pic = mGidPics.get(info.getDevno());
		if (pic == null) {
			viewimg.setImageResource(R.drawable.testlist);
			viewimg2.setImageResource(R.drawable.testlist);
			viewimg.setScaleType(ImageView.ScaleType.FIT_XY);
			viewimg2.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		if (pic != null) {
			ImageDowloader mdownloader = new ImageDowloader(getActivity());
			bitMap = mdownloader.showCacheBitmap(pic.replaceAll("[^\\w]", ""));
			if (bitMap == null) {

				viewimg.setImageResource(R.drawable.testlist);
				viewimg2.setImageResource(R.drawable.testlist);
				viewimg.setScaleType(ImageView.ScaleType.FIT_XY);
				viewimg2.setScaleType(ImageView.ScaleType.FIT_XY);

			}

			if (bitMap != null) {
				viewimg.setImageBitmap(bitMap);
				viewimg2.setImageBitmap(bitMap);
			}
		}

		// A full-screen dialog pinned to the top-left corner that cannot be cancelled; the list
		// item is hidden while the copy in the dialog animates.
		final Dialog dialog = new Dialog(context, R.style.dialogStyle2);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.width = screenWidth; // 宽度
		lp.height = screenHeight; // 高度
		dialogWindow.setAttributes(lp);
		dialog.show();
		listViewItem.setVisibility(View.INVISIBLE);
		final AnimationSet AS = new AnimationSet(true);
		AS.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// When the animation ends, playback opens with a fade, the dialog closes, and the
				// list item is shown again 1.3 s later.
				Intent intent2 = new Intent(getActivity(), GlnkPlayActivity.class);
				gidpaly = info.getDevno();
				intent2.putExtra("gid", info.getDevno());
				intent2.putExtra("user", info.getDevuser());
				intent2.putExtra("pswd", info.getDevpwd());
				intent2.putExtra("gidtype", "1");
				intent2.putExtra("pic", mGidPics.get(info.getDevno()));
				startActivity(intent2);
				getActivity().overridePendingTransition(R.anim.fromalpha, R.anim.toalpha);
				dialog.dismiss();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						listViewItem.setVisibility(View.VISIBLE);
					}
				}, 1300);
			}

		});

		// Waits 200 ms after show so the dialog's image views are laid out before their sizes and
		// image matrices are read.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				int[] background = getImageViewCaculate(viewimg);
				int[] img = getImageViewCaculate(viewimg2);
				int[] padding2 = getPaddingofImage(viewimg, background);
				int[] padding3 = getPaddingofImage(viewimg2, img);
				// The scale is the ratio of the drawn image sizes; for example, drawn sizes of
				// 300x200 and 1080x720 give 3.6 on both axes.
				toX = (float) img[0] / background[0];

				toY = (float) img[1] / background[1];
				ScaleAnimation TL2 = new ScaleAnimation(1.0f, toX , 1.0f, toY );
				TL2.setDuration(500);
				// The move is 10 dp to the left plus the change in centering padding; vertically
				// it rises by the row offset plus 50 dp, or 100 dp for types "12" and "13".
				toXDelta = (int) ((-DataTools.dip2px(getActivity(), 10) + (padding3[0] - padding2[0] * toX)));
				toYDelta = (int) ((-(toheight + DataTools.dip2px(getActivity(), 50)) + (padding3[1] - padding2[1]
						* toY)));
				if( info.getGidtype().equals("12")||info.getGidtype().equals("13")){
					toXDelta = (int) ((-DataTools.dip2px(getActivity(), 10) + (padding3[0] - padding2[0] * toX)));
					toYDelta = (int) ((-(toheight + DataTools.dip2px(getActivity(), 100)) + (padding3[1] - padding2[1]
							* toY)));
				}
				
				// The deltas are divided by the scale factors before TranslateAnimation uses them,
				// since both animations run in one set.
				TranslateAnimation TL3 = new TranslateAnimation(0, toXDelta / toX, 0, toYDelta / toY);
				TL3.setDuration(500);
				AS.addAnimation(TL3);
				AS.addAnimation(TL2);

				viewimg.startAnimation(AS);
			}

		}, 200);

	}

	/**
	 * 计算图片在ImageView中居中后的内边距
	 */
	private int[] getPaddingofImage(ImageView viewimg, int[] background) {
		// Half of the unused space on each axis of a centered image; a 400 px wide view showing a
		// 300 px wide image gives 50.
		int[] padding = new int[2];
		int paddingx = (viewimg.getWidth() - background[0]) / 2;
		int paddingy = (viewimg.getHeight() - background[1]) / 2;
		padding[0] = paddingx;
		padding[1] = paddingy;
		return padding;
	}

	private int[] getImageViewCaculate(final ImageView iv) {

		int[] caculate = new int[2];
		// The drawn size is the drawable's bounds times the matrix scale, with values[0] for x and
		// values[4] for y; a 640x360 drawable at scale 0.5 is drawn at 320x180.
		int dw = iv.getDrawable().getBounds().width();
		int dh = iv.getDrawable().getBounds().height();
		Matrix m = iv.getImageMatrix();
		float[] values = new float[10];
		m.getValues(values);
		float sx = values[0];
		float sy = values[4];
		Log.d("lxy", "scale_X = " + sx + ", scale_Y = " + sy);
		int cw = (int) (dw * sx);
		int ch = (int) (dh * sy);
		caculate[0] = cw;
		caculate[1] = ch;

		return caculate;
	}

	private List<DeviceInfo> sortGidForLetter(List<DeviceInfo> ll) {

		// Keeps devices of this tab's type or of type "5", keyed by name, so only the last of
		// several devices sharing a name remains. Names sort ignoring case, so "b", "A", "c" come
		// out as A, b, c. Null or empty input returns null.
		if (ll != null && ll.size() != 0) {
			Map<String, DeviceInfo> map_gid = new HashMap<String, DeviceInfo>();
			for (DeviceInfo dev : ll) {
				if (dev.getGidtype().equals(deveiceType) || dev.getGidtype().equals("5")) {
					map_gid.put(dev.getDevname(), dev);
				}
			}

			String[] gs = new String[map_gid.size()];
			int index = 0;
			for (Map.Entry<String, DeviceInfo> entry : map_gid.entrySet()) {

				gs[index] = (String) entry.getKey();
				index++;
				if (index == map_gid.size()) {
					break;
				}
			}
			Arrays.sort(gs, String.CASE_INSENSITIVE_ORDER);
			List<DeviceInfo> ll1 = new ArrayList<DeviceInfo>();
			for (String v : gs) {
				ll1.add(map_gid.get(v));
			}

			return ll1;
		}
		return null;

	}

	/**
	 * 用来筛选所要的列表
	 */
	public List<DeviceInfo> deviceFilter(List<DeviceInfo> ll) {
		// Same type filter as above, keeping input order and duplicates; it returns an empty list,
		// never null.
		List<DeviceInfo> the_list = new ArrayList<DeviceInfo>();
		if (ll != null && ll.size() != 0) {
			for (DeviceInfo dev : ll) {
				if (dev.getGidtype().equals(deveiceType) || dev.getGidtype().equals("5")) {
					the_list.add(dev);
				}
			}
		}
		return the_list;
		
		
	}

	protected void showToastLong(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
	}

	private void showdialog(final DeviceInfo dinfo) {

		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_system_tip).setMessage(R.string.dialog_delete_device)
				.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirm handler checks for an attached activity before touching the
						// database or MainActivity.
						if (getActivity() != null) {
							DbUtils dbUtilsSqlite = DbUtils.create(context.getApplicationContext(),
									GlnkApplication.upgradeListener);

							try {
								// In no-login mode, the first DeviceInfo2 row with this devno is
								// deleted, the shared list is reloaded, the add view is toggled,
								// and other screens are told by broadcast when the main activity
								// is running.
								if (Constants.NoLogin) {
									DeviceInfo2 info = dbUtilsSqlite.findFirst(
											Selector.from(DeviceInfo2.class).where("devno", "=", dinfo.getDevno()));
									dbUtilsSqlite.delete(info);
									Constants.getListInInfo2(getActivity());

									if( Constants.listServer == null || Constants.listServer.size() == 0 ){
										((MainActivity)getActivity()).showAddView();
									}
									else{
										((MainActivity)getActivity()).AddViewsetGone();
									}
									if (Constants.MainisStart) {
										Intent intent = new Intent("com.pritevo.anycam.addvice");
										intent.putExtra("isdel", true);
										intent.putExtra("gid", dinfo.getDevno());
										getActivity().sendBroadcast(intent);
									}
								} else {
									if( dinfo == null ){
										dbUtilsSqlite.delete(dinfo);
										Constants.listServer = dbUtilsSqlite.findAll(DeviceInfo.class);
									}
									}
							} catch (DbException e) {
								e.printStackTrace();
							} finally {
								// The adapter refresh and database close sit in finally, so they
								// run even after a DbException.
								if (Constants.listServer != null) {
									mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,
											deveiceType));
								}
								if (dbUtilsSqlite != null) {
									dbUtilsSqlite.close();
								}
							}
						}
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	public void showdialog(final String gid) {
		// Confirming starts the server delete for the id and closes the dialog; cancelling only
		// closes it.
		DialogAllCueUtils dialog = new DialogAllCueUtils(getActivity(), getString(R.string.dialog_system_tip),
				getString(R.string.dialog_delete_device), new DialogAllCueUtils.onPositiveListener() {

					@Override
					public void showDialogPositive(Dialog dialog) {
						delete(gid);
						dialog.dismiss();
					}
				}, new DialogAllCueUtils.onNegativeListener() {

					@Override
					public void showDialogNegative(Dialog dialog) {
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.showDialog();
	}

	private void delete(String v) {
		final String gid = v;
		// The loading dialog stays up until handler message 91 dismisses it; the server call runs
		// on a pool thread.
		DialogUtil.instance().showLoadingDialog(getActivity(), "");

		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				returnCodeResolve.devicedelete(getActivity(), Constants.userName, gid, "1", handler, 91);
			}
		});

	}

	public static String getFileNameNoEx(String filename) {
		// Cuts from the last dot onward: "ab12.jpg" gives "ab12" and "a.b.jpg" gives "a.b"; names
		// without a dot, empty names and null come back unchanged.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	/**
	 * Parallel lists of snapshot file paths and names without extension, handed to the adapter as
	 * list objects and rebuilt by updatepic.
	 */
	ArrayList<String> path = new ArrayList<String>();
	ArrayList<String> picname = new ArrayList<String>();

	private void updatepic() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// Both lists are cleared before the rescan, but mGidPics is not, so its entries are
			// only added or replaced.
			path.clear();
			picname.clear();
			filePath = Environment.getExternalStorageDirectory() + "/langtao/lastpicture/";
			File f = new File(filePath);
			if (f != null) {

				File[] files = f.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						// Zero-length files are skipped, so an empty snapshot file never becomes a
						// picture path.
						if (files[i].length() >= 1) {
							path.add(files[i].toString());

							picname.add(getFileNameNoEx(files[i].getName().toString()));
							// 设备号转换成小写（快照文件名为小写），路径不变
							mGidPics.put(getFileNameNoEx(files[i].getName().toString()).toLowerCase(), files[i]
									.toString());
						}
					}
				}
			}
		}
	}

	private void updatestatusMap() {
		// Statuses are read from preferences only while the map is empty, so values already set by
		// onChanged are not overwritten.
		if (mGidStatus.isEmpty()) {
			SharedPreferences local_preferences = getActivity().getApplicationContext().getSharedPreferences("status",
					Context.MODE_APPEND);
			if (Constants.listServer != null && Constants.listServer.size() != 0) {
				for (int i = 0; Constants.listServer != null && i < Constants.listServer.size(); i++) {
					try {
						String gid = Constants.listServer.get(i).getDevno();
						if (gid == null) {
							// A null id ends the whole pass, leaving later devices without a
							// status.
							return;
						}
						// Devices with no stored status get 0.
						String status = String.valueOf(local_preferences.getInt(gid, 0));
						mGidStatus.put(gid, status);
					} catch (IndexOutOfBoundsException e) {
						Log.e(TAG, e.toString());
					} catch (NullPointerException e) {
						Log.e(TAG, e.toString());
					}

				}

			}

		}
	}

	private int dp2px(int dp) {
		// Converts density-independent pixels to pixels with the current display metrics.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * 外接api，用以改变状态
	 */
	public void onChanged(String gid, int status) {
		// Does nothing while the sorter returns null for the shared list. Otherwise the status
		// goes into the map, into the adapter and into the "status" preferences, the same store
		// updatestatusMap reads.
		if ( ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType) == null) {
			return;
		}
		mGidStatus.put(gid, String.valueOf(status));
		if(mAdapter!=null){
			mAdapter.updateRealStatus(mGidStatus);
		}
		if (getContext() != null) {
			SharedPreferences local_preferences = getContext().getSharedPreferences("status", Context.MODE_APPEND);
			SharedPreferences.Editor et = local_preferences.edit();
			et.putInt(gid, status);
			// commit writes synchronously on the calling thread.
			et.commit();
			// Replacing the pending message means that a burst of changes within 500 ms gives only
			// one UPDATE_STATE_FLAG refresh.
			handler.removeMessages(UPDATE_STATE_FLAG);
			handler.sendEmptyMessageDelayed(UPDATE_STATE_FLAG, 500);
			
		}
		
	}

	/**
	 * push callback
	 */
	public void onPushSvrInfo(String gid, String svrIp, int svrPort) {
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
