package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.api.bean.DevFunInfo;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.views.timeline.ScalePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import glnk.client.StandInCamera;

/**
 * The SD-card recordings of a camera: from its live screen's history button, searched for a day, drawn on the
 * time line and played back, by time (GlnkVodSearchActivity2) or by file (GlnkVodSearchActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class VodSearchTest {
	private AppRunner runner;
	private StandInCamera camera;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	/** Alice's camera, whose features (kept in the app's database since it was added) say how it plays back. */
	private StandInCamera camera(int byTime, int channels) throws Exception {
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", "GID0001", "Front door", "admin", "admin");
		camera = StandInCamera.add("GID0001", "admin", "admin", channels);
		camera.capabilities = "{\"playbackByFileorTime\":" + byTime + "}";
		camera.playBackVersion = byTime;
		DevFunInfo info = new Gson().fromJson(camera.capabilities, DevFunInfo.class);
		info.setDevno("GID0001");
		DbUtils db = DbUtils.create(AppRunner.app());
		db.save(info);
		db.close();
		return camera;
	}

	/** From the app's start to the camera's live screen, then its history button. */
	private Activity history() {
		UserInfo.saveLastUser("alice", "secret1", AppRunner.app());
		AppRunner.grantPermissions();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = AppRunner.next(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
		AppRunner.until(() -> main.findViewById(R.id.picture) != null);
		main.findViewById(R.id.picture).performClick();
		Activity live = AppRunner.next(main);
		AppRunner.run(2000);
		live.findViewById(R.id.history).performClick();
		return AppRunner.next(live);
	}

	private static long today(int h, int m, int s) {
		Calendar c = Calendar.getInstance();
		return StandInCamera.time(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), h, m, s);
	}

	private static ScalePanel panel(Activity vod) {
		return (ScalePanel) vod.findViewById(R.id.scalepanel);
	}

	/** Runs until the time line's cursor is in its current file and at least at that time, for up to 30 s. */
	private static long playedTo(Activity vod, long time) {
		for (int i = 0; i < 300 && !playing(panel(vod), time); i++)
			AppRunner.run(100);
		return panel(vod).mCalendar.getTimeInMillis();
	}

	private static boolean playing(ScalePanel p, long from) {
		long t = p.mCalendar.getTimeInMillis();
		return p.getCurrentFile() != null && t >= from && t <= p.getCurrentFile().getEndTimeTnMills();
	}

	@Test
	public void byTimeDaySearchedDrawnAndPlayedOnWithPauseAndSound() throws Exception {
		camera(1, 1).addRecording(0, "a", 1, today(1, 0, 0), today(1, 0, 12));
		camera.addRecording(0, "b", 1, today(1, 30, 0), today(1, 30, 12));
		Activity vod = history();
		assertEquals(GlnkVodSearchActivity2.class, vod.getClass());
		assertTrue(playedTo(vod, today(1, 0, 3)) >= today(1, 0, 3));
		assertEquals(today(1, 0, 0), panel(vod).getCurrentFile().getStartTimeInMills());

		vod.findViewById(R.id.play_pause).performClick();
		AppRunner.run(1500);
		long paused = panel(vod).mCalendar.getTimeInMillis();
		AppRunner.run(2000);
		assertEquals(paused, panel(vod).mCalendar.getTimeInMillis(), 1000);
		vod.findViewById(R.id.play_pause).performClick();
		assertTrue(playedTo(vod, paused + 2000) >= paused + 2000);

		vod.findViewById(R.id.ima_3).performClick();
		vod.findViewById(R.id.ima_3).performClick();
		assertTrue(camera.events.toString(), camera.events.contains("listen start"));
		assertTrue(camera.events.contains("listen stop"));

		// The first recording ends: playback goes on with the next one.
		assertTrue(playedTo(vod, today(1, 30, 2)) >= today(1, 30, 2));
		assertEquals(today(1, 30, 0), panel(vod).getCurrentFile().getStartTimeInMills());

		// A day without recordings says so.
		vod.findViewById(R.id.textviewtime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.run(5000);
		assertEquals(vod.getString(R.string.vodnull), ShadowToast.getTextOfLatestToast());
	}

	/** Drags the time line so that the time under its cursor moves to the given one. */
	private static void drag(Activity vod, long to) {
		ScalePanel p = panel(vod);
		float dx = (p.mCalendar.getTimeInMillis() - to) / (ScalePanel.SPAN_MS / (float) p.getWidth());
		long t = SystemClock.uptimeMillis();
		float x = p.getWidth() / 2f;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, 10, 0));
	}

	@Test
	public void byTimeDragSeeksInsideAFileAcrossAGapAndIntoAnother() throws Exception {
		camera(1, 1).addRecording(0, "a", 1, today(1, 0, 0), today(1, 10, 0));
		camera.addRecording(0, "b", 1, today(1, 30, 0), today(1, 40, 0));
		camera.addRecording(0, "c", 1, today(2, 0, 0), today(2, 10, 0));
		Activity vod = history();
		playedTo(vod, today(1, 0, 2));
		drag(vod, today(1, 5, 0));
		assertEquals(today(1, 5, 3), playedTo(vod, today(1, 5, 3)), 3000);
		assertEquals("1", panel(vod).getCurrentFile().getFileName());
		// Into the gap before b: playback goes on at b's start.
		drag(vod, today(1, 20, 0));
		assertEquals(today(1, 30, 3), playedTo(vod, today(1, 30, 3)), 3000);
		assertEquals(today(1, 30, 0), panel(vod).getCurrentFile().getStartTimeInMills());
		drag(vod, today(2, 5, 0));
		assertEquals(today(2, 5, 3), playedTo(vod, today(2, 5, 3)), 3000);
		assertEquals(today(2, 0, 0), panel(vod).getCurrentFile().getStartTimeInMills());
	}

	@Test
	public void byFileDayPlayedFileAfterFileWithSnapshotAndRecording() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera(0, 1).addRecording(0, "rec-a.h264", 1, today(3, 0, 0), today(3, 0, 40));
		camera.addRecording(0, "rec-b.h264", 4, today(4, 0, 0), today(4, 0, 40));
		Activity vod = history();
		assertEquals(GlnkVodSearchActivity.class, vod.getClass());
		assertTrue(playedTo(vod, today(3, 0, 2)) < today(3, 0, 40));
		assertEquals("rec-a.h264", panel(vod).getCurrentFile().getFileName());

		vod.findViewById(R.id.ima_1).performClick();
		vod.findViewById(R.id.ima_2).performClick();
		assertEquals(vod.getString(R.string.start_record), ShadowToast.getTextOfLatestToast());
		AppRunner.run(1000);
		vod.findViewById(R.id.ima_2).performClick();
		assertEquals(vod.getString(R.string.stop_record), ShadowToast.getTextOfLatestToast());
		File dir = new File(Environment.getExternalStorageDirectory(), "langtao/localfile/alice");
		String files = Arrays.toString(dir.list());
		assertTrue(files, files.contains(".png") && files.contains(".BareStream") && files.contains("Front door_"));

		// At the end of the file the next one plays.
		assertTrue(playedTo(vod, today(4, 0, 2)) < today(4, 0, 40));
		assertEquals("rec-b.h264", panel(vod).getCurrentFile().getFileName());
	}
}
