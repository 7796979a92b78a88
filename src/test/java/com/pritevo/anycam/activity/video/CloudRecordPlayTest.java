package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.cloudrecord.WebPayActivity;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.views.timeline.ScalePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import glnk.client.StandInCamera;

/**
 * Cloud recordings of a camera whose plan the server holds as paid (set up by the test alone):
 * the day's recordings on the time line, playback, seek, next file, snapshot, recording,
 * listening, the plan's dates and name and its renewal; and the plan warnings of the live view.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordPlayTest {
	private static final String GID = "GID0001";
	private AppRunner runner;
	private StandInCamera camera;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", GID, "Front door", "admin", "admin");
		camera = StandInCamera.add(GID, "admin", "admin", 1);
		UserInfo.saveLastUser("alice", "secret1", AppRunner.app());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	private Activity main() {
		AppRunner.grantPermissions();
		Activity main = AppRunner.next(AppRunner.launch());
		AppRunner.until(() -> main.findViewById(R.id.picture) != null);
		AppRunner.run(500);
		return main;
	}

	/** The screen of that class that the given one starts (ten seconds at most); others are let be. */
	public static Activity next(Activity from, Class<?> screen) {
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent().getClassName().equals(screen.getName()))
				return AppRunner.start(intent);
			if (intent == null)
				AppRunner.run(100);
		}
		return null;
	}

	/** A cloud recording of the day that starts at the hour, as many seconds long. */
	private void record(Calendar day, int hour, int seconds) {
		long start = StandInCamera.time(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		camera.addCloudRecording(GID + "/" + f.format(start) + "_" + f.format(start + seconds * 1000L) + "_01.cvr",
				start, start + seconds * 1000L);
	}

	private static String day(Calendar c, int addDays) {
		Calendar d = (Calendar) c.clone();
		d.add(Calendar.DAY_OF_MONTH, addDays);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d.getTime());
	}

	private static String at(ScalePanel panel) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(panel.mCalendar.getTime());
	}

	/** Lets the app run until the time line shows a time that starts so (ten seconds at most). */
	private static void waitFor(ScalePanel panel, String prefix) {
		for (int i = 0; i < 50 && !at(panel).startsWith(prefix); i++)
			AppRunner.run(200);
	}

	private static void drag(View panel, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void paidCameraPlaysItsCloudRecordingsAndRenews() throws Exception {
		runner.server.setCloudPlan(GID, "1", 30);
		Calendar today = Calendar.getInstance();
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		record(today, 5, 600);
		record(yesterday, 1, 3);
		record(yesterday, 2, 600);

		Activity main = main();
		main.findViewById(R.id.item_cloud).performClick();
		Activity cloud = next(main, GlnkCloudRecordPlayActivity.class);
		ScalePanel panel = (ScalePanel) cloud.findViewById(R.id.scalepanel);
		waitFor(panel, day(today, 0) + " 05:00");
		List<String> texts = AppRunner.texts(cloud);
		assertTrue(texts.toString(), texts.contains("Continuous recording"));
		assertTrue(texts.toString(), texts.get(texts.indexOf("Recordings from:") + 1).startsWith(day(today, 0)));
		assertTrue(texts.toString(), texts.get(texts.indexOf("Plan ends:") + 1).startsWith(day(today, 30)));
		assertEquals(day(today, 0) + " 05:00", at(panel));

		// the day before, with the date picker: its two recordings on the time line
		cloud.findViewById(R.id.textviewtime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
				yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(panel, day(today, -1) + " 01:00");
		assertTrue(AppRunner.texts(cloud).toString(), AppRunner.texts(cloud).contains(day(today, -1)));
		assertEquals(day(today, -1) + " 01:00", at(panel));

		// play: the time line follows the frames, then the next file plays
		cloud.findViewById(R.id.iv_play).performClick();
		waitFor(panel, day(today, -1) + " 02:0");
		assertTrue(panel.getCurrentFile().getFileName().contains("020000_"));
		assertTrue(at(panel), at(panel).startsWith(day(today, -1) + " 02:0"));

		// a drop on the time line seeks within the playing recording
		drag(panel, 200, 190);
		AppRunner.run(5000);
		assertTrue(at(panel), at(panel).compareTo(day(today, -1) + " 02:03") >= 0);

		// snapshot, record, listen
		cloud.findViewById(R.id.ima_1).performClick();
		cloud.findViewById(R.id.ima_2).performClick();
		AppRunner.run(2000);
		cloud.findViewById(R.id.ima_2).performClick();
		cloud.findViewById(R.id.ima_3).performClick();
		AppRunner.run(500);
		assertTrue(camera.events.contains("listen start"));
		String[] files = new File(Environment.getExternalStorageDirectory(), "langtao/localfile/alice").list();
		String names = Arrays.toString(files);
		assertTrue(names, names.contains(".png"));
		assertTrue(names, names.contains(".BareStream"));
		assertTrue(names, names.contains(".ngp"));

		// full screen on the first tap, from the orientation the manifest asks (Robolectric leaves that to the test)
		cloud.setRequestedOrientation(cloud.getPackageManager().getActivityInfo(cloud.getComponentName(), 0).screenOrientation);
		cloud.findViewById(R.id.ima_fullscreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, cloud.getRequestedOrientation());

		// renew: back to the shop
		cloud.findViewById(R.id.txt_reorder).performClick();
		Intent shop = shadowOf(cloud).getNextStartedActivity();
		assertEquals(WebPayActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(GID, shop.getStringExtra("gid"));
	}

	private Activity live(Activity main) {
		main.findViewById(R.id.picture).performClick();
		Activity live = next(main, GlnkPlayActivity.class);
		AppRunner.run(2000);
		return live;
	}

	private static void waitForToast(String text) {
		for (int i = 0; i < 50 && !text.equals(ShadowToast.getTextOfLatestToast()); i++)
			AppRunner.run(200);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void planAboutToEndAndEndedWarnOnLiveView() {
		runner.server.setCloudPlan(GID, "1", 5);
		Activity main = main();
		live(main);
		waitForToast("The cloud recording plan ends in 5 days");

		runner.server.setCloudPlan(GID, "1", -3);
		Activity live = live(main);
		waitForToast("The cloud recording plan has ended (-3 days)");
		live.findViewById(R.id.id_img_cloud_record).performClick();
		Intent cloud = shadowOf(live).getNextStartedActivity();
		assertEquals(GlnkCloudRecordPlayActivity.class.getName(), cloud.getComponent().getClassName());
		assertTrue(cloud.getBooleanExtra("noConintue", false));
	}
}
