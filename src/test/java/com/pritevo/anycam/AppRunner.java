package com.pritevo.anycam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.stubserver.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import glnk.client.StandInCamera;
import voice.StandInAir;

/**
 * Runs the app as a user would under Robolectric: the stub cloud server and stand-in cameras
 * behind it, screens followed from the one that starts them.
 */
public class AppRunner {
	public static final String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.RECORD_AUDIO};

	public final CloudServer server;

	public AppRunner() throws Exception {
		StandInCamera.clear();
		StandInAir.clear();
		server = CloudServer.start();
		resetProcess();
	}

	/** The app's modes as a new process has them (one test's screens leave theirs behind). */
	private static void resetProcess() {
		Constants.NoLogin = false;
		Constants.NoLoginnow = false;
		Constants.loginFail = false;
		Constants.LoginisEmpty = false;
		Constants.MainisStart = false;
		Constants.listServer = null;
		GlnkApplication.HAS_LOGIN = false;
		// The crash reporter ends the process on an uncaught exception in a worker thread, which would
		// end the whole test run: here such an exception is only printed.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
			}
		});
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void grantPermissions() {
		shadowOf(app()).grantPermissions(PERMISSIONS);
	}

	/** Starts the app as the launcher does, and gives its first screen. */
	public static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/** Starts the app with alice's saved account; gives the main screen once a camera's picture shows (up to 30 s). */
	public static Activity startMain() {
		UserInfo.saveLastUser("alice", "secret1", app());
		grantPermissions();
		Activity main = next(launch());
		until(() -> main.findViewById(R.id.picture) != null);
		return main;
	}

	/** Lets the main looper and the app's worker threads run for the given time. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Lets the app run until the condition holds, for up to thirty seconds; tells whether it holds. */
	public static boolean until(BooleanSupplier condition) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			run(100);
		}
		return condition.getAsBoolean();
	}

	/** Waits up to thirty seconds for the screen that the given one starts, and builds it. */
	public static Activity next(Activity from) {
		for (int i = 0; i < 600; i++) {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null) {
				return start(intent);
			}
			run(50);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(c, intent).setup().get();
			run(200);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the shown text views, buttons and fields of a screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public void stop() {
		server.stop();
	}
}
