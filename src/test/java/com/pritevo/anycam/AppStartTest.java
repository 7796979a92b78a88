/*
 * Checks where the app goes when started from the launcher under Robolectric. Each test gets a
 * fresh AppRunner, which clears StandInCamera and starts the server, and tearDown stops that
 * server. startAndFollow grants the permissions, launches the splash screen and builds the screen
 * it starts, printing that screen's texts. Without a saved user that screen is the welcome screen.
 * With a saved account whose camera both the server and StandInCamera know, it is the main screen
 * listing the camera by name and as online. Refusing every permission leaves a dialog showing.
 */
package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.utils.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import glnk.client.StandInCamera;

/**
 * The app's start from the launcher. Run alone (see README) it prints the screens it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	private Activity launch() {
		return AppRunner.launch();
	}

	private Activity startAndFollow() {
		AppRunner.grantPermissions();
		// next gives null if the splash starts no screen within thirty seconds, and the print
		// below then throws a NullPointerException.
		Activity next = AppRunner.next(launch());
		System.out.println("Reached " + next.getClass().getSimpleName() + ": " + AppRunner.texts(next));
		return next;
	}

	@Test
	public void withoutSavedUserStartsAtWelcome() {
		assertEquals(WelcomeActivity.class, startAndFollow().getClass());
	}

	@Test
	public void withSavedUserStartsAtMainWithItsCameras() {
		// The server account, the server's camera, the StandInCamera entry and the saved user all
		// use the same account, GID and device credentials.
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", "GID0001", "Front door", "admin", "admin");
		StandInCamera.add("GID0001", "admin", "admin", 1);
		UserInfo.saveLastUser("alice", "secret1", AppRunner.app());
		Activity main = startAndFollow();
		assertEquals(MainActivity.class, main.getClass());
		// Gives the main screen three seconds to fill in the camera's name and status before its
		// texts are read.
		AppRunner.run(3000);
		System.out.println("Then: " + AppRunner.texts(main));
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains("Front door"));
		assertTrue(AppRunner.texts(main).contains("Online"));
	}

	@Test
	public void refusedPermissionShowsPermissionDialog() {
		Activity splash = launch();
		String[] perms = AppRunner.PERMISSIONS;
		int[] denied = new int[perms.length];
		java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// Here grantPermissions is never called, and the splash is handed request code 0 with
		// every result set to PERMISSION_DENIED.
		splash.onRequestPermissionsResult(0, perms, denied);
		AppRunner.run(200);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
	}
}
