/*
 * Covers the main screen's scene tab and its slide menu against runner.server. startAs here takes
 * the screen the launcher starts and waits for the login flag, with no fixed settling time, so
 * checks poll with AppRunner.until. The scene test compares three things at each step: the labels
 * on screen, the scene the server stores for the account, and the per-camera push switch kept by
 * the push singleton. The menu tests tap each entry and check the screen it starts, as well as
 * what logout clears.
 */
package com.pritevo.anycam.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.langtao.ltpushtwo.main.LTAliPushServices;
import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.AroundDeviceListActivity;
import com.pritevo.anycam.activity.SettingActivity;
import com.pritevo.anycam.activity.SoftAboutActivity;
import com.pritevo.anycam.activity.localfile.LocalFileGridViewActivity;
import com.pritevo.anycam.activity.user.AccountActivity;
import com.pritevo.anycam.activity.user.FeedBackActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.views.SceneActivity;
import com.pritevo.stubserver.State.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * The scene tab and the slide menu of the main screen, from the launcher with a saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneAndMenuTest {
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		// Permissions are granted before launch, so the screens do not stop at permission
		// requests.
		AppRunner.grantPermissions();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	/** The launcher starts the app with a saved account; returns the main screen once it has logged in. */
	private static MainActivity startAs(String user, String password) {
		UserInfo.saveLastUser(user, password, AppRunner.app());
		MainActivity main = (MainActivity) AppRunner.next(AppRunner.launch());
		// Fails unless login completes within the time AppRunner.until allows.
		assertTrue(AppRunner.until(() -> GlnkApplication.HAS_LOGIN));
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String push(String gid) {
		// Reads the push switch the app keeps for one camera in the push singleton; the test
		// compares it with "1" and "0".
		return LTAliPushServices.getSingleton().getSwitchState(gid);
	}

	private static boolean toastShown(String text) {
		// Polls until the latest toast is exactly this text and returns whether that happened, so
		// callers wrap it in assertTrue.
		return AppRunner.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a scene's picture and confirms the change. */
	private static void switchTo(MainActivity main, int picture) {
		// Does not run the app afterwards; callers wait for the outcome with AppRunner.until.
		main.findViewById(picture).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
	}

	private static Class<?> started(Activity a) {
		// Returns the class of the next started intent, taking it off the queue; an intent naming
		// an unknown class ends in IllegalStateException.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull(intent);
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void sceneTabShowsSwitchesAndEditsTheScenesKeepingPushInStep() {
		Account alice = runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", "GID0001", "Front door", "admin", "pw1");
		runner.server.addCamera("alice", "GID0002", "Garage", "admin", "pw2");
		// Scene "2" shows outside as enabled and home as not; below, "3" is the custom scene and
		// "1" is home.
		alice.scene = "2";
		MainActivity main = startAs("alice", "secret1");
		main.findViewById(R.id.maintitle_scene).performClick();
		String on = main.getString(R.string.isenabled), off = main.getString(R.string.isenabled_false);
		assertTrue(AppRunner.until(() -> main.findViewById(R.id.outsideenable) != null && on.equals(text(main, R.id.outsideenable))));
		assertEquals(off, text(main, R.id.homeenable));
		// With scene "2", push is on for both cameras.
		assertTrue(AppRunner.until(() -> "1".equals(push("GID0001")) && "1".equals(push("GID0002"))));

		// the custom scene: the server's flags checked, Garage's alarms turned off and saved
		main.findViewById(R.id.customlayout).performClick();
		// Tapping the custom layout opens SceneActivity, whose list starts with both cameras
		// checked from the server's flags; clicking item 1 unchecks Garage before saving.
		Activity custom = AppRunner.next(main);
		assertEquals(SceneActivity.class, custom.getClass());
		ListView list = (ListView) custom.findViewById(R.id.scene_list);
		assertTrue(AppRunner.until(() -> list.isItemChecked(0) && list.isItemChecked(1)));
		shadowOf(list).performItemClick(1);
		custom.findViewById(R.id.title_bar_view_right).performClick();
		assertTrue(AppRunner.until(custom::isFinishing));
		assertEquals("0", runner.server.getCamera("alice", "GID0002").customPush);
		assertEquals("1", runner.server.getCamera("alice", "GID0001").customPush);

		switchTo(main, R.id.custombg);
		assertTrue(AppRunner.until(() -> on.equals(text(main, R.id.customenable))));
		assertEquals("3", alice.scene);
		assertEquals(off, text(main, R.id.outsideenable));
		// In the custom scene each camera's push follows its saved customPush flag: Front door
		// "1", Garage "0".
		assertTrue(AppRunner.until(() -> "1".equals(push("GID0001")) && "0".equals(push("GID0002"))));

		switchTo(main, R.id.homebg);
		assertTrue(AppRunner.until(() -> on.equals(text(main, R.id.homeenable))));
		assertEquals("1", alice.scene);
		// In the home scene push is off for both cameras.
		assertTrue(AppRunner.until(() -> "0".equals(push("GID0001")) && "0".equals(push("GID0002"))));

		// a refusal from the server leaves the scene as it was
		runner.server.state.accounts.remove("alice");
		switchTo(main, R.id.outsidebg);
		assertTrue(toastShown(main.getString(R.string.err_result_faild)));
		assertEquals(on, text(main, R.id.homeenable));
		assertEquals(off, text(main, R.id.outsideenable));
		// and so does a server that cannot be reached
		runner.server.stop();
		switchTo(main, R.id.outsidebg);
		assertTrue(toastShown(main.getString(R.string.network_fail_try)));
		assertEquals(on, text(main, R.id.homeenable));
	}

	@Test
	public void slideMenuShowsTheAccountOpensEachScreenAndLogsOut() throws Exception {
		Account alice = runner.server.addAccount("alice", "secret1");
		// A 40×40 red PNG becomes the account's avatar at a URL on the same server, so a
		// 40-pixel-wide bitmap in head_Image shows it was downloaded.
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		alice.avatar = png.toByteArray();
		alice.headimgurl = runner.server.url() + "/head_" + alice.rid;
		MainActivity main = startAs("alice", "secret1");
		assertEquals("alice", text(main, R.id.local_to_network));
		ImageView head = (ImageView) main.findViewById(R.id.head_Image);
		assertTrue(AppRunner.until(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40));

		// Parallel arrays: tapping entries[i] must start screens[i]; clearing first drops intents
		// queued during startup, so started reads only the menu's.
		int[] entries = { R.id.head_Image, R.id.storage, R.id.feekback, R.id.settings, R.id.experience, R.id.slidemenu_about };
		Class<?>[] screens = { AccountActivity.class, LocalFileGridViewActivity.class, FeedBackActivity.class,
				SettingActivity.class, AroundDeviceListActivity.class, SoftAboutActivity.class };
		shadowOf(main).clearNextStartedActivities();
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i], started(main));
		}
		main.findViewById(R.id.update_app).performClick();
		assertTrue(toastShown(main.getString(R.string.newest_version)));

		// Logout must empty the server token, clear the login flag and blank the saved user name.
		assertFalse(alice.token.isEmpty());
		main.findViewById(R.id.logout).performClick();
		assertEquals(WelcomeActivity.class, AppRunner.next(main).getClass());
		assertEquals("", alice.token);
		assertTrue(main.isFinishing());
		assertFalse(GlnkApplication.HAS_LOGIN);
		assertEquals("", UserInfo.getLastUser(main).get(0));
	}

	@Test
	public void localModeMenuOffersLogInInsteadOfTheAccount() {
		// Signup enters local mode, where the menu offers login instead of the account name and
		// hides logout; tapping login returns to WelcomeActivity.
		Activity welcome = AppRunner.next(AppRunner.launch());
		welcome.findViewById(R.id.signup).performClick();
		Activity main = AppRunner.next(welcome);
		assertEquals(main.getString(R.string.login), text(main, R.id.local_to_network));
		assertFalse(main.findViewById(R.id.logout).isShown());
		main.findViewById(R.id.local_to_network).performClick();
		assertEquals(WelcomeActivity.class, AppRunner.next(main).getClass());
		assertTrue(main.isFinishing());
	}
}
