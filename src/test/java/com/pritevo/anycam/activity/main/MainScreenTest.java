/*
 * Runs the main camera-list screen end to end under Robolectric. Each test puts accounts and
 * cameras on runner.server, and adds StandInCamera entries for cameras that must answer. It then
 * saves a last user, or taps through the login or welcome screen, and follows the started intents
 * to a built MainActivity. follow stores the controller in mainController, so later steps can
 * pause and resume that same activity. Checks look at views found by their visible text, at
 * intents the screen starts, at toasts, and at rows in the local DbUtils tables.
 */
package com.pritevo.anycam.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.DeviceSettingActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.utils.UserInfo;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.util.SuperNotCalledException;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.user.LoginActivity;
import android.support.v4.view.ViewPager;

import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.activity.cloudrecord.WebPayActivity;
import com.pritevo.anycam.activity.device.ChoosetoAddActivity;
import com.pritevo.anycam.activity.video.GlnkCloudRecordPlayActivity;
import com.pritevo.anycam.api.bean.DevFunInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import glnk.client.StandInCamera;

/**
 * The main screen's jobs, run from the launcher as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * A new runner is made for each test in setUp and stopped in tearDown; its server holds the
	 * accounts, cameras and cloud plans the app logs in against.
	 */
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		AppRunner.grantPermissions();
		// Marks external storage as mounted, so app code that checks
		// Environment.getExternalStorageState finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	/**
	 * Null until follow has run; tests that pause and resume the screen rely on follow having set
	 * it first.
	 */
	private ActivityController<MainActivity> mainController;

	/** The launcher starts the app with a saved account; returns the main screen once it has logged in. */
	private MainActivity startAs(String user, String password) {
		UserInfo.saveLastUser(user, password, AppRunner.app());
		// The launcher screen finds the saved user and logs in by itself; follow then waits for
		// the main screen it starts.
		return follow(AppRunner.launch());
	}

	/** Builds the main screen that the given screen starts, and lets it log in and learn its cameras' state. */
	private MainActivity follow(Activity from) {
		// Polls up to 200 times, running the app 50 ms after each look, so from has about ten
		// seconds to start something; if nothing starts, next stays null and the next line fails
		// with a NullPointerException.
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			next = shadowOf(from).getNextStartedActivity();
			AppRunner.run(50);
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, using the same intent
		// from's screen sent, extras included.
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Waits at most 100 × 100 ms for either the online login flag or the local-mode flag; the
		// further 3000 ms lets the list load and the cameras' state arrive.
		for (int i = 0; i < 100 && !GlnkApplication.HAS_LOGIN && !Constants.NoLogin; i++) {
			AppRunner.run(100);
		}
		AppRunner.run(3000);
		return mainController.get();
	}

	private static String toast() {
		// Returns null when no toast has been shown yet, so it can be compared directly against an
		// expected text.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	private static void confirm() {
		// Clicks the dialog's own yes view, not an AlertDialog button, then runs 1500 ms so the
		// server's answer reaches the screen before the toast is read.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		AppRunner.run(1500);
	}

	private static Intent started(Activity activity, Class<?> screen) {
		// getNextStartedActivity takes the intent off the queue, so successive calls check
		// successive starts in order; a wrong class or an empty queue fails the test.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started, " + screen.getSimpleName() + " expected", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static List<DeviceInfo> table(Class<? extends DeviceInfo> type) throws Exception {
		// The database is always closed, even when findAll throws; a null result becomes an empty
		// list, and the copy widens rows of DeviceInfo2 to List<DeviceInfo>.
		DbUtils db = DbUtils.create(AppRunner.app());
		try {
			List<? extends DeviceInfo> l = db.findAll(type);
			return l == null ? new ArrayList<DeviceInfo>() : new ArrayList<DeviceInfo>(l);
		} finally {
			db.close();
		}
	}

	private MainActivity startWithCamera(String gid, String name) {
		// The server's camera and the StandInCamera share the gid, user and password, so the app's
		// login to the camera succeeds and the row can show Online.
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", gid, name, "admin", "pw1");
		StandInCamera.add(gid, "admin", "pw1", 1);
		return startAs("alice", "secret1");
	}

	/** The list row that shows the given text. */
	static View row(Activity activity, String text) {
		// Retries up to 50 times at 100 ms, about five seconds; only visible TextViews with
		// exactly this text are matched.
		View v = find(activity.getWindow().getDecorView(), text);
		for (int i = 0; i < 50 && v == null; i++) {
			AppRunner.run(100);
			v = find(activity.getWindow().getDecorView(), text);
		}
		assertNotNull("no row shows " + text, v);
		// Climbs to the ancestor that is a direct child of R.id.listView, so the text must lie
		// inside that list.
		while (((View) v.getParent()).getId() != R.id.listView) {
			v = (View) v.getParent();
		}
		return v;
	}

	static View find(View view, String text) {
		// A view that isn't VISIBLE hides its whole subtree; the search is depth-first and returns
		// the first match in child order.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void listsCamerasWithSnapshotAndOpensLiveVideoAndSettings() throws Exception {
		MainActivity main = startWithCamera("GID0001", "Front door");
		View row = row(main, "Front door");
		// With a camera present the add overlay stays hidden, unlike
		// emptyAccountShowsTheAddOverlay.
		assertEquals("Online", ((TextView) row.findViewById(R.id.isonline)).getText().toString());
		assertEquals(main.getString(R.string.gid_) + "GID0001", ((TextView) row.findViewById(R.id.address)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.rl_main_add).getVisibility());
		// Tapping the snapshot opens live video with the camera's credentials from the server as
		// extras.
		row.findViewById(R.id.picture).performClick();
		Intent play = started(main, GlnkPlayActivity.class);
		assertEquals("GID0001", play.getStringExtra("gid"));
		assertEquals("admin", play.getStringExtra("user"));
		assertEquals("pw1", play.getStringExtra("pswd"));
		assertEquals("1", play.getStringExtra("gidtype"));

		row.findViewById(R.id.item_set).performClick();
		Intent set = started(main, DeviceSettingActivity.class);
		assertEquals("GID0001", set.getStringExtra("gid"));
		assertEquals("Front door", ((DeviceInfo) set.getParcelableExtra("device")).getDevname());

		// The title-bar button sends no gidtype, while action_doorbell sends "6"; each started
		// call consumes one intent, so the order of clicks matters.
		main.findViewById(R.id.title_bar_view_right).performClick();
		assertEquals(null, started(main, ChoosetoAddActivity.class).getStringExtra("gidtype"));
		main.findViewById(R.id.action_a).performClick();
		started(main, ChoosetoAddActivity.class);
		main.findViewById(R.id.action_doorbell).performClick();
		assertEquals("6", started(main, ChoosetoAddActivity.class).getStringExtra("gidtype"));
	}

	@Test
	public void learnsCapabilitiesOfOnlineCameraWhenBackOnTheList() throws Exception {
		startWithCamera("GID0001", "Front door");
		// The capabilities change after startup; pause and resume make the screen query the online
		// camera again.
		StandInCamera.get("GID0001").capabilities = "{\"playbackByFileorTime\":0,\"bulb\":1}";
		mainController.pause().resume();
		final List<List<DevFunInfo>> learnt = new ArrayList<List<DevFunInfo>>();
		// learnt.add returns true, so a non-empty table both ends the wait and keeps the rows; a
		// database exception counts as not ready yet.
		AppRunner.until(() -> {
			DbUtils db = DbUtils.create(AppRunner.app());
			try {
				List<DevFunInfo> l = db.findAll(DevFunInfo.class);
				return l != null && !l.isEmpty() && learnt.add(l);
			} catch (Exception e) {
				return false;
			} finally {
				db.close();
			}
		});
		assertEquals(1, learnt.get(0).size());
		assertEquals("GID0001", learnt.get(0).get(0).getDevno());
		assertEquals(1, learnt.get(0).get(0).getBulb());
		assertEquals(0, learnt.get(0).get(0).getPlaybackByFileorTime());
		// The in-memory lookup in Constants must agree with the saved row.
		assertEquals(1, Constants.getFuntionforDeviceno("GID0001").getBulb());

		MainActivity main = mainController.get();
		// The first back press only shows the confirm_exit toast; a second one finishes the
		// screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.confirm_exit), toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void emptyAccountShowsTheAddOverlay() {
		// The account has no cameras, so the list is empty and the add overlay replaces the
		// title-bar add button.
		runner.server.addAccount("bob", "secret2");
		MainActivity main = startAs("bob", "secret2");
		assertTrue(GlnkApplication.HAS_LOGIN);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_add).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.title_bar_view_right).getVisibility());
		main.findViewById(R.id.add_device).performClick();
		started(main, ChoosetoAddActivity.class);

		// After the locale broadcast, the next resume is expected to kill the process and schedule
		// an alarm that restarts at SplashActivity.
		main.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		AppRunner.run(200);
		try {
			mainController.pause().resume();
		} catch (SuperNotCalledException processKilled) {
			// on a phone killProcess ends the app before onResume returns
		}
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(main.isFinishing());
		ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(SplashActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void deletesCameraOnServerAndShowsRefusal() throws Exception {
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", "GID0001", "Front door", "admin", "pw1");
		runner.server.addCamera("alice", "GID0002", "Garage", "admin", "pw2");
		MainActivity main = startAs("alice", "secret1");
		// The camera is removed on the server after the list has loaded, so the app still shows
		// Garage but the server refuses its deletion.
		runner.server.getAccount("alice").cameras.remove("GID0002");

		row(main, "Garage").findViewById(R.id.item_delete).performClick();
		confirm();
		assertEquals(main.getString(R.string.device_not_exist), toast());
		assertNotNull(find(main.getWindow().getDecorView(), "Garage"));

		row(main, "Front door").findViewById(R.id.item_delete).performClick();
		confirm();
		assertEquals(main.getString(R.string.delete_device_success), toast());
		// A successful delete removes the camera on the server, from the list and from the local
		// DeviceInfo table.
		assertNull(runner.server.getCamera("alice", "GID0001"));
		assertNull(find(main.getWindow().getDecorView(), "Front door"));
		for (DeviceInfo d : table(DeviceInfo.class)) {
			assertNotEquals("GID0001", d.getDevno());
		}
	}

	@Test
	public void cloudIconOpensCloudPlaybackWhilePaidElseThePlanPage() {
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", "GID0001", "Front door", "admin", "pw1");
		runner.server.setCloudPlan("GID0001", "1", 30);
		runner.server.getAccount("alice").scene = "0"; // no scene (home, outside, custom) is set
		MainActivity main = startAs("alice", "secret1");
		View cloud = row(main, "Front door").findViewById(R.id.item_cloud);
		assertEquals(View.VISIBLE, cloud.getVisibility());
		cloud.performClick();
		// Each tap asks the server for the plan afresh, so changing the plan below changes where
		// the same view leads.
		AppRunner.run(1000);
		Intent play = started(main, GlnkCloudRecordPlayActivity.class);
		assertEquals("GID0001", play.getStringExtra("gid"));
		assertEquals("pw1", play.getStringExtra("pswd"));

		runner.server.setCloudPlan("GID0001", "0", -1);
		cloud.performClick();
		AppRunner.run(1000);
		assertEquals("GID0001", started(main, WebPayActivity.class).getStringExtra("gid"));
	}


	@Test
	public void opensTheCameraAnAlarmCameFromAfterLogin() {
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", "GID0001", "Front door", "admin", "pw1");
		runner.server.addCamera("alice", "GID0002", "Garage", "admin", "pw2");
		// The login screen is built directly with an alarmMessage extra; after login the main
		// screen is expected to open live video for the alarm's camera, GID0002.
		Intent intent = new Intent(AppRunner.app(), LoginActivity.class);
		intent.putExtra("alarmMessage", new AlarmMessage("motion", "", "0", "2026-12-17 10:00:00", "GID0002", "1"));
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.userlogin).performClick();
		MainActivity main = follow(login);
		Intent play = started(main, GlnkPlayActivity.class);
		assertEquals("alarm", play.getStringExtra("_com_from"));
		assertEquals("GID0002", play.getStringExtra("gid"));
		assertEquals("pw2", play.getStringExtra("pswd"));
		assertEquals("Garage", ((DeviceInfo) play.getParcelableExtra("device")).getDevname());
	}

	@Test
	public void localModeListsLocalAndApCamerasAndDeletesLocally() throws Exception {
		// Local cameras are stored in the DeviceInfo2 table before launch; signup on the welcome
		// screen enters local mode without an account.
		DbUtils db = DbUtils.create(AppRunner.app());
		db.save(local("GID0001", "Front door", "1"));
		db.save(local("AP0001", "Hotspot cam", "20"));
		db.close();
		Activity welcome = AppRunner.next(AppRunner.launch());
		welcome.findViewById(R.id.signup).performClick();
		MainActivity main = follow(welcome);
		assertTrue(Constants.NoLogin);
		// The two cameras are split by gidtype: "1" appears in the first list and "20" only in the
		// local list.
		assertNotNull(find(main.fragmentListView.getView(), "Front door"));
		assertNull(find(main.fragmentListView.getView(), "Hotspot cam"));
		assertNotNull(find(main.local_fragmentListView.getView(), "Hotspot cam"));

		main.findViewById(R.id.title_bar_view_right).performClick();
		assertEquals("1", started(main, ChoosetoAddActivity.class).getStringExtra("gidtype"));

		((ViewPager) main.findViewById(R.id.noscroll_pager)).setCurrentItem(1);
		// On the second page, the add button sends gidtype "20" instead of "1".
		AppRunner.run(1500);
		View row = row(main, "Hotspot cam");
		main.findViewById(R.id.title_bar_view_right).performClick();
		assertEquals("20", started(main, ChoosetoAddActivity.class).getStringExtra("gidtype"));

		row.findViewById(R.id.item_delete).performClick();
		// Local deletion asks with a standard AlertDialog, so its positive button is clicked
		// rather than the yes view that confirm uses.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.run(1000);
		assertNull(find(main.local_fragmentListView.getView(), "Hotspot cam"));
		List<DeviceInfo> left = table(DeviceInfo2.class);
		assertEquals(1, left.size());
		assertEquals("GID0001", left.get(0).getDevno());

		// The broadcast action as the app spells it; receiving it finishes the main screen.
		main.sendBroadcast(new Intent("com.pritevo.anycam.finsh"));
		AppRunner.run(200);
		assertTrue(main.isFinishing());
	}

	/**
	 * Builds a local camera row with fixed user admin, password pw1 and ownerflag and chanums both
	 * "1"; only gid, name and gidtype vary.
	 */
	private static DeviceInfo2 local(String gid, String name, String gidtype) {
		DeviceInfo2 d = new DeviceInfo2();
		d.setDevno(gid);
		d.setDevname(name);
		d.setDevuser("admin");
		d.setDevpwd("pw1");
		d.setGidtype(gidtype);
		d.setOwnerflag("1");
		d.setChanums("1");
		return d;
	}
}
