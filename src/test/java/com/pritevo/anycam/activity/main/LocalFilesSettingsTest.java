package com.pritevo.anycam.activity.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.SoftAboutActivity;
import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.utils.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import glnk.client.GlnkClient;

/** Local files, settings, about and update, from the main screen's slide menu. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesSettingsTest {
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		runner.server.addAccount("alice", "secret1");
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	private Activity startMain() {
		UserInfo.saveLastUser("alice", "secret1", AppRunner.app());
		AppRunner.grantPermissions();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = AppRunner.next(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
		AppRunner.run(2000);
		return main;
	}

	@Test
	public void aboutShowsVersionAndCameraLibraryBuild() {
		Activity main = startMain();
		main.findViewById(R.id.slidemenu_about).performClick();
		Activity about = AppRunner.next(main);
		assertEquals(SoftAboutActivity.class, about.getClass());
		assertEquals("Version: 1.0\nLibrary build: " + GlnkClient.getGlnkBuildDate(),
				((TextView) about.findViewById(R.id.about_appversion)).getText().toString());
	}
}
