/*
 * Drives the app's camera-adding screens end to end under Robolectric. AppRunner launches and
 * steps through screens, its server holds accounts and cameras, and StandInCamera registers the
 * camera ids the app can reach. Each test first arranges cameras, Wi-Fi state, scan results, GPS
 * and permissions, then clicks through screens, moving from one to the next with AppRunner.next
 * and letting the app run between steps. Results are read from toasts, the latest dialog, the
 * server's records, the local database, shared preferences and static fields of Constants. Statics
 * the app keeps are reset in tearDown, and values a test changes directly are restored inside that
 * test.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.widget.Spinner;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pritevo.anycam.AppRunner;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.utils.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import esptouch.EsptouchTask;
import java.util.ArrayList;
import java.util.List;

import glnk.client.StandInCamera;

/** Adding a camera: the chooser, by id, from a QR code or the LAN, through its hotspot, by sound, by smart link. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	/**
	 * A new runner per test; its server is what the account and camera assertions read back.
	 */
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		// Every test starts with permissions granted; the sound test denies the microphone and
		// then grants it again.
		AppRunner.grantPermissions();
	}

	@After
	public void tearDown() {
		runner.stop();
		// the app's statics outlive a test: leave no local mode or camera list behind
		Constants.NoLogin = false;
		Constants.listServer = null;
		ChoosetoAddActivity.isFirstIn = false;
	}

	/**
	 * Expects launch to land on MainActivity, which holds once loggedInMain has saved a user, then
	 * runs 1000 so the camera list can load.
	 */
	private Activity startMain() {
		Activity main = AppRunner.next(AppRunner.launch());
		assertEquals(MainActivity.class, main.getClass());
		AppRunner.run(1000);
		return main;
	}

	private static void click(Activity a, int id) {
		// Each click is followed by a short run so its toast, dialog or new screen is in place
		// before the next assertion.
		a.findViewById(id).performClick();
		AppRunner.run(300);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void clickInDialog(int id) {
		// Acts on the most recently created dialog and fails if none has been shown yet.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		d.findViewById(id).performClick();
		AppRunner.run(300);
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog exists or the latest one is dismissed, so a closed dialog never
		// matches; otherwise the text of its R.id.content view.
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.content)).getText().toString();
	}

	/** Waits for the dialog with the given text, which the app shows when its work is done. */
	private static void assertDialog(final int text) {
		// until polls the condition; assertEquals then repeats the check so a failure shows both
		// the expected and the actual text.
		AppRunner.until(() -> str(text).equals(dialogText()));
		assertEquals(str(text), dialogText());
	}

	private Activity loggedInMain() {
		// Seeds one account with one camera, registers that camera and saves the user as last
		// logged in. Later tests rely on ch0000000001 and the name Front door already being taken.
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", "ch0000000001", "Front door", "admin", "admin");
		StandInCamera.add("ch0000000001", "admin", "admin", 1);
		UserInfo.saveLastUser("alice", "secret1", AppRunner.app());
		return startMain();
	}

	/** The user comes back to the main screen, which was paused while the add screens were up. */
	private static void backTo(Activity main) {
		// Pausing and then resuming runs main's resume path; the tests then look for the new
		// camera's name among main's texts.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		AppRunner.run(1500);
	}

	/** The screen that the given one started for a result hands that result back. */
	private static void giveBack(Activity parent, Activity child) {
		// Hands the child's result code and data to the parent's onActivityResult, using the
		// child's start intent to match the request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		AppRunner.run(200);
	}

	private static Activity chooser(String gidtype) {
		Intent intent = new Intent(AppRunner.app(), ChoosetoAddActivity.class);
		// Without gidtype the chooser's by-id button sends gidtype "1" on; with "20" it shows its
		// hotspot page instead of the Wi-Fi page.
		if (gidtype != null)
			intent.putExtra("gidtype", gidtype);
		return AppRunner.start(intent);
	}

	private static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	private static String str(int id) {
		return AppRunner.app().getString(id);
	}

	@Test
	public void chooserOpensEachWayToAdd() {
		Activity chooser = chooser(null);
		// AppRunner.next reads what the chooser started last, so each check has to follow its own
		// click.
		click(chooser, R.id.toAp);
		assertEquals(DeviceAddApActivity.class, AppRunner.next(chooser).getClass());
		click(chooser, R.id.toSound);
		assertEquals(DeviceAddSoundWaveActivity.class, AppRunner.next(chooser).getClass());
		click(chooser, R.id.adddevice);
		Activity add = AppRunner.next(chooser);
		assertEquals(DeviceAddActivity.class, add.getClass());
		assertEquals("1", add.getIntent().getStringExtra("gidtype"));
		Activity ap = chooser("20");
		assertEquals(android.view.View.GONE, ap.findViewById(R.id.deviceadd_wifi).getVisibility());
		assertEquals(android.view.View.VISIBLE, ap.findViewById(R.id.deviceadd_ap).getVisibility());
	}

	@Test
	public void addsCameraByIdToAccount() {
		StandInCamera cam = StandInCamera.add("ch0000000002", "admin", "123456", 1);
		// The bulb flag here must come back through Constants.getFuntionforDeviceno once the
		// camera is added.
		cam.capabilities = "{\"playbackByFileorTime\":0,\"bulb\":1}";
		Activity main = loggedInMain();
		click(main, R.id.title_bar_view_right);
		Activity chooser = AppRunner.next(main);
		click(chooser, R.id.adddevice);
		Activity add = AppRunner.next(chooser);
		assertEquals(DeviceAddActivity.class, add.getClass());
		// Spaces and upper case in the id, yet the server row is under the trimmed lower-case id,
		// so the form normalises it before sending.
		type(add, R.id.device_gid, " CH0000000002 ");
		type(add, R.id.device_name, "Garden");
		click(add, R.id.ok_to_add);
		AppRunner.run(1500);
		assertEquals(str(R.string.add_device_success), toast());
		assertEquals("Garden", runner.server.getCamera("alice", "ch0000000002").devname);
		assertEquals("admin", runner.server.getCamera("alice", "ch0000000002").devuser);
		assertEquals(1, Constants.getFuntionforDeviceno("ch0000000002").getBulb());
		// The default of -9 makes a missing entry fail instead of reading as 0 or 1.
		assertEquals(1, AppRunner.app().getSharedPreferences("status", 0).getInt("ch0000000002", -9));
		// After a successful add the app asks about changing the default password; yes opens live
		// view on the new camera and finishes both add screens.
		assertDialog(R.string.change_default_pass_work);
		clickInDialog(R.id.yes);
		Activity play = AppRunner.next(add);
		assertEquals(GlnkPlayActivity.class, play.getClass());
		assertEquals("ch0000000002", play.getIntent().getStringExtra("gid"));
		assertTrue(add.isFinishing() && chooser.isFinishing());
		play.finish();
		backTo(main);
		AppRunner.run(1500);
		// Passing texts(main) as the message shows what was on screen if the name is missing.
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains("Garden"));
	}

	@Test
	public void addsCameraByIdToLocalTableWithoutAccount() throws Exception {
		StandInCamera.add("ch0000000003", "admin", "123456", 1);
		// No saved user, so launch lands on the welcome screen, and signup enters main without any
		// account.
		Activity welcome = AppRunner.next(AppRunner.launch());
		click(welcome, R.id.signup);
		Activity main = AppRunner.next(welcome);
		assertEquals(MainActivity.class, main.getClass());
		click(main, R.id.title_bar_view_right);
		Activity chooser = AppRunner.next(main);
		click(chooser, R.id.adddevice);
		Activity add = AppRunner.next(chooser);
		type(add, R.id.device_gid, "ch0000000003");
		// The title-bar button saves with no name typed: the row gets the cam string plus "1" and
		// the camera's password, 123456.
		click(add, R.id.title_bar_view_right);
		AppRunner.run(1500);
		DeviceInfo2 row = DbUtils.create(AppRunner.app()).findFirst(
				Selector.from(DeviceInfo2.class).where("devno", "=", "ch0000000003"));
		assertEquals(str(R.string.cam) + "1", row.getDevname());
		assertEquals("123456", row.getDevpwd());
		assertTrue(add.isFinishing());
		// The local path must not create a server account.
		assertTrue(runner.server.state.accounts.isEmpty());
		backTo(main);
		AppRunner.run(1500);
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains(str(R.string.cam) + "1"));
	}

	@Test
	public void firstAddFromWelcomeRegistersAnAccountAndEndsOnMain() {
		StandInCamera.add("ch0000000012", "admin", "123456", 1);
		Activity welcome = AppRunner.next(AppRunner.launch());
		// Adding from the welcome screen before any login.
		click(welcome, R.id.adddevice);
		AppRunner.run(1000);
		Activity chooser = AppRunner.next(welcome);
		click(chooser, R.id.adddevice);
		Activity add = AppRunner.next(chooser);
		type(add, R.id.device_gid, "ch0000000012");
		click(add, R.id.ok_to_add);
		AppRunner.run(1500);
		Activity main = AppRunner.next(add);
		assertEquals(MainActivity.class, main.getClass());
		// The app registers an account by itself; the test takes the only key in the server's
		// account map, since it cannot know the name.
		String ua = runner.server.state.accounts.keySet().iterator().next();
		assertNotNull(runner.server.getCamera(ua, "ch0000000012"));
		assertEquals("", UserInfo.getAuthRegUser(AppRunner.app()).get(0));
		assertTrue(chooser.isFinishing() && add.isFinishing());
	}

	@Test
	public void addByIdRefusesBadInputAndKnownOrUnknownCameras() {
		loggedInMain();
		Activity add = AppRunner.start(new Intent(AppRunner.app(), DeviceAddActivity.class));
		type(add, R.id.device_gid, "ch0000000009");
		type(add, R.id.device_name, "");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.name_null_toast), toast());
		// Exactly 20 characters, which the form refuses with the length message.
		type(add, R.id.device_name, "A name of twenty chr");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.name_limt_toast), toast());
		type(add, R.id.device_name, "Shed");
		// The name is valid again, so only the blank id can raise the message.
		type(add, R.id.device_gid, "  ");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.gid_blank), toast());
		type(add, R.id.device_gid, "xy0000000009");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.gidIllegal), toast());
		// Upper case of the account's existing camera id still counts as already added.
		type(add, R.id.device_gid, "CH0000000001");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.already_add), toast());
		type(add, R.id.device_gid, "ch0000000009");
		// A name the account already uses is refused even with a new id.
		type(add, R.id.device_name, "Front door");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.device_name_same), toast());
		type(add, R.id.device_name, "Shed");
		// The input is valid, but no camera is registered under ch0000000009, so the add reports
		// it missing and the account gains nothing.
		click(add, R.id.ok_to_add);
		AppRunner.run(1500);
		assertEquals(str(R.string.device_not_exist), toast());
		assertEquals(null, runner.server.getCamera("alice", "ch0000000009"));
		// the server cannot be reached: a message, and the screen is not left behind a loading dialog
		StandInCamera.add("ch0000000009", "admin", "admin", 1);
		// The camera is registered now, so only the unreachable server can fail; the URL is put
		// back in finally so later tests reach the server.
		String server = Constants.ServerURL;
		Constants.ServerURL = "http://127.0.0.1:1";
		try {
			click(add, R.id.ok_to_add);
			AppRunner.run(1500);
		} finally {
			Constants.ServerURL = server;
		}
		assertEquals(str(R.string.network_fail_try), toast());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fillsIdFromQrCodeLanSearchOrCopiesItToTheName() {
		// Only ch0000000004 is on the LAN; ch0000000005 should arrive only through the QR text.
		StandInCamera.add("ch0000000004", "admin", "admin", 1).setOnLan(true, "127.0.0.4");
		StandInCamera.add("ch0000000005", "admin", "admin", 1);
		Activity add = AppRunner.start(new Intent(AppRunner.app(), DeviceAddActivity.class));
		click(add, R.id.QRcode);
		Activity scan = AppRunner.next(add);
		click(scan, R.id.scan_ok);
		// Empty scan text is refused before anything goes back to the form.
		assertEquals(str(R.string.scan_empty), toast());
		// The trailing newline does not reach the id field.
		type(scan, R.id.scan_text, "ch0000000005\n");
		click(scan, R.id.scan_ok);
		giveBack(add, scan);
		assertEquals("ch0000000005", ((EditText) add.findViewById(R.id.device_gid)).getText().toString());
		click(add, R.id.lan_search);
		AppRunner.run(1000);
		Activity list = AppRunner.next(add);
		assertEquals(DeviceListActivity.class, list.getClass());
		// The LAN search lists only the camera on the LAN.
		assertEquals(java.util.Arrays.asList("ch0000000004"), list.getIntent().getStringArrayListExtra("devicelist"));
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.device_list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		giveBack(add, list);
		assertEquals("ch0000000004", ((EditText) add.findViewById(R.id.device_gid)).getText().toString());
		// Copy puts the id into the name field.
		click(add, R.id.Copy);
		assertEquals("ch0000000004", ((EditText) add.findViewById(R.id.device_name)).getText().toString());
	}

	/** The phone joins this Wi-Fi (null: on none). */
	private static void onWifi(String ssid) {
		// Sets both WifiManager's connection info and ConnectivityManager's Wi-Fi network so
		// either API the app reads gives the same answer; null leaves the info without an SSID and
		// the network DISCONNECTED.
		WifiManager wm = (WifiManager) AppRunner.app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setBSSID("0a:0b:0c:0d:0e:0f");
		}
		shadowOf(wm).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = ShadowNetworkInfo.newInstance(
				ssid != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, ssid != null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		// the system tells the apps
		AppRunner.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
	}

	/** The networks the phone's next scan finds: SSID, capabilities, SSID, capabilities, ... */
	private static void scanFinds(String... ssidAndCaps) {
		// For example ("Home", "[ESS]", "Neighbour", "[ESS]") gives two results; an odd count
		// throws on the missing capabilities entry.
		List<ScanResult> found = new ArrayList<ScanResult>();
		for (int i = 0; i < ssidAndCaps.length; i += 2) {
			ScanResult r = new ScanResult();
			r.SSID = ssidAndCaps[i];
			r.capabilities = ssidAndCaps[i + 1];
			found.add(r);
		}
		shadowOf((WifiManager) AppRunner.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(found);
	}

	private static void gps(boolean on) {
		shadowOf((LocationManager) AppRunner.app().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	private static void wifiEnabled(boolean on) {
		WifiManager wm = (WifiManager) AppRunner.app().getSystemService(Context.WIFI_SERVICE);
		// Goes through the shadowed WifiManager, so isWifiEnabled reads the new value back.
		wm.setWifiEnabled(on);
	}

	@Test
	public void putsCameraOnWifiBySoundThenAddsIt() {
		StandInCamera cam = StandInCamera.add("ch0000000006", "admin", "123456", 1);
		// The camera starts offline and set to take its Wi-Fi by sound; its settings map records
		// what the app sends.
		cam.setOnline(false);
		cam.settings.put("provision", "sound");
		onWifi("Home");
		Activity main = loggedInMain();
		click(main, R.id.title_bar_view_right);
		Activity chooser = AppRunner.next(main);
		click(chooser, R.id.toSound);
		Activity sound = AppRunner.next(chooser);
		type(sound, R.id.password_et, "homepass");
		// bt_next leaves the password page; the SSID field then shows the phone's current network
		// and config is enabled.
		click(sound, R.id.bt_next);
		AppRunner.run(1500);
		assertEquals("Home", ((TextView) sound.findViewById(R.id.ssid_spinner)).getText().toString());
		assertTrue(sound.findViewById(R.id.config).isEnabled());
		click(sound, R.id.config);
		AppRunner.run(3000);
		// The camera must hold the SSID and the password typed earlier before the success dialog
		// appears.
		assertEquals("Home", cam.settings.get("wifi.ssid"));
		assertEquals("homepass", cam.settings.get("wifi.password"));
		assertDialog(R.string.wave_config);
		clickInDialog(R.id.sure_bt);
		// Confirming opens the add form with the camera's id already filled in.
		Activity add = AppRunner.next(sound);
		assertEquals("ch0000000006", ((EditText) add.findViewById(R.id.device_gid)).getText().toString());
		click(add, R.id.ok_to_add);
		AppRunner.run(2500);
		// Adding can take longer than the fixed run, so the test waits for the server row.
		AppRunner.until(() -> runner.server.getCamera("alice", "ch0000000006") != null);
		assertEquals("admin", runner.server.getCamera("alice", "ch0000000006").devuser);
	}

	@Test
	public void soundNeedsMicrophoneAndWifiAndEndsOnTimeout() {
		Activity sound = AppRunner.start(new Intent(AppRunner.app(), DeviceAddSoundWaveActivity.class));
		onWifi(null);
		// With no Wi-Fi, next gives a toast and page 2 stays hidden.
		click(sound, R.id.bt_next);
		assertEquals(str(R.string.wifi_no_open), toast());
		assertEquals(android.view.View.GONE, sound.findViewById(R.id.page2).getVisibility());
		// The microphone is denied only after Wi-Fi is back, so the permission message is the one
		// shown.
		shadowOf(AppRunner.app()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
		onWifi("Home");
		click(sound, R.id.bt_next);
		assertEquals(str(R.string.nopermission), toast());
		AppRunner.grantPermissions();
		click(sound, R.id.bt_next);
		AppRunner.run(1000);
		click(sound, R.id.config);
		// Running the main looper for 121 seconds passes the sound setup's time limit and brings
		// up the overtime dialog.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(121, java.util.concurrent.TimeUnit.SECONDS);
		assertDialog(R.string.wave_overtime);
	}

	@Test
	public void putsSmartDeviceOnWifiBySmartLinkThenAddsIt() throws Exception {
		onWifi("Home");
		Activity main = loggedInMain();
		// Smart devices are reached through action_b and the add_smart_item row, not through the
		// camera chooser.
		click(main, R.id.action_b);
		Activity others = AppRunner.next(main);
		click(others, R.id.add_smart_item);
		Activity smart = AppRunner.next(others);
		assertEquals(SmartConfigNetworkActivity.class, smart.getClass());
		assertEquals("Home", ((TextView) smart.findViewById(R.id.SSID)).getText().toString());
		// a first run with a mistyped password is cancelled before the device is ready
		((TextView) smart.findViewById(R.id.Password)).setText("typo");
		click(smart, R.id.startV1);
		ShadowDialog.getLatestDialog().cancel();
		AppRunner.run(500);
		// The device is registered only now, so the cancelled first run had nothing to reach.
		StandInCamera.add("ch0000000007", "admin", "admin", 1).settings.put("provision", "esptouch");
		((TextView) smart.findViewById(R.id.Password)).setText("homepass");
		click(smart, R.id.startV1);
		AppRunner.run(1500);
		// The password that arrives is the second one typed.
		assertEquals("homepass", StandInCamera.get("ch0000000007").settings.get("wifi.password"));
		assertDialog(R.string.config_device_suc);
		clickInDialog(R.id.sure_bt);
		Activity form = AppRunner.next(smart);
		assertEquals(DeviceAddSmartWifiActivity.class, form.getClass());
		type(form, R.id.smart_name, "Plug");
		click(form, R.id.title_bar_view_right);
		AppRunner.run(1500);
		assertEquals(str(R.string.add_device_success), toast());
		assertEquals("Plug", runner.server.state.accounts.get("alice").smart.get("ch0000000007").devname);
		// The new device also becomes the first entry in the app's static smartDeviceList.
		assertEquals("Plug", Constants.smartDeviceList.get(0).getDevname());
	}

	@Test
	public void smartLinkThatNoDeviceTakesIsReportedAsFailed() {
		// 500 ms lets the smart link give up within the 1500 run; it is set back to 60000 before
		// the checks.
		EsptouchTask.TIMEOUT_MS = 500;
		onWifi("Home");
		Activity smart = AppRunner.start(new Intent(AppRunner.app(), SmartConfigNetworkActivity.class));
		click(smart, R.id.startV1);
		AppRunner.run(1500);
		EsptouchTask.TIMEOUT_MS = 60000;
		assertEquals(str(R.string.config_fail), toast());
		// A failed link starts no further screen.
		assertEquals(null, shadowOf(smart).getNextStartedActivity());
	}

	@Test
	public void putsCameraOnWifiThroughItsHotspotThenAddsIt() {
		StandInCamera cam = StandInCamera.add("ch0000000008", "admin", "admin", 1);
		onWifi("Home");
		// Three networks in range: the home router, an open neighbour and the camera's hotspot,
		// whose name carries the camera id.
		scanFinds("Home", "[WPA2-PSK-CCMP][ESS]", "Neighbour", "[ESS]", "cctvp2p-ch0000000008", "[ESS]");
		gps(true);
		Activity main = loggedInMain();
		click(main, R.id.title_bar_view_right);
		Activity chooser = AppRunner.next(main);
		click(chooser, R.id.toAp);
		Activity ap = AppRunner.next(chooser);
		click(ap, R.id.bt_next);
		AppRunner.run(500);
		// The app first asks the user to join the hotspot, and sure_bt opens the system Wi-Fi
		// settings for that.
		assertDialog(R.string.show_for_androido_wifi);
		clickInDialog(R.id.sure_bt);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(ap).getNextStartedActivity().getAction());
		// Joining the hotspot brings up the router dialog.
		onWifi("cctvp2p-ch0000000008");
		AppRunner.run(1000);
		Dialog routers = ShadowDialog.getLatestDialog();
		Spinner spinner = (Spinner) routers.findViewById(R.id.ssid_spinner);
		// Two of the three scanned networks are offered, with Home selected.
		assertEquals(2, spinner.getCount());
		assertEquals("Home", spinner.getSelectedItem());
		((EditText) routers.findViewById(R.id.et_password)).setText("homepass");
		// Sends the chosen router and password to the camera through its hotspot.
		routers.findViewById(R.id.bt_ap_yes).performClick();
		AppRunner.run(1500);
		assertEquals("Home", cam.settings.get("wifi.ssid"));
		assertEquals("homepass", cam.settings.get("wifi.password"));
		assertDialog(R.string.send_order_success);
		clickInDialog(R.id.sure_bt);
		// getNextStartedActivity takes started intents in order: first the Wi-Fi settings again,
		// then the add form.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(ap).getNextStartedActivity().getAction());
		Intent toAdd = shadowOf(ap).getNextStartedActivity();
		assertTrue(ap.isFinishing());
		// ap has finished, so the add form's intent is started by hand.
		Activity add = AppRunner.start(toAdd);
		assertEquals(DeviceAddActivity.class, add.getClass());
		assertEquals("ch0000000008", ((EditText) add.findViewById(R.id.device_gid)).getText().toString());
		// The phone is back on the home network before adding.
		onWifi("Home");
		AppRunner.run(1500);
		// The password matches the camera's, and the server stores it as devpwd.
		type(add, R.id.device_passwd, "admin");
		click(add, R.id.ok_to_add);
		AppRunner.run(2000);
		assertEquals("admin", runner.server.getCamera("alice", "ch0000000008").devpwd);
		assertTrue(add.isFinishing());
	}

	@Test
	public void apOnlyCameraGoesToTheAddFormOnceThePhoneJoinsItsHotspot() {
		onWifi("Home");
		scanFinds("Home", "[WPA2-PSK-CCMP][ESS]", "cctvp2p-ch0000000010", "[ESS]");
		gps(true);
		// A chooser opened with gidtype 20 runs the hotspot steps itself, without
		// DeviceAddApActivity.
		Activity chooser = chooser("20");
		click(chooser, R.id.bt_next);
		AppRunner.run(500);
		assertDialog(R.string.show_for_androido_wifi);
		clickInDialog(R.id.sure_bt);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(chooser).getNextStartedActivity().getAction());
		onWifi("cctvp2p-ch0000000010");
		AppRunner.run(500);
		// On the camera's hotspot this path goes straight to the add form, with the id taken from
		// the hotspot name and no router dialog.
		Activity add = AppRunner.next(chooser);
		assertEquals(DeviceAddActivity.class, add.getClass());
		assertEquals("ch0000000010", ((EditText) add.findViewById(R.id.device_gid)).getText().toString());
		// The lingid view is hidden in this path.
		assertEquals(android.view.View.GONE, add.findViewById(R.id.lingid).getVisibility());
	}

	@Test
	public void wifiOffLocationOffOrLeavingTheHotspotGiveTheirMessages() {
		// With Wi-Fi off, the chooser gives a toast, the hotspot screen a dialog, and the LAN
		// search a toast with no screen started.
		wifiEnabled(false);
		Activity chooser = chooser("20");
		click(chooser, R.id.bt_next);
		assertEquals(str(R.string.wifi_no_open), toast());
		Activity ap = AppRunner.start(new Intent(AppRunner.app(), DeviceAddApActivity.class));
		click(ap, R.id.bt_next);
		assertDialog(R.string.wifi_no_open);
		clickInDialog(R.id.sure_bt);
		Activity add = AppRunner.start(new Intent(AppRunner.app(), DeviceAddActivity.class));
		click(add, R.id.lan_search);
		assertEquals(str(R.string.wifi_no_open), toast());
		assertEquals(null, shadowOf(add).getNextStartedActivity());

		wifiEnabled(true);
		// Wi-Fi on but GPS off: both hotspot entries show the location dialog instead.
		gps(false);
		click(chooser, R.id.bt_next);
		assertDialog(R.string.gps_no_open);
		clickInDialog(R.id.sure_bt);
		click(ap, R.id.bt_next);
		assertDialog(R.string.gps_no_open);
		clickInDialog(R.id.sure_bt);

		// on the camera's hotspot the router list comes up; the phone leaves the hotspot before sending
		gps(true);
		StandInCamera cam = StandInCamera.add("ch0000000011", "admin", "admin", 1);
		scanFinds("Home", "[WPA2-PSK-CCMP][ESS]", "cctvp2p-ch0000000011", "[ESS]");
		onWifi("cctvp2p-ch0000000011");
		// The phone is already on the hotspot, so bt_next goes straight to the router dialog.
		click(ap, R.id.bt_next);
		AppRunner.run(500);
		Dialog routers = ShadowDialog.getLatestDialog();
		assertEquals("Home", ((Spinner) routers.findViewById(R.id.ssid_spinner)).getSelectedItem());
		// The phone leaves the hotspot before confirming, so sending fails with connectwifierror
		// and the camera gets no SSID.
		onWifi("Home");
		routers.findViewById(R.id.bt_ap_yes).performClick();
		AppRunner.run(500);
		assertDialog(R.string.connectwifierror);
		assertEquals(null, cam.settings.get("wifi.ssid"));
	}
}
