package com.pritevo.anycam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import com.pritevo.anycam.api.bean.DevFunInfo;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.bean.PushDeviceInfo;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.model.SensorDeviceModel;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide state: the server addresses and endpoint table, the logged-in account, mode flags and
 * the device lists.
 *
 * The server address is a setting: the system property "anycam.server" (base URL without a trailing
 * "/", e.g. -Danycam.server=http://127.0.0.1:18080), read once when this class loads. The tests and the
 * start command set it to the stub server on this machine; without it, port 18080 of this machine is used.
 */
public class Constants {
	public static String ServerURL = System.getProperty("anycam.server", "http://127.0.0.1:18080");
	/** Base of the alarm history server: the same server. */
	public static String AlarmUrl = ServerURL;
	/** The address whose reachability tells whether the server can be used. */
	public static String URL = ServerURL;

	public static final int USER_LOGIN = 1;
	public static final int USER_REGISTER = 2;
	public static final int USER_LOGOUT = 3;
	public static final int USER_INFO = 4;
	public static final int USER_INFO_POST = 5;
	public static final int UPLOAD_HEAD = 6;
	public static final int AUTH_REG = 7;
	public static final int GET_VERIFY_CODE = 8;
	public static final int GET_SECURITYQU = 9;
	public static final int GET_SECURITYAN = 10;
	public static final int GET_VERSON = 11;
	public static final int DEVICE_ADD = 12;
	public static final int DEVICE_EDIT = 13;
	public static final int DEVICE_DEL = 14;
	public static final int SMART_INFO = 15;
	public static final int SMART_ADD = 16;
	public static final int SMART_DEL = 17;
	public static final int CAMERA_SCENE_INFO = 18;
	public static final int CAMERA_SCENE_SWITCH = 19;
	public static final int CAMERA_SCENE_EDIT = 20;
	public static final int CLOUD_RECORD_INFO = 21;
	public static final int QUERY_STORAGE = 22;
	public static final int FREE_STORAGE = 23;
	public static final int STO_WX_PAY = 24;
	public static final int QUERY_WXPAY_RESULT = 25;
	public static final int ALARM_COUNT = 26;
	public static final int ALARM_INFO = 27;
	public static final int ALARM_FILE = 28;
	public static final int GET_CLOUD_URL = 29;
	public static final int DELALARMBYGID = 30;
	public static final int DELALARMBYID = 31;

	/** Endpoint path per key, appended to ServerURL (AlarmUrl for the alarm keys); GET_VERSON is a whole URL. */
	public static Map<Integer, String> addrMap = new HashMap<Integer, String>();
	static {
		addrMap.put(USER_LOGIN, "/user_login.php");
		addrMap.put(USER_REGISTER, "/user_reg.php");
		addrMap.put(USER_LOGOUT, "/user_logout.php");
		addrMap.put(USER_INFO, "/user_info.php");
		addrMap.put(USER_INFO_POST, "/user_edit.php");
		addrMap.put(UPLOAD_HEAD, "/upload_head.php");
		addrMap.put(AUTH_REG, "/auth_reg.php");
		addrMap.put(GET_VERIFY_CODE, "/verify_code.php");
		addrMap.put(GET_SECURITYQU, "/security_qu.php");
		addrMap.put(GET_SECURITYAN, "/security_an.php");
		addrMap.put(GET_VERSON, ServerURL + "/version.php");
		addrMap.put(DEVICE_ADD, "/dev_add.php");
		addrMap.put(DEVICE_EDIT, "/dev_edit.php");
		addrMap.put(DEVICE_DEL, "/dev_del.php");
		addrMap.put(SMART_INFO, "/smart_info.php");
		addrMap.put(SMART_ADD, "/smart_add.php");
		addrMap.put(SMART_DEL, "/smart_del.php");
		addrMap.put(CAMERA_SCENE_INFO, "/scene_info.php");
		addrMap.put(CAMERA_SCENE_SWITCH, "/scene_switch.php");
		addrMap.put(CAMERA_SCENE_EDIT, "/scene_edit.php");
		addrMap.put(CLOUD_RECORD_INFO, "/sto_info.php");
		addrMap.put(QUERY_STORAGE, "/sto_query.php");
		addrMap.put(FREE_STORAGE, "/sto_free.php");
		addrMap.put(STO_WX_PAY, "/sto_wxpay.php");
		addrMap.put(QUERY_WXPAY_RESULT, "/sto_wxquery.php");
		addrMap.put(ALARM_COUNT, "/alarm_count.php");
		addrMap.put(ALARM_INFO, "/alarm_info.php");
		addrMap.put(ALARM_FILE, "/alarm_file.php");
		addrMap.put(GET_CLOUD_URL, "/alarm_cloud_url.php");
		addrMap.put(DELALARMBYGID, "/alarm_del_gid.php");
		addrMap.put(DELALARMBYID, "/alarm_del_id.php");
	}

	/** Folder under external storage that keeps each camera's last picture, "<gid>.jpg". */
	public static final String LANGTAO_LASTPICTURE = "/langtao/lastpicture/";

	public static String userName;
	public static String passWord;
	public static String USER_NAME = "";
	public static String AliTOKEN;
	public static String GIDTYPE;
	public static String list433s;
	public static String publicKey;
	public static String secKey;
	public static String stripObject;

	/** Local mode: no account, devices kept in table deviceinfo2. */
	public static boolean NoLogin;
	/** Logged out to local mode, the next server contact logs in again. */
	public static boolean NoLoginnow;
	public static boolean loginFail;
	public static boolean isFailLogining;
	public static boolean LoginisEmpty;
	public static boolean MainisStart;
	public static boolean isLoginUp;
	public static boolean isFirstIn;
	public static boolean isFullView;
	public static boolean isVirator;
	public static boolean appWillupdate;
	public static boolean updatepic;

	public static List<DeviceInfo> listServer;
	public static List<DevFunInfo> listFuntions;
	public static List<SmartSwithWifiDevice> smartDeviceList;
	public static List<SensorDeviceModel> list433Devices;
	public static List<PushDeviceInfo> pushList = new ArrayList<PushDeviceInfo>();
	/** Gids already handed to the camera SDK. */
	public static List<String> GlnkBuildeGids = new ArrayList<String>();
	/** "ip:port" per gid for cameras reached by address instead of gid. */
	public static Map<String, String> gidipmap = new ConcurrentHashMap<String, String>();

	/** Loads the saved vibrate-on-alarm flag into isVirator. */
	public static boolean getVirator(Context context) {
		isVirator = prefs(context).getBoolean("isVirator", false);
		return isVirator;
	}

	public static void setVirator(Context context, boolean virator) {
		isVirator = virator;
		prefs(context).edit().putBoolean("isVirator", virator).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("share_file", Context.MODE_PRIVATE);
	}

	/** True when a TCP connection to the host and port of the URL opens within 3 s. Blocks: call off the main thread. */
	public static boolean ping(String url) {
		Socket socket = new Socket();
		try {
			URL u = new URL(url);
			int port = u.getPort() > 0 ? u.getPort() : u.getDefaultPort();
			socket.connect(new InetSocketAddress(u.getHost(), port), 3000);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	public static boolean pingIpAddress(String url) {
		return ping(url);
	}

	/** The device with this devno (or, with byDevno false, this did) in listServer, or null. */
	public static DeviceInfo queryDevice(boolean byDevno, String id) {
		List<DeviceInfo> list = listServer;
		if (list == null || id == null) {
			return null;
		}
		for (DeviceInfo info : list) {
			if (id.equals(byDevno ? info.getDevno() : info.getDid())) {
				return info;
			}
		}
		return null;
	}

	/** Adds a device's features, replacing those kept for the same devno. */
	public static synchronized void addFuntions(DevFunInfo info) {
		List<DevFunInfo> list = new ArrayList<DevFunInfo>();
		if (listFuntions != null) {
			for (DevFunInfo f : listFuntions) {
				if (f.getDevno() == null || !f.getDevno().equals(info.getDevno())) {
					list.add(f);
				}
			}
		}
		list.add(info);
		listFuntions = list;
	}

	public static DevFunInfo getFuntionforDeviceno(String devno) {
		List<DevFunInfo> list = listFuntions;
		if (list == null || devno == null) {
			return null;
		}
		for (DevFunInfo f : list) {
			if (devno.equals(f.getDevno())) {
				return f;
			}
		}
		return null;
	}

	/** Local mode: loads the devices kept on the phone (table deviceinfo2) into listServer. */
	public static void getListInInfo2(Context context) {
		DbUtils db = DbUtils.create(context);
		try {
			List<DeviceInfo2> list = db.findAll(DeviceInfo2.class);
			listServer = list == null ? new ArrayList<DeviceInfo>() : new ArrayList<DeviceInfo>(list);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * The main screen's login failed: when no device list is held, the one saved at the last
	 * successful login (table deviceinfo) is shown.
	 */
	public static void ifloginfail(Activity activity) {
		loginFail = true;
		if (listServer != null && !listServer.isEmpty()) {
			return;
		}
		DbUtils db = DbUtils.create(activity);
		try {
			List<DeviceInfo> list = db.findAll(DeviceInfo.class);
			if (list != null) {
				listServer = list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
