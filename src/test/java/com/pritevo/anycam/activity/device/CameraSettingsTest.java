/*
 * Drives the app's camera settings screens end to end under Robolectric, against alice's account
 * on the AppRunner server and the StandInCamera registered for GID0001. Each test walks from the
 * launcher through the main list to a row's settings button. It then clicks rows and checks the
 * toasts, dialogs and values that reached the server record or the camera. The helpers share the
 * main-list controller field main, which openSettings sets and pauses and which tests resume to
 * see list changes. tearDown closes it before stopping the runner.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import glnk.client.StandInCamera;

/**
 * Camera settings jobs, from the main list's settings button: edit, the settings menu and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	private static final String GID = "GID0001";
	private AppRunner runner;
	/**
	 * The camera as the app reaches it; tests set its settings map and password to shape its
	 * replies, and read them back after saving.
	 */
	private StandInCamera camera;
	/**
	 * Set by openSettings and left paused there; null when a test never opened the list, which
	 * tearDown checks.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", GID, "Front door", "admin", "admin");
		camera = StandInCamera.add(GID, "admin", "admin", 1);
		// Saved credentials let the launch sign in as alice without the login screen.
		UserInfo.saveLastUser("alice", "secret1", AppRunner.app());
	}

	@After
	public void tearDown() {
		if (main != null)
			main.pause().stop().destroy();
		runner.stop();
	}

	/**
	 * The server's current record of GID for alice; null once the camera has been deleted.
	 */
	private State.Camera serverCamera() {
		return runner.server.getCamera("alice", GID);
	}

	/** From the launcher to the main list, then the camera's settings button. */
	private Activity openSettings() {
		return openSettings("Front door");
	}

	/**
	 * Grants permissions, launches the splash screen, builds MainActivity from the intent the
	 * splash started, waits until login is done and the named row shows, clicks that row's
	 * settings button and returns the screen it opens.
	 */
	private Activity openSettings(String name) {
		AppRunner.grantPermissions();
		Activity splash = AppRunner.launch();
		// A one-slot array lets the lambda keep the intent; the short circuit stops polling once
		// it is caught, since getNextStartedActivity hands each started intent out only once.
		final Intent[] toMain = new Intent[1];
		assertTrue(AppRunner.until(() -> toMain[0] != null
				|| (toMain[0] = shadowOf(splash).getNextStartedActivity()) != null));
		main = Robolectric.buildActivity(MainActivity.class, toMain[0]).setup();
		// This wait is not asserted; the assertion below repeats the check and prints the login
		// flag, the device list and the screen's texts when the row never appears.
		AppRunner.until(() -> com.pritevo.anycam.GlnkApplication.HAS_LOGIN
				&& settingsButton(main.get().getWindow().getDecorView(), name) != null);
		assertTrue("no row " + name + " " + com.pritevo.anycam.GlnkApplication.HAS_LOGIN + " " + Constants.listServer
				+ AppRunner.texts(main.get()), settingsButton(main.get().getWindow().getDecorView(), name) != null);
		settingsButton(main.get().getWindow().getDecorView(), name).performClick();
		Activity settings = AppRunner.next(main.get());
		// Pausing main matches the settings screen covering it; tests resume it later to read the
		// list again.
		main.pause();
		return settings;
	}

	/** The settings button of the main list's row that shows the name. */
	private static View settingsButton(View view, String name) {
		if (view instanceof android.widget.TextView && view.getId() == R.id.dname
				&& name.equals(((android.widget.TextView) view).getText().toString())) {
			View row = view;
			// The loop relies on some ancestor of the name holding the button.
			while (row.findViewById(R.id.item_set) == null)
				row = (View) row.getParent();
			return row.findViewById(R.id.item_set);
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = settingsButton(((android.view.ViewGroup) view).getChildAt(i), name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Clicks the view, lets the app run 500 ms so the click's work settles, and returns the
	 * activity the screen started next.
	 */
	private static Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		AppRunner.run(500);
		return AppRunner.next(screen);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * The title bar's right button is the save action on the edit screens used here.
	 */
	private static void save(Activity screen) {
		screen.findViewById(R.id.title_bar_view_right).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(int id) {
		return AppRunner.app().getString(id);
	}

	@Test
	public void editNameLoginAndUnlockThenPushShowsInMainList() {
		Activity edit = click(openSettings(), R.id.layout8);
		assertEquals("Front door", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
		// The push switch acts at once, with no save: the server's pushflag is already 1 after it,
		// and saving below keeps it.
		edit.findViewById(R.id.rember_layout).performClick();
		AppRunner.run(1500);
		assertEquals(text(R.string.enalasucc), toast());
		assertEquals("1", serverCamera().pushflag);

		type(edit, R.id.et_name, "Garage");
		type(edit, R.id.et_deviceuser, "guest");
		type(edit, R.id.et_devicepswd, "pw2");
		type(edit, R.id.edt_device_unlock_pswd, "4321");
		save(edit);
		AppRunner.run(1500);
		assertEquals(text(R.string.edit_device_success), toast());
		assertTrue(edit.isFinishing());
		State.Camera c = serverCamera();
		assertEquals("Garage", c.devname);
		assertEquals("guest", c.devuser);
		assertEquals("pw2", c.devpwd);
		assertEquals("4321", c.openkey);
		assertEquals("1", c.pushflag);

		// Resuming the list reloads it, so the new name replaces the old one.
		main.resume();
		AppRunner.run(1000);
		assertTrue(AppRunner.texts(main.get()).toString(), AppRunner.texts(main.get()).contains("Garage"));
		assertFalse(AppRunner.texts(main.get()).contains("Front door"));
	}

	/**
	 * Presses yes in the app's latest dialog and gives the confirmed work 1.5 s.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		AppRunner.run(1500);
	}

	@Test
	public void settingsMenuSyncsClockOpensScreensRebootsAndDeletes() {
		Activity settings = openSettings();
		// Rows and screen classes pair by index, so layout1 must open LockPasswordUpActivity and
		// layout7 SDcardActivity; layout4 and the delete button ask for confirmation, and layout6
		// opens a screen with a reboot button, so those are checked below.
		int[] rows = { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout5, R.id.layout7 };
		Class<?>[] screens = { LockPasswordUpActivity.class, DeviceMotion_detecUpActivity.class,
				DevicePlaned_recordUpActivity.class, DeviceVideoSetActivity.class, SDcardActivity.class };
		for (int i = 0; i < rows.length; i++)
			assertEquals(screens[i], click(settings, rows[i]).getClass());

		settings.findViewById(R.id.layout4).performClick();
		confirm();
		assertEquals(text(R.string.sync_success), toast());
		// The clock sync writes seconds since the epoch to time.sec; the 60 s window allows for
		// the run time between the click and the check.
		long sec = Long.parseLong(camera.settings.get("time.sec"));
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sec) < 60);

		Activity init = click(settings, R.id.layout6);
		init.findViewById(R.id.device_reboot).performClick();
		AppRunner.run(1500);
		assertTrue(camera.events.contains("reboot"));
		assertEquals(text(R.string.device_reboot_success), toast());

		settings.findViewById(R.id.delete_device).performClick();
		confirm();
		assertEquals(text(R.string.delete_device_success), toast());
		// Deleting removes the camera from the server, and the settings screen sets the result
		// code checked next.
		assertEquals(null, serverCamera());
		assertEquals(0xa18, shadowOf(settings).getResultCode());
		main.resume();
		// the restart broadcast has the main screen register the push devices again 5 s later
		AppRunner.run(6000);
		assertFalse(AppRunner.texts(main.get()).contains("Front door"));
	}

	@Test
	public void flipImageIsKeptByCamera() throws Exception {
		// The camera starts with vertical flip on and horizontal flip off.
		camera.settings.put("image", "{\"Color\":50,\"Contrast\":50,\"HorizontalRotation\":false,\"Infrared\":\"auto\","
				+ "\"Lightness\":50,\"Saturation\":50,\"SceneMode\":\"auto\",\"VerticalRotation\":true}");
		Activity settings = openSettings();
		Activity video = click(settings, R.id.layout5);
		// Waiting for right_layout2 to show means the camera's image settings have been read
		// before anything is clicked.
		assertTrue(AppRunner.until(() -> video.findViewById(R.id.right_layout2).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, video.findViewById(R.id.left_layout).getVisibility());
		// The two clicks swap both flips; once saved, the camera's JSON holds horizontal on and
		// vertical off.
		video.findViewById(R.id.left_layout).performClick();
		video.findViewById(R.id.right_layout2).performClick();
		save(video);
		assertTrue(AppRunner.until(() -> video.isFinishing() && text(R.string.config_sucess).equals(toast())));
		org.json.JSONObject image = new org.json.JSONObject(camera.settings.get("image"));
		assertTrue(image.getBoolean("HorizontalRotation"));
		assertFalse(image.getBoolean("VerticalRotation"));

		// Reopening reads the flips back from the camera, so the other view of each pair shows.
		Activity again = click(settings, R.id.layout5);
		assertTrue(AppRunner.until(() -> again.findViewById(R.id.right_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, again.findViewById(R.id.left_layout).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.left_layout1).getVisibility());
	}

	@Test
	public void motionDetectionAndPlannedRecordingAreReadAndSwitchedOnTheCamera() {
		// Motion detection starts on and planned recording unset, so by index the first box should
		// be checked and the second not.
		camera.settings.put("MotionDetect", "true");
		serverCamera().pushflag = "1";
		Activity settings = openSettings();
		int[] rows = { R.id.layout2, R.id.layout3 };
		String[] options = { "MotionDetect", "PlanRecord" };
		for (int i = 0; i < rows.length; i++) {
			Activity screen = click(settings, rows[i]);
			android.widget.CheckBox box = (android.widget.CheckBox) screen.findViewById(R.id.device_flag_box);
			boolean was = i == 0;
			// The box is read only after the loading dialog closes, when the camera's value has
			// been applied.
			assertTrue(AppRunner.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
			assertEquals(was, box.isChecked());
			box.performClick();
			save(screen);
			assertTrue(AppRunner.until(() -> screen.isFinishing() && text(R.string.config_sucess).equals(toast())));
			// Each save stores the flipped value as text: "false" for MotionDetect, then "true"
			// for PlanRecord.
			assertEquals("" + !was, camera.settings.get(options[i]));
		}
		// After both switches the server still reports push on and recording off.
		assertEquals("1", serverCamera().pushflag);
		assertEquals("0", serverCamera().recflag);

		// A camera password that no longer matches makes the next screen's connection fail with
		// the wrong-password dialog.
		camera.password = "other";
		click(settings, R.id.layout2);
		assertTrue(AppRunner.until(() -> text(R.string.user_pswd_wrong).equals(dialogText())));
	}

	/**
	 * Fills old, new and confirmation fields, saves and gives the request 1.5 s; callers read the
	 * toast or dialog that follows.
	 */
	private static void passwords(Activity screen, String old, String pass, String confirm) {
		type(screen, R.id.set_oldpass, old);
		type(screen, R.id.set_newpass, pass);
		type(screen, R.id.set_newpass_confirm, confirm);
		save(screen);
		AppRunner.run(1500);
	}

	@Test
	public void changeLoginPasswordRefusesWrongOldAndNextConnectionNeedsNew() {
		Activity settings = openSettings();
		Activity lock = click(settings, R.id.layout1);
		// The screen catches an empty old password and a mismatched confirmation with a toast. A
		// wrong old password reaches the camera and comes back as a dialog, leaving its password
		// unchanged.
		passwords(lock, "", "newpw", "newpw");
		assertEquals(text(R.string.oldpass_null), toast());
		passwords(lock, "admin", "newpw", "other");
		assertEquals(text(R.string.newpass_diff), toast());
		passwords(lock, "wrong", "newpw", "newpw");
		assertEquals(text(R.string.user_pswd_wrong), dialogText());
		assertEquals("admin", camera.password);

		passwords(lock, "admin", "newpw", "newpw");
		assertEquals(text(R.string.modify_password_success), toast());
		assertEquals("newpw", camera.password);
		assertEquals("newpw", serverCamera().devpwd);
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		// RESULT_OK is handed to settings as the return from the lock screen, so settings uses the
		// new password next; the video screen then loads with no wrong-password dialog.
		shadowOf(settings).receiveResult(new Intent(settings, LockPasswordUpActivity.class), Activity.RESULT_OK, null);

		Activity video = click(settings, R.id.layout5);
		assertEquals(View.VISIBLE, video.findViewById(R.id.left_layout).getVisibility());
		assertFalse(text(R.string.user_pswd_wrong).equals(dialogText()));

		// A password with non-ASCII characters reaches the camera unchanged.
		passwords(click(settings, R.id.layout1), "newpw", "密码12", "密码12");
		assertEquals("密码12", camera.password);
	}

	/**
	 * Text of the latest dialog's content view, or null when that dialog has none.
	 */
	private static String dialogText() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		android.widget.TextView content = (android.widget.TextView) d.findViewById(R.id.content);
		return content == null ? null : content.getText().toString();
	}

	@Test
	public void changeUnlockPasswordOfDoorLock() {
		// GID0002 gets gidtype 6, and its unlock password lives in the camera setting
		// lock.password.
		runner.server.addCamera("alice", "GID0002", "Door", "admin", "admin").gidtype = "6";
		StandInCamera door = StandInCamera.add("GID0002", "admin", "admin", 1);
		door.settings.put("lock.password", "1234");
		// Opening and closing settings once signs in and fills Constants.listServer, which holds
		// the DeviceInfo passed below.
		openSettings().finish();
		// a door lock is not in the camera list: its settings open as the list's settings button opens them
		DeviceInfo info = null;
		for (DeviceInfo d : Constants.listServer)
			if (d.getDevno().equals("GID0002"))
				info = d;
		Activity settings = AppRunner.start(new Intent(main.get(), DeviceSettingActivity.class)
				.putExtra("gid", "GID0002").putExtra("device", info));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_modify_lockpwd).getVisibility());
		Activity lock = click(settings, R.id.layout_modify_lockpwd);
		// A wrong old unlock password fails with a toast and leaves the lock's password as it was.
		passwords(lock, "9999", "5678", "5678");
		assertEquals(text(R.string.result_chg_unlock_failed), toast());
		assertEquals("1234", door.settings.get("lock.password"));

		lock = click(settings, R.id.layout_modify_lockpwd);
		passwords(lock, "1234", "5678", "5678");
		assertEquals(text(R.string.result_chg_unlock_suc), toast());
		assertEquals("5678", door.settings.get("lock.password"));
		// Changing the unlock password leaves the login password alone, and no dialog is left
		// open.
		assertEquals("admin", door.password);
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}

	@Test
	public void listAndFormatStorageCard() {
		// One card whose third value, 250, is what the screen shows first and becomes 1000 after
		// formatting; one recording sits on it.
		camera.addStorage(1, 1000, 250);
		camera.addRecording(0, "rec1", 1, System.currentTimeMillis() - 60000, System.currentTimeMillis());
		Activity sd = click(openSettings(), R.id.layout7);
		// The screen appends the unit to the capacity string, so the expected text is built the
		// same way.
		String used = AppRunner.app().getString(R.string.SD_capacity, "250Mb", "1000") + "Mb";
		AppRunner.until(() -> AppRunner.texts(sd).contains(used));
		assertTrue(AppRunner.texts(sd).toString(), AppRunner.texts(sd).contains(used));
		// Formatting clears the recordings and sets the card's third value to its total, 1000.
		sd.findViewById(R.id.bt_SD).performClick();
		String empty = AppRunner.app().getString(R.string.SD_capacity, "1000Mb", "1000") + "Mb";
		AppRunner.until(() -> AppRunner.texts(sd).contains(empty));
		assertTrue(AppRunner.texts(sd).toString(), AppRunner.texts(sd).contains(empty));
		assertEquals(text(R.string.SD_format_success), toast());
		assertEquals(1000, camera.storages.get(0)[2]);
		assertTrue(camera.recordings.isEmpty());
	}

	/**
	 * The gateway's edit screen, kept so later steps reopen the sensor list from it.
	 */
	private Activity edit;

	/**
	 * Adds gateway gw0001 with one sensor, Window, at code 7001, then opens its edit screen from
	 * the main list and from there its sensor list.
	 */
	private Activity sensorList() {
		runner.server.addCamera("alice", "gw0001", "Hub", "admin", "admin");
		runner.server.addSensor("alice", "gw0001", "01", "7001", "0x03", "Window");
		StandInCamera.add("gw0001", "admin", "admin", 1);
		edit = click(openSettings("Hub"), R.id.layout8);
		return click(edit, R.id.bt_list433);
	}

	/**
	 * Clicks the list item equal to name and returns the sensor screen it opens; fails with the
	 * screen's texts when no item matches.
	 */
	private static Activity openSensor(Activity list, String name) {
		android.widget.ListView sensors = (android.widget.ListView) list.findViewById(R.id.list433);
		for (int i = 0; i < sensors.getCount(); i++) {
			if (name.equals(sensors.getItemAtPosition(i))) {
				shadowOf(sensors).performItemClick(i);
				return AppRunner.next(list);
			}
		}
		throw new AssertionError(name + " not in " + AppRunner.texts(list));
	}

	/**
	 * Server record of the gateway's sensor with that name, or null when there is none.
	 */
	private State.Sensor sensor(String name) {
		for (State.Sensor n : runner.server.getCamera("alice", "gw0001").sensors)
			if (n.senname.equals(name))
				return n;
		return null;
	}

	@Test
	public void learnAndAddSensorToGateway() throws Exception {
		Activity list = sensorList();
		list.findViewById(R.id.title_bar_view_right).performClick();
		Activity learn = AppRunner.next(list);
		learn.findViewById(R.id.search_code_img).performClick();
		// The learn dialog lists received codes; picking the first fills the address field with
		// 01, a digit from 1 to 7, and 001.
		ShadowDialog.getLatestDialog().findViewById(R.id.start_learn_bt).performClick();
		AppRunner.run(2000);
		android.widget.ListView codes = (android.widget.ListView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.learn_433_listview);
		shadowOf(codes).performItemClick(0);
		AppRunner.run(500);
		String code = ((EditText) learn.findViewById(R.id.address_code_et)).getText().toString();
		assertTrue(code, code.matches("01[1-7]001"));

		save(learn);
		AppRunner.run(1000);
		// Saving without a name is refused with a toast, and the screen stays open to type one.
		assertEquals(text(R.string.device_name_cannot_null), toast());
		type(learn, R.id.device_433_name_et, "Door sensor");
		save(learn);
		AppRunner.run(2000);
		assertEquals(text(R.string.add_433_alarm_success), toast());
		assertTrue(learn.isFinishing());
		State.Sensor added = sensor("Door sensor");
		// The server keeps the code without its first two characters and stores those apart as
		// comname 01.
		assertEquals(code.substring(2), added.acode);
		assertEquals("01", added.comname);
		// The gateway keeps its sensor list encoded under 433.list; decoded, it holds both the new
		// sensor and Window.
		String pushed = new com.pritevo.anycam.utils.RC4_Base64_encode_decode()
				.decode(StandInCamera.get("gw0001").settings.get("433.list"));
		assertTrue(pushed, pushed.contains("Door sensor") && pushed.contains("Window"));
	}

	@Test
	public void learnScreenOpensBeforeTheAppHoldsSensorTypes() {
		Activity list = sensorList();
		// the system brings the app back on this screen in a new process, which has had no login reply
		com.pritevo.anycam.GlnkApplication.getApp().setTypes433(null);
		list.findViewById(R.id.title_bar_view_right).performClick();
		Activity learn = AppRunner.next(list);
		// With no sensor types held, the type spinner opens empty instead of failing.
		assertEquals(0, ((android.widget.Spinner) learn.findViewById(R.id.spinner_type_code)).getCount());
	}

	@Test
	public void renameSwitchPushRollBackAndDeleteSensor() {
		Activity sensor = openSensor(sensorList(), "Window");
		assertEquals("Window", ((EditText) sensor.findViewById(R.id.device_name)).getText().toString());
		save(sensor);
		type(sensor, R.id.device_name, "Back window");
		// Toggling push along with the rename sets the sensor's pushflag to 0 on the server.
		sensor.findViewById(R.id.rember_layout).performClick();
		save(sensor);
		AppRunner.run(2000);
		assertEquals(text(R.string.edit_device_success), toast());
		assertTrue(sensor.isFinishing());
		assertEquals("0", sensor("Back window").pushflag);

		// With 433.max at 0 the gateway refuses the change, so the app rolls the server's rename
		// back: Kitchen does not stay and Back window remains.
		StandInCamera.get("gw0001").settings.put("433.max", "0");
		sensor = openSensor(click(edit, R.id.bt_list433), "Back window");
		save(sensor);
		type(sensor, R.id.device_name, "Kitchen");
		save(sensor);
		AppRunner.run(3000);
		assertEquals(text(R.string.nowrollbacksuc), toast());
		assertEquals(null, sensor("Kitchen"));
		assertTrue(sensor("Back window") != null);

		// Removing the limit lets the delete go through, leaving the gateway with no sensors.
		StandInCamera.get("gw0001").settings.remove("433.max");
		sensor = openSensor(click(edit, R.id.bt_list433), "Back window");
		sensor.findViewById(R.id.to_del).performClick();
		confirm();
		AppRunner.run(1000);
		assertEquals(text(R.string.delete_device_success), toast());
		assertTrue(runner.server.getCamera("alice", "gw0001").sensors.isEmpty());
	}
}
