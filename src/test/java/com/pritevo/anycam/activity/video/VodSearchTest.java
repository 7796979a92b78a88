/*
 * Drives the camera playback screens end to end under Robolectric, asserting on the time line, the
 * controls, toasts and saved files. Each test first calls camera, which registers the account and
 * camera with the runner's server and StandInCamera and stores a feature record that picks
 * playback by time (1) or by file (0). The test then adds recordings to that camera and calls
 * history to walk from the main screen to the playback screen. Progress is read from the
 * ScalePanel's calendar, which playedTo polls in 100 ms steps of AppRunner.run, so time assertions
 * hold only to that step or to the stated tolerance. A fresh AppRunner is built before each test
 * and stopped after it.
 */
package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.localfile.LocalFile;
import com.pritevo.anycam.activity.localfile.LocalFileGridViewActivity;
import com.pritevo.anycam.api.bean.DevFunInfo;
import com.pritevo.anycam.views.timeline.ScalePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import glnk.client.StandInCamera;

/**
 * The SD-card recordings of a camera: from its live screen's history button, searched for a day, drawn on the
 * time line and played back, by time (GlnkVodSearchActivity2) or by file (GlnkVodSearchActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class VodSearchTest {
	/**
	 * Rebuilt for every test; its server field is where accounts and cameras are registered.
	 */
	private AppRunner runner;
	/**
	 * Set by camera, so every test calls camera before using this field for further addRecording
	 * or event checks.
	 */
	private StandInCamera camera;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
	}

	@After
	public void tearDown() {
		// Ends the runner that setUp built for this test.
		runner.stop();
	}

	/** Alice's camera, whose features (kept in the app's database since it was added) say how it plays back. */
	private StandInCamera camera(int byTime, int channels) throws Exception {
		// The server lists the camera under the account, and StandInCamera.add registers the
		// device with the same id and credentials; channels sets how many channels the device has.
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", "GID0001", "Front door", "admin", "admin");
		camera = StandInCamera.add("GID0001", "admin", "admin", channels);
		// With byTime 1 this string is {"playbackByFileorTime":1}; the tests below show 1 opening
		// GlnkVodSearchActivity2 and 0 opening GlnkVodSearchActivity.
		camera.capabilities = "{\"playbackByFileorTime\":" + byTime + "}";
		// The camera's own playback version is given the same value as the flag, so both sources
		// say the same.
		camera.playBackVersion = byTime;
		// Gson parses the same string, so the stored record carries the same flag, and setDevno
		// ties it to this camera's id.
		DevFunInfo info = new Gson().fromJson(camera.capabilities, DevFunInfo.class);
		info.setDevno("GID0001");
		// Written and closed before history starts the app, so the record is already in the app's
		// database when the playback screen opens.
		DbUtils db = DbUtils.create(AppRunner.app());
		db.save(info);
		db.close();
		// Returned so a test can chain the first addRecording on it.
		return camera;
	}

	/** From the app's start to the camera's live screen, then its history button. */
	private Activity history() {
		Activity main = AppRunner.startMain();
		// The picture view on the main screen opens the camera's live screen, which AppRunner.next
		// returns.
		main.findViewById(R.id.picture).performClick();
		Activity live = AppRunner.next(main);
		// Gives the live screen 2 s to run before its history button is pressed.
		AppRunner.run(2000);
		live.findViewById(R.id.history).performClick();
		// Which playback class this is depends on the flag camera saved.
		return AppRunner.next(live);
	}

	/**
	 * A time on the current date; Calendar.MONTH is zero-based, so 1 is added before it goes to
	 * StandInCamera.time.
	 */
	private static long today(int h, int m, int s) {
		Calendar c = Calendar.getInstance();
		return StandInCamera.time(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), h, m, s);
	}

	/**
	 * Looked up on each call rather than kept, so it always reads the given activity's current
	 * panel.
	 */
	private static ScalePanel panel(Activity vod) {
		return (ScalePanel) vod.findViewById(R.id.scalepanel);
	}

	/** Runs until the time line's cursor is in its current file and at least at that time, for up to 30 s. */
	private static long playedTo(Activity vod, long time) {
		for (int i = 0; i < 300 && !playing(panel(vod), time); i++)
			AppRunner.run(100);
		return panel(vod).mCalendar.getTimeInMillis();
	}

	/**
	 * True only when a current file exists and the cursor lies from the given time up to that
	 * file's end, both inclusive; the null check comes first so getEndTimeTnMills is never called
	 * on no file.
	 */
	private static boolean playing(ScalePanel p, long from) {
		long t = p.mCalendar.getTimeInMillis();
		return p.getCurrentFile() != null && t >= from && t <= p.getCurrentFile().getEndTimeTnMills();
	}

	@Test
	public void byTimeDaySearchedDrawnAndPlayedOnWithPauseAndSound() throws Exception {
		// Two 12-second recordings on channel 0, half an hour apart, so reaching the second one
		// needs playback to move on by itself.
		camera(1, 1).addRecording(0, "a", 1, today(1, 0, 0), today(1, 0, 12));
		camera.addRecording(0, "b", 1, today(1, 30, 0), today(1, 30, 12));
		Activity vod = history();
		assertEquals(GlnkVodSearchActivity2.class, vod.getClass());
		assertTrue(playedTo(vod, today(1, 0, 3)) >= today(1, 0, 3));
		assertEquals(today(1, 0, 0), panel(vod).getCurrentFile().getStartTimeInMills());

		// First press pauses; after 1.5 s to settle, the cursor must move under 1000 ms in the
		// next 2 s.
		vod.findViewById(R.id.play_pause).performClick();
		AppRunner.run(1500);
		long paused = panel(vod).mCalendar.getTimeInMillis();
		AppRunner.run(2000);
		assertEquals(paused, panel(vod).mCalendar.getTimeInMillis(), 1000);
		// Second press resumes, and the cursor must then pass the paused time by at least 2 s.
		vod.findViewById(R.id.play_pause).performClick();
		assertTrue(playedTo(vod, paused + 2000) >= paused + 2000);

		// Two presses of ima_3 turn listening on and then off, which the camera records as listen
		// start and listen stop.
		vod.findViewById(R.id.ima_3).performClick();
		vod.findViewById(R.id.ima_3).performClick();
		// The event list is the failure message, so a failing run shows what the camera did see.
		assertTrue(camera.events.toString(), camera.events.contains("listen start"));
		assertTrue(camera.events.contains("listen stop"));

		// The first recording ends: playback goes on with the next one.
		assertTrue(playedTo(vod, today(1, 30, 2)) >= today(1, 30, 2));
		assertEquals(today(1, 30, 0), panel(vod).getCurrentFile().getStartTimeInMills());

		// A day without recordings says so.
		vod.findViewById(R.id.textviewtime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Yesterday, which has no recordings; updateDate takes Calendar's zero-based month as it
		// is, unlike today.
		day.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.run(5000);
		assertEquals(vod.getString(R.string.vodnull), ShadowToast.getTextOfLatestToast());
	}

	/** Drags the time line so that the time under its cursor moves to the given one. */
	private static void drag(Activity vod, long to) {
		// Milliseconds per pixel are ScalePanel.SPAN_MS over the panel width, and the time to move
		// over that gives pixels; with a span of 1,000,000 ms on 1000 px, moving from 1:00:02 to
		// 1:05:00 gives dx = -298,000 / 1000 = -298, a drag left. The float cast keeps the
		// division from truncating.
		ScalePanel p = panel(vod);
		float dx = (p.mCalendar.getTimeInMillis() - to) / (ScalePanel.SPAN_MS / (float) p.getWidth());
		long t = SystemClock.uptimeMillis();
		float x = p.getWidth() / 2f;
		// Down at the panel's centre, a move by dx and up there, all with one timestamp and at y
		// 10.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, 10, 0));
	}

	@Test
	public void byTimeDragSeeksInsideAFileAcrossAGapAndIntoAnother() throws Exception {
		// Three 10-minute recordings, 1:00–1:10, 1:30–1:40 and 2:00–2:10, leaving gaps between
		// them.
		camera(1, 1).addRecording(0, "a", 1, today(1, 0, 0), today(1, 10, 0));
		camera.addRecording(0, "b", 1, today(1, 30, 0), today(1, 40, 0));
		camera.addRecording(0, "c", 1, today(2, 0, 0), today(2, 10, 0));
		Activity vod = history();
		playedTo(vod, today(1, 0, 2));
		drag(vod, today(1, 5, 0));
		// After the drag the cursor must be within 3 s of 1:05:03, i.e. playing on from where it
		// was dropped.
		assertEquals(today(1, 5, 3), playedTo(vod, today(1, 5, 3)), 3000);
		assertEquals("1", panel(vod).getCurrentFile().getFileName());
		// Into the gap before b: playback goes on at b's start.
		drag(vod, today(1, 20, 0));
		assertEquals(today(1, 30, 3), playedTo(vod, today(1, 30, 3)), 3000);
		assertEquals(today(1, 30, 0), panel(vod).getCurrentFile().getStartTimeInMills());
		// From the second file forward into the third, still within a file.
		drag(vod, today(2, 5, 0));
		assertEquals(today(2, 5, 3), playedTo(vod, today(2, 5, 3)), 3000);
		assertEquals(today(2, 0, 0), panel(vod).getCurrentFile().getStartTimeInMills());
	}

	@Test
	public void byFileDayPlayedFileAfterFileWithSnapshotAndRecording() throws Exception {
		// Mounted storage lets the snapshot and recording below be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// By file the time line starts at the present time and takes the file under or after it, else the first:
		// both files lie on one side of the present time.
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? 15 : 3;
		camera(0, 1).addRecording(0, "rec-a.h264", 1, today(h, 0, 0), today(h, 0, 40));
		camera.addRecording(0, "rec-b.h264", 4, today(h + 1, 0, 0), today(h + 1, 0, 40));
		Activity vod = history();
		assertEquals(GlnkVodSearchActivity.class, vod.getClass());
		// Past 2 s into the first file but still inside its 40 s.
		assertTrue(playedTo(vod, today(h, 0, 2)) < today(h, 0, 40));
		assertEquals("rec-a.h264", panel(vod).getCurrentFile().getFileName());

		// ima_1 and then ima_2; the .png checked below follows ima_1, and ima_2 toggles recording,
		// with a toast on each press.
		vod.findViewById(R.id.ima_1).performClick();
		vod.findViewById(R.id.ima_2).performClick();
		assertEquals(vod.getString(R.string.start_record), ShadowToast.getTextOfLatestToast());
		AppRunner.run(1000);
		vod.findViewById(R.id.ima_2).performClick();
		assertEquals(vod.getString(R.string.stop_record), ShadowToast.getTextOfLatestToast());
		// Files are kept in a folder under external storage named by the account.
		File dir = new File(Environment.getExternalStorageDirectory(), "langtao/localfile/alice");
		// If the folder does not exist, list gives null and this string is "null", which fails the
		// check and shows as its message.
		String files = Arrays.toString(dir.list());
		// Needs a .png, a .BareStream and a name starting with the camera name and an underscore.
		assertTrue(files, files.contains(".png") && files.contains(".BareStream") && files.contains("Front door_"));

		// At the end of the file the next one plays.
		assertTrue(playedTo(vod, today(h + 1, 0, 2)) < today(h + 1, 0, 40));
		assertEquals("rec-b.h264", panel(vod).getCurrentFile().getFileName());
	}

	/** In the open channel dialog, picks the channel at the index and searches it. */
	private static void searchChannel(int index) {
		// The channel dialog is the latest dialog shown; the index is zero-based, so 2 is the
		// third channel.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spn_channel)).setSelection(index);
		// Lets the spinner selection settle before the search button is pressed.
		AppRunner.run(300);
		dialog.findViewById(R.id.btn_sch).performClick();
	}

	@Test
	public void multiChannelCameraSearchesAndPlaysThePickedChannel() throws Exception {
		// Recordings only on channels 0 and 2 of a four-channel camera.
		camera(0, 4).addRecording(0, "ch1.h264", 1, today(5, 0, 0), today(5, 0, 40));
		camera.addRecording(2, "ch3.h264", 1, today(6, 0, 0), today(6, 0, 40));
		// The server's channel count is what sizes the spinner, as the count of 4 checked next
		// shows.
		runner.server.getCamera("alice", "GID0001").chanums = "4";
		Activity vod = history();
		assertEquals(4, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spn_channel)).getCount());
		searchChannel(2);
		assertTrue(playedTo(vod, today(6, 0, 2)) < today(6, 0, 40));
		assertEquals("ch3.h264", panel(vod).getCurrentFile().getFileName());
		// The date button reads the channel as 1-based plus today's date, e.g. index 2 shows as
		// Channel 3.
		assertEquals("Channel 3 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				((TextView) vod.findViewById(R.id.textviewtime)).getText().toString());
		// Channel 1 again: the time line stays where it was (by file it is not moved to the first file); a drag plays.
		vod.findViewById(R.id.textviewtime).performClick();
		searchChannel(0);
		// The time line keeps the 6:00 position while the current file becomes the first
		// channel's.
		assertTrue(AppRunner.until(() -> "ch1.h264".equals(panel(vod).getCurrentFile().getFileName())));
		assertTrue(panel(vod).mCalendar.getTimeInMillis() >= today(6, 0, 0));
		drag(vod, today(5, 0, 5));
		assertTrue(playedTo(vod, today(5, 0, 12)) >= today(5, 0, 12));
	}

	/**
	 * By time, a channel picked from the date button plays its recording from that recording's
	 * start.
	 */
	@Test
	public void byTimeMultiChannelCameraPicksTheChannelFromTheDate() throws Exception {
		camera(1, 4).addRecording(0, "ch1.h264", 1, today(5, 0, 0), today(5, 0, 40));
		camera.addRecording(2, "ch3.h264", 1, today(6, 0, 0), today(6, 0, 40));
		runner.server.getCamera("alice", "GID0001").chanums = "4";
		Activity vod = history();
		// Waits until playback of the first channel has started before switching.
		playedTo(vod, today(5, 0, 1));
		vod.findViewById(R.id.textviewtime).performClick();
		searchChannel(2);
		assertTrue(playedTo(vod, today(6, 0, 2)) < today(6, 0, 40));
		assertEquals(today(6, 0, 0), panel(vod).getCurrentFile().getStartTimeInMills());
	}

	@Test
	public void recordingKeptOnThePhonePlaysWithSeekBarAndTimes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera(0, 1).addRecording(0, "rec-a.h264", 1, today(3, 0, 0), today(3, 0, 40));
		Activity vod = history();
		playedTo(vod, today(3, 0, 1));
		// About 3 s of playback are recorded to the phone before the screen is closed.
		vod.findViewById(R.id.ima_2).performClick();
		AppRunner.run(3000);
		vod.findViewById(R.id.ima_2).performClick();
		vod.finish();
		Activity files = AppRunner.start(new Intent(AppRunner.app(), LocalFileGridViewActivity.class));
		AppRunner.until(() -> files.findViewById(R.id.gridview) != null);
		GridView grid = (GridView) files.findViewById(R.id.gridview);
		// Every .BareStream entry in the grid is clicked.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((LocalFile) grid.getAdapter().getItem(i)).getFilename().endsWith(".BareStream"))
				grid.performItemClick(null, i, i);
		// The same class as by-file playback, but for a local file it shows the seek bar and hides
		// recording and the time line.
		Activity local = AppRunner.next(files);
		assertEquals(GlnkVodSearchActivity.class, local.getClass());
		final SeekBar seek = (SeekBar) local.findViewById(R.id.seekbar);
		TextView done = (TextView) local.findViewById(R.id.tv_progress1);
		TextView left = (TextView) local.findViewById(R.id.tv_progress2);
		// Waits until the seek bar reaches 30.
		assertTrue(AppRunner.until(() -> seek.getProgress() >= 30));
		assertEquals(View.VISIBLE, seek.getVisibility());
		assertEquals(View.GONE, local.findViewById(R.id.ima_2).getVisibility());
		assertEquals(View.GONE, local.findViewById(R.id.scalepanel).getVisibility());
		// The remaining time reads as minus minutes and two-digit seconds, here -0:00 to -0:02.
		assertTrue(left.getText().toString(), left.getText().toString().matches("-0:0[0-2]"));
		// Called as a user change to 0, so the screen seeks and redraws both times.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 0, true);
		assertEquals("0:00", done.getText().toString());
		// With the bar back at 0, the remaining time is the whole file, 2 to 4 s.
		assertTrue(left.getText().toString().matches("-0:0[2-4]"));
		assertTrue(AppRunner.until(() -> seek.getProgress() == 100));
		// At 100 the elapsed time is the whole file's length.
		assertTrue(done.getText().toString().matches("0:0[2-4]"));
	}

	@Test
	public void playbackGoesFullScreenHidesAndShowsControlsAndTellsTheConnection() throws Exception {
		camera(0, 1).addRecording(0, "rec-a.h264", 1, today(3, 0, 0), today(3, 0, 40));
		GlnkVodSearchActivity vod = (GlnkVodSearchActivity) history();
		// Every text the connection label takes, in order.
		final List<String> status = new ArrayList<String>();
		((TextView) vod.findViewById(R.id.tv_connect_status)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				status.add(s.toString());
			}
		});
		playedTo(vod, today(3, 0, 1));
		// Connecting, connected, and then an empty label once the stream plays.
		AppRunner.until(() -> status.size() >= 3);
		assertEquals(Arrays.asList(vod.getString(R.string.onConnecting), vod.getString(R.string.onConnected), ""),
				status);
		// Controls are hidden in portrait until full screen.
		View controls = vod.findViewById(R.id.four_icon);
		assertEquals(View.GONE, controls.getVisibility());
		vod.findViewById(R.id.ima_4).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, vod.getRequestedOrientation());
		ViewGroup window = (ViewGroup) vod.findViewById(R.id.video_window1);
		View video = null;
		// The video's view is the child tagged with a VideoWindow; if several are, the last one is
		// kept.
		for (int i = 0; i < window.getChildCount(); i++)
			if (window.getChildAt(i).getTag() instanceof VideoWindow)
				video = window.getChildAt(i);
		// In landscape the title bar hides and the controls show.
		rotate(vod, "+land");
		assertEquals(View.GONE, vod.findViewById(R.id.titlebar).getVisibility());
		assertEquals(View.VISIBLE, controls.getVisibility());
		// the video covers the screen, the time line over it
		View screen = vod.getWindow().getDecorView();
		// Compares width and height together, so a failure shows both pairs.
		assertEquals(Arrays.asList(screen.getWidth(), screen.getHeight()), Arrays.asList(video.getWidth(), video.getHeight()));
		int[] at = new int[2];
		panel(vod).getLocationOnScreen(at);
		assertEquals(0, at[1]);
		assertTrue(panel(vod).getHeight() > 0);
		// a tap through the window at the centre of the leave-full-screen icon returns to portrait
		View leave = ((ViewGroup) controls).getChildAt(3);
		leave.getLocationOnScreen(at);
		// Dispatched to the decor view, so the touch reaches the icon only through the window's
		// own hit testing.
		tap(screen, at[0] + leave.getWidth() / 2, at[1] + leave.getHeight() / 2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, vod.getRequestedOrientation());
		// A second press of ima_4 and 5.5 s without input leave the controls and time line hidden,
		// with the orientation following the sensor.
		vod.findViewById(R.id.ima_4).performClick();
		AppRunner.run(5500);
		assertEquals(View.GONE, controls.getVisibility());
		assertEquals(View.GONE, panel(vod).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, vod.getRequestedOrientation());
		// A tap on the video shows both again.
		tap(video, 50, 50);
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertEquals(View.VISIBLE, panel(vod).getVisibility());
		// Back from full screen returns to portrait instead of closing, as isFinishing confirms.
		vod.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, vod.getRequestedOrientation());
		rotate(vod, "+port");
		assertEquals(View.VISIBLE, vod.findViewById(R.id.titlebar).getVisibility());
		// In portrait the video takes 3/7 of the screen height with integer division, e.g. 700 px
		// gives 300 px.
		assertEquals(screen.getHeight() * 3 / 7, video.getHeight());
		assertEquals(View.GONE, controls.getVisibility());
		assertFalse(vod.isFinishing());
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up comes 50 ms after down, then the app runs 100 ms to handle the tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRunner.run(100);
	}

	private static void rotate(Activity a, String qualifier) {
		// The qualifier changes the configuration, and the same activity receives it directly, so
		// it is not recreated and keeps its views.
		RuntimeEnvironment.setQualifiers(qualifier);
		a.onConfigurationChanged(a.getResources().getConfiguration());
		AppRunner.run(300);
	}
}
