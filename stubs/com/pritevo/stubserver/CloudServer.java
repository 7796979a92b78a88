/*
 * Stand-in for the maker's cloud server, which cannot be had: the account, device, scene, 433
 * sensor, alarm-push, alarm-history, cloud-plan, web-shop and version-check endpoints the app
 * calls. An HTTP server on 127.0.0.1 that decodes each request with the app's own codec classes,
 * dispatches on the path (Constants.addrMap's paths and the fixed paths the app builds) and
 * answers from the state it keeps in memory (State). Billing answers unpaid: no plan is active
 * unless a test sets one up, WeChat orders never complete, the free trial is refused.
 *
 * Start on its own (README): java -cp target/classes:<android-all jar> com.pritevo.stubserver.CloudServer
 */
package com.pritevo.stubserver;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.stubserver.State.Account;
import com.pritevo.stubserver.State.Alarm;
import com.pritevo.stubserver.State.Camera;
import com.pritevo.stubserver.State.CloudPlan;
import com.pritevo.stubserver.State.Sensor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CloudServer {
	/** the key the app's cloud-plan requests are encrypted with */
	static final String RC4KEY = "RC4_KEY_PLACEHOLDER";
	/** the key the app's version check is encoded with */
	static final String VERSION_KEY = "VERSION_CHECK_KEY_PLACEHOLDER";
	/** the key of the app's delete-alarm-by-id request */
	static final String ALARM_ID_KEY = "67616e796f6e67";

	public final State state = new State();
	final RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();
	private final Api api = new Api(this);
	private HttpServer http;
	private ExecutorService pool;

	/** Starts a server on a free port of 127.0.0.1 and points the app at it. */
	public static CloudServer start() throws IOException {
		return start(0);
	}

	/** Starts a server on a port of 127.0.0.1 (0: a free one) and points the app at it. */
	public static CloudServer start(int port) throws IOException {
		CloudServer s = new CloudServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newFixedThreadPool(4);
		s.http.setExecutor(s.pool);
		final CloudServer server = s;
		s.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				server.handle(ex);
			}
		});
		s.http.start();
		s.pointApp();
		return s;
	}

	/**
	 * Points the app at this server: the setting anycam.server, read when Constants loads, and
	 * the addresses Constants took from it if it is loaded already.
	 */
	public void pointApp() {
		String path = URI.create(Constants.addrMap.get(Constants.GET_VERSON)).getPath();
		System.setProperty("anycam.server", url());
		Constants.ServerURL = url();
		Constants.AlarmUrl = url();
		Constants.URL = url();
		Constants.addrMap.put(Constants.GET_VERSON, url() + path);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The base URL of this server, the value for the app's server-address setting. */
	public String url() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Arguments: [port [user password]]; port 0 or none takes a free one. */
	public static void main(String[] args) throws IOException {
		CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 2)
			s.addAccount(args[1], args[2]);
		System.out.println("Cloud server listening at " + s.url());
	}

	// ---- setting up and reading the state (tests and the start command) ----

	public Account addAccount(String ua, String password) {
		synchronized (state) {
			Account a = new Account();
			a.ua = ua;
			a.password = password;
			a.rid = state.newId();
			state.accounts.put(ua, a);
			return a;
		}
	}

	public Account getAccount(String ua) {
		synchronized (state) {
			return state.accounts.get(ua);
		}
	}

	public Camera addCamera(String ua, String gid, String name, String devUser, String devPwd) {
		synchronized (state) {
			Account a = state.accounts.get(ua);
			Camera c = new Camera();
			c.did = state.newId();
			c.devno = gid;
			c.devname = name;
			c.devuser = devUser;
			c.devpwd = devPwd;
			c.ownerflag = state.ownedElsewhere(gid, a) ? "0" : "1";
			a.cameras.put(gid, c);
			return c;
		}
	}

	public Camera getCamera(String ua, String gid) {
		synchronized (state) {
			Account a = state.accounts.get(ua);
			return a == null ? null : a.cameras.get(gid);
		}
	}

	public Sensor addSensor(String ua, String gid, String comname, String acode, String tcode,
			String name) {
		synchronized (state) {
			return api.addSensor(getCamera(ua, gid), comname, acode, tcode, name, "1");
		}
	}

	/** Adds an alarm of a camera at a time "yyyy-MM-dd HH:mm:ss"; add its files with Alarm.file. */
	public Alarm addAlarm(String gid, String time) {
		synchronized (state) {
			Alarm al = new Alarm();
			al.id = state.nextId++;
			al.devId = gid;
			al.time = time;
			state.alarms.add(al);
			return al;
		}
	}

	public java.util.List<Alarm> getAlarms(String gid) {
		synchronized (state) {
			java.util.List<Alarm> l = new java.util.ArrayList<Alarm>();
			for (Alarm al : state.alarms)
				if (al.devId.equals(gid))
					l.add(al);
			return l;
		}
	}

	/**
	 * Gives a camera a cloud plan: status "1" is an active (paid) plan, ending in days days (less
	 * than 0: expired). For tests only: nothing in the server or the app calls it.
	 */
	public CloudPlan setCloudPlan(String gid, String status, int days) {
		synchronized (state) {
			return state.plan(gid, status, days);
		}
	}

	/** Sets up a newer app version: the version check offers it to any older build. */
	public void setNewestVersion(int buildtime, String durl, boolean forced) {
		synchronized (state) {
			state.newestBuild = buildtime;
			state.newestUrl = durl;
			state.newestForced = forced;
		}
	}

	/** Sets up a newer app version whose package this server serves for download. */
	public void setNewestVersion(int buildtime, byte[] apk, boolean forced) {
		synchronized (state) {
			state.newestApk = apk;
		}
		setNewestVersion(buildtime, url() + "/down/anycam" + buildtime + ".apk", forced);
	}

	/** The alarm-push flag ("1" on, "0" off) a phone token registered for a camera, or null. */
	public String getPushFlag(String token, String gid) {
		synchronized (state) {
			java.util.Map<String, String> m = state.push.get(token);
			return m == null ? null : m.get(gid);
		}
	}

	public String getVerifyCode(String ua) {
		synchronized (state) {
			return state.verifyCodes.get(ua);
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		byte[] answer;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		try {
			byte[] body = readAll(ex.getRequestBody());
			URI uri = ex.getRequestURI();
			String host = ex.getRequestHeaders().getFirst("Host");
			synchronized (state) {
				Object a = dispatch(uri.getPath(), uri.getRawQuery(), body, "http://" + host);
				if (a == null) {
					status = 404;
					answer = new byte[0];
				} else if (a instanceof byte[]) {
					answer = (byte[]) a;
					type = "application/octet-stream";
				} else if (a instanceof Api.Page) {
					answer = a.toString().getBytes("UTF-8");
					type = "text/html; charset=utf-8";
				} else {
					answer = a.toString().getBytes();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** The path part of a URL the app builds (null when the app has no such path). */
	static String pathOf(String base, String path) {
		if (path == null)
			return null;
		String url = path.startsWith("http") ? path : base + path;
		return URI.create(url).getPath();
	}

	private static boolean at(String path, String base, int key) {
		return path.equals(pathOf(base, Constants.addrMap.get(key)));
	}

	private static boolean fixed(String path, String name) {
		return path.equals(pathOf(Constants.ServerURL, name));
	}

	/**
	 * Answers one request: a String (already encoded), an Api.Page, a byte[] picture, or null
	 * for an unknown path.
	 */
	private Object dispatch(String path, String query, byte[] body, String base) throws Exception {
		String t = new String(body).trim();
		String s = Constants.ServerURL;
		String alarm = Constants.AlarmUrl;
		if (at(path, s, Constants.USER_LOGIN))
			return e1(api.login(d1(t)));
		if (at(path, s, Constants.USER_REGISTER))
			return e1(api.register(d1(t)));
		if (at(path, s, Constants.USER_LOGOUT))
			return e1(api.logout(d1(t)));
		if (at(path, s, Constants.USER_INFO))
			return e1(api.userInfo(d1(t)));
		if (at(path, s, Constants.USER_INFO_POST))
			return e1(api.editUser(d1(t)));
		if (at(path, s, Constants.UPLOAD_HEAD))
			return e1(api.uploadHead(d1(t), base + pathOf(s, "")));
		if (at(path, s, Constants.AUTH_REG))
			return e1(api.authReg(d1(t)));
		if (at(path, s, Constants.GET_VERIFY_CODE))
			return e1(api.verifyCode(d1(t)));
		if (at(path, s, Constants.GET_SECURITYQU))
			return e1(api.securityQu(d1(t)));
		if (at(path, s, Constants.GET_SECURITYAN))
			return e1(api.securityAn(d1(t)));
		if (at(path, s, Constants.GET_VERSON))
			return e5(api.version(json(codec.decode3(t, VERSION_KEY))));
		if (at(path, s, Constants.DEVICE_ADD))
			return e1(api.deviceAdd(d1(t)));
		if (at(path, s, Constants.SMART_ADD))
			return e1(api.smartAdd(d1(t)));
		if (at(path, s, Constants.SMART_INFO))
			return e1(api.smartInfo(d1(t)));
		if (at(path, s, Constants.DEVICE_EDIT))
			return e1(api.deviceEdit(d1(t)));
		if (at(path, s, Constants.DEVICE_DEL))
			return e1(api.deviceDel(d1(t)));
		if (at(path, s, Constants.CAMERA_SCENE_INFO))
			return e1(api.sceneInfo(d1(t)));
		if (at(path, s, Constants.CAMERA_SCENE_SWITCH))
			return e1(api.sceneSwitch(d1(t)));
		if (at(path, s, Constants.CAMERA_SCENE_EDIT))
			return e1(api.sceneEdit(d1(t)));
		if (at(path, s, Constants.CLOUD_RECORD_INFO))
			return e3(api.cloudInfo(d3(t)));
		if (at(path, s, Constants.QUERY_STORAGE))
			return e3(api.queryStorage(d3(t)));
		if (at(path, s, Constants.FREE_STORAGE))
			return e1(api.freeStorage(d1(t)));
		if (at(path, s, Constants.STO_WX_PAY))
			return e3(api.wxPay(d3(t)));
		if (at(path, s, Constants.QUERY_WXPAY_RESULT))
			return e3(api.wxQuery(d3(t)));
		if (at(path, alarm, Constants.ALARM_COUNT))
			return e1(api.alarmCount(d1(t)));
		if (at(path, alarm, Constants.ALARM_INFO))
			return e1(api.alarmInfo(d1(t)));
		if (at(path, alarm, Constants.ALARM_FILE))
			return e1(api.alarmFile(d1(t)));
		if (at(path, alarm, Constants.DELALARMBYGID))
			return e1(api.deleteAlarms(d1(t)));
		if (at(path, alarm, Constants.DELALARMBYID)) {
			JSONObject r = api.deleteAlarm(json(new String(RC4Test.RC4(body, ALARM_ID_KEY))));
			return RC4Test.RC4(r.toString().getBytes(), ALARM_ID_KEY);
		}
		if (fixed(path, "/media_list.php"))
			return e1(api.around(d1(t)));
		if (fixed(path, "/scene_status.php"))
			return e1(api.sceneStatus(d1(t)));
		if (fixed(path, "/scene_info.php"))
			return e1(api.sceneInfo(d1(t)));
		if (fixed(path, "/pda_mao.php"))
			return e2(api.push(json(codec.decode2(t))));
		if (fixed(path, "/sen_info.php"))
			return e1(api.sensorList(d1(t)));
		if (fixed(path, "/sen_devadd.php"))
			return e1(api.sensorAdd(d1(t)));
		if (fixed(path, "/sen_devedit.php"))
			return e1(api.sensorEdit(d1(t)));
		if (fixed(path, "/sen_devdel.php"))
			return e1(api.sensorDel(d1(t)));
		if (fixed(path, "/sto_index_2.php"))
			return api.shop(param(query, "c"));
		if (fixed(path, "/pay_3.php"))
			return api.pay(param(query, "c"), param(query, "rentrid"), param(query, "payrid"),
					param(query, "success"), base + pathOf(s, ""));
		if (state.newestApk != null && path.equals(URI.create(state.newestUrl).getPath()))
			return state.newestApk;
		if (path.startsWith(pathOf(s, "/head_")))
			return api.head(path.substring(path.lastIndexOf('_') + 1));
		return null;
	}

	/** A query parameter as sent: the app does not URL-encode its Base64 text. */
	private static String param(String query, String name) {
		if (query != null)
			for (String p : query.split("&"))
				if (p.startsWith(name + "="))
					return p.substring(name.length() + 1);
		return null;
	}

	static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	JSONObject d1(String t) {
		return json(codec.decode(t));
	}

	String e1(JSONObject o) {
		return o == null ? "" : codec.encode(o.toString());
	}

	String e2(JSONObject o) {
		return o == null ? "" : codec.encode2(o.toString());
	}

	private static JSONObject d3(String t) {
		return json(new String(RC4Test.RC4(Base64.decode(t.getBytes()), RC4KEY)));
	}

	private static String e3(JSONObject o) {
		return o == null ? "" : new String(Base64.encode(RC4Test.RC4(o.toString().getBytes(), RC4KEY)));
	}

	private String e5(JSONObject o) {
		return o == null ? "" : codec.encode3(o.toString(), VERSION_KEY);
	}

	static String now() {
		return State.time(Calendar.getInstance());
	}
}
