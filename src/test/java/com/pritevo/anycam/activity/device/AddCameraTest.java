package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pritevo.anycam.AppRunner;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.utils.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import glnk.client.StandInCamera;

/** Adding a camera: the chooser, by id, from a QR code or the LAN, through its hotspot, by sound, by smart link. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		AppRunner.grantPermissions();
	}

	@After
	public void tearDown() {
		runner.stop();
		// the app's statics outlive a test: leave no local mode or camera list behind
		Constants.NoLogin = false;
		Constants.listServer = null;
	}

	private Activity startMain() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = AppRunner.next(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
		assertEquals(MainActivity.class, main.getClass());
		AppRunner.run(1000);
		return main;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppRunner.run(300);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void clickInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		d.findViewById(id).performClick();
		AppRunner.run(300);
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.content)).getText().toString();
	}

	private Activity loggedInMain() {
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", "ch0000000001", "Front door", "admin", "admin");
		StandInCamera.add("ch0000000001", "admin", "admin", 1);
		UserInfo.saveLastUser("alice", "secret1", AppRunner.app());
		return startMain();
	}

	/** The user comes back to the main screen, which was paused while the add screens were up. */
	private static void backTo(Activity main) {
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		AppRunner.run(1500);
	}

	/** The screen that the given one started for a result hands that result back. */
	private static void giveBack(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		AppRunner.run(200);
	}

	private static Activity chooser(String gidtype) {
		Intent intent = new Intent(AppRunner.app(), ChoosetoAddActivity.class);
		if (gidtype != null)
			intent.putExtra("gidtype", gidtype);
		return AppRunner.start(intent);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	private static String str(int id) {
		return AppRunner.app().getString(id);
	}

	@Test
	public void chooserOpensEachWayToAdd() {
		Activity chooser = chooser(null);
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
		cam.capabilities = "{\"playbackByFileorTime\":0,\"bulb\":1}";
		Activity main = loggedInMain();
		click(main, R.id.title_bar_view_right);
		Activity chooser = AppRunner.next(main);
		click(chooser, R.id.adddevice);
		Activity add = AppRunner.next(chooser);
		assertEquals(DeviceAddActivity.class, add.getClass());
		type(add, R.id.device_gid, " CH0000000002 ");
		type(add, R.id.device_name, "Garden");
		click(add, R.id.ok_to_add);
		AppRunner.run(1500);
		assertEquals(str(R.string.add_device_success), toast());
		assertEquals("Garden", runner.server.getCamera("alice", "ch0000000002").devname);
		assertEquals("admin", runner.server.getCamera("alice", "ch0000000002").devuser);
		assertEquals(1, Constants.getFuntionforDeviceno("ch0000000002").getBulb());
		assertEquals(str(R.string.change_default_pass_work), dialogText());
		clickInDialog(R.id.yes);
		Activity play = AppRunner.next(add);
		assertEquals(GlnkPlayActivity.class, play.getClass());
		assertEquals("ch0000000002", play.getIntent().getStringExtra("gid"));
		assertTrue(add.isFinishing() && chooser.isFinishing());
		play.finish();
		backTo(main);
		AppRunner.run(1500);
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains("Garden"));
	}

	@Test
	public void addsCameraByIdToLocalTableWithoutAccount() throws Exception {
		StandInCamera.add("ch0000000003", "admin", "123456", 1);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Activity welcome = AppRunner.next(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
		click(welcome, R.id.signup);
		Activity main = AppRunner.next(welcome);
		assertEquals(MainActivity.class, main.getClass());
		click(main, R.id.title_bar_view_right);
		Activity chooser = AppRunner.next(main);
		click(chooser, R.id.adddevice);
		Activity add = AppRunner.next(chooser);
		type(add, R.id.device_gid, "ch0000000003");
		click(add, R.id.title_bar_view_right);
		AppRunner.run(1500);
		DeviceInfo2 row = DbUtils.create(AppRunner.app()).findFirst(
				Selector.from(DeviceInfo2.class).where("devno", "=", "ch0000000003"));
		assertEquals(str(R.string.cam) + "1", row.getDevname());
		assertEquals("123456", row.getDevpwd());
		assertTrue(add.isFinishing());
		assertTrue(runner.server.state.accounts.isEmpty());
		backTo(main);
		AppRunner.run(1500);
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains(str(R.string.cam) + "1"));
	}

	@Test
	public void addByIdRefusesBadInputAndKnownOrUnknownCameras() {
		loggedInMain();
		Activity add = AppRunner.start(new Intent(AppRunner.app(), DeviceAddActivity.class));
		type(add, R.id.device_gid, "ch0000000009");
		type(add, R.id.device_name, "");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.name_null_toast), toast());
		type(add, R.id.device_name, "A name of twenty chr");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.name_limt_toast), toast());
		type(add, R.id.device_name, "Shed");
		type(add, R.id.device_gid, "  ");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.gid_blank), toast());
		type(add, R.id.device_gid, "xy0000000009");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.gidIllegal), toast());
		type(add, R.id.device_gid, "CH0000000001");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.already_add), toast());
		type(add, R.id.device_gid, "ch0000000009");
		type(add, R.id.device_name, "Front door");
		click(add, R.id.ok_to_add);
		assertEquals(str(R.string.device_name_same), toast());
		type(add, R.id.device_name, "Shed");
		click(add, R.id.ok_to_add);
		AppRunner.run(1500);
		assertEquals(str(R.string.device_not_exist), toast());
		assertEquals(null, runner.server.getCamera("alice", "ch0000000009"));
	}

	@Test
	public void fillsIdFromQrCodeLanSearchOrCopiesItToTheName() {
		StandInCamera.add("ch0000000004", "admin", "admin", 1).setOnLan(true, "127.0.0.4");
		StandInCamera.add("ch0000000005", "admin", "admin", 1);
		Activity add = AppRunner.start(new Intent(AppRunner.app(), DeviceAddActivity.class));
		click(add, R.id.QRcode);
		Activity scan = AppRunner.next(add);
		click(scan, R.id.scan_ok);
		assertEquals(str(R.string.scan_empty), toast());
		type(scan, R.id.scan_text, "ch0000000005\n");
		click(scan, R.id.scan_ok);
		giveBack(add, scan);
		assertEquals("ch0000000005", ((EditText) add.findViewById(R.id.device_gid)).getText().toString());
		click(add, R.id.lan_search);
		AppRunner.run(1000);
		Activity list = AppRunner.next(add);
		assertEquals(DeviceListActivity.class, list.getClass());
		assertEquals(java.util.Arrays.asList("ch0000000004"), list.getIntent().getStringArrayListExtra("devicelist"));
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.device_list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		giveBack(add, list);
		assertEquals("ch0000000004", ((EditText) add.findViewById(R.id.device_gid)).getText().toString());
		click(add, R.id.Copy);
		assertEquals("ch0000000004", ((EditText) add.findViewById(R.id.device_name)).getText().toString());
	}
}
