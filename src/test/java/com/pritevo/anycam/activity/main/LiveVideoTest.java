/*
 * Robolectric tests that drive the live video screen from start to finish. Each test first
 * registers the account and a camera on runner.server. It then adds a StandInCamera with the same
 * GID and credentials, opens the main screen through AppRunner and taps the camera's picture. From
 * there the tests use clicks, built touch events and AppRunner.run to let time pass. They check
 * view state, the camera's events log and settings map, started intents, dialogs, toasts and files
 * under external storage. events() empties the camera's log on each call, so every check sees only
 * the commands sent since the last call.
 */
package com.pritevo.anycam.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.TextView;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.view.View;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.api.bean.DevFunInfo;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.cloudrecord.WebPayActivity;
import com.pritevo.anycam.activity.device.DeviceEditActivity;
import com.pritevo.anycam.activity.device.DeviceSettingActivity;
import com.pritevo.anycam.activity.message.DeviceAlarmMessageActivity;
import com.pritevo.anycam.activity.video.GlnkCloudRecordPlayActivity;
import com.pritevo.anycam.activity.video.GlnkVodSearchActivity;
import com.pritevo.anycam.activity.video.GlnkVodSearchActivity2;
import com.pritevo.anycam.activity.video.MultiVideoView;
import com.pritevo.anycam.activity.video.SingleVideoView;
import com.pritevo.anycam.views.DeviceChannelsView;
import com.pritevo.stubserver.State.Camera;
import com.pritevo.protocol.OWSP_StreamType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.langtao.ltpushtwo.main.LTAliMessageReceiver;
import com.langtao.ltpushtwo.main.LTAliPushServices;
import com.langtao.ltpushtwo.utils.AlarmMessage;

import glnk.client.StandInCamera;

/** Live video: from the main list's camera to its live screen and the screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
	/**
	 * Both the server record and the StandInCamera use this id; the app connects the listed device
	 * to the camera only when the two match.
	 */
	private static final String GID = "GID0001";
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		// A new runner for each test, so server accounts and cameras never carry over; tearDown
		// stops it.
		runner = new AppRunner();
		runner.server.addAccount("alice", "secret1");
		// Snapshots, recordings and the last picture are written under external storage, so it is
		// mounted before any screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A static field outlives each test's activities, so it is set back before the next test
		// starts the screen.
		GlnkPlayActivity.isPlaying = false;
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	/** Starts the app with alice signed in and taps the camera's picture in the main list. */
	private GlnkPlayActivity watch() {
		Activity main = AppRunner.startMain();
		View picture = main.findViewById(R.id.picture);
		// The message lists the main screen's texts, so a missing picture view reports what the
		// screen did show.
		assertNotNull(AppRunner.texts(main).toString(), picture);
		picture.performClick();
		// AppRunner.next returns the screen the picture's click started, which must be the live
		// screen for this cast to hold.
		GlnkPlayActivity play = (GlnkPlayActivity) AppRunner.next(main);
		// Gives connecting and the first frame 2000 ms before any test checks the picture.
		AppRunner.run(2000);
		return play;
	}

	/**
	 * The first video window; tests read its mFocusVideo and mAllVideoViews fields directly.
	 */
	private static MultiVideoView video(Activity play) {
		return (MultiVideoView) play.findViewById(R.id.video_window0);
	}

	@Test
	public void watchesCameraLive() {
		// a camera the server holds with no channel count
		runner.server.addCamera("alice", GID, "Front door", "admin", "admin").chanums = "";
		// One channel; the screen must still play even though the server record has an empty
		// channel count.
		StandInCamera.add(GID, "admin", "admin", 1);
		GlnkPlayActivity play = watch();
		// Prints the screen texts for diagnosis only; no assertion depends on it.
		System.out.println(AppRunner.texts(play));
		assertTrue(video(play).isPlaying());
		assertNotNull(video(play).getFrame());
		// A hidden progress bar together with an enabled capture button shows that loading has
		// finished and playback started.
		assertEquals(View.GONE, play.findViewById(R.id.progressBar1).getVisibility());
		assertTrue(play.findViewById(R.id.ima_capture).isEnabled());
	}

	/**
	 * The assertion fails if the view has no click listener, because performClick then returns
	 * false; the 600 ms lets work the handler queued finish before the caller checks.
	 */
	private static View click(Activity play, int id) {
		View v = play.findViewById(id);
		assertTrue(v.performClick());
		AppRunner.run(600);
		return v;
	}

	/**
	 * Pairs of floats become pointers, so (150,150,250,150) gives two pointers with ids 0 and 1;
	 * an odd trailing value is dropped by the integer division. Pointer actions must already carry
	 * their pointer index, shifted in by the caller. The event is sent straight to the view and
	 * then recycled.
	 */
	private static void touch(View v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta or button state and a precision of 1
		// on both axes.
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A one-finger drag by dx, dy from the middle of the view. */
	private static void drag(View v, float dx, float dy) {
		// The drag starts at (200,150) and takes two moves, one halfway and one to the end. For
		// example, drag(v, 150, 0) moves through x=275 to x=350 and lifts there.
		touch(v, MotionEvent.ACTION_DOWN, 200, 150);
		touch(v, MotionEvent.ACTION_MOVE, 200 + dx / 2, 150 + dy / 2);
		touch(v, MotionEvent.ACTION_MOVE, 200 + dx, 150 + dy);
		touch(v, MotionEvent.ACTION_UP, 200 + dx, 150 + dy);
		AppRunner.run(400);
	}

	/**
	 * Copies and clears the log while holding the camera's lock. Tests call it once and throw the
	 * result away to skip commands sent while connecting.
	 */
	private static List<String> events(StandInCamera c) {
		synchronized (c) {
			List<String> e = new ArrayList<String>(c.events);
			c.events.clear();
			return e;
		}
	}

	/**
	 * The channel count is what the camera reports; the server record is left as addCamera made
	 * it, and the app writes the count back after watching.
	 */
	private StandInCamera camera(int channels) {
		runner.server.addCamera("alice", GID, "Front door", "admin", "admin");
		return StandInCamera.add(GID, "admin", "admin", channels);
	}

	@Test
	public void wrongPasswordAndOfflineCameraShowTheirMessages() {
		runner.server.addCamera("alice", GID, "Front door", "admin", "admin");
		// The camera's password differs from the one stored on the server, so logging in fails.
		StandInCamera c = StandInCamera.add(GID, "admin", "changed", 1);
		GlnkPlayActivity play = watch();
		// Capture stays disabled while the screen shows the login error.
		assertFalse(play.findViewById(R.id.ima_capture).isEnabled());
		assertTrue(AppRunner.texts(play).toString(), AppRunner.texts(play).contains("Wrong device user name or password"));
		play.finish();
		// The password is set back so that being offline is the only reason the second start
		// fails; the screen restarts with its own intent.
		c.setOnline(false);
		c.password = "admin";
		play = (GlnkPlayActivity) AppRunner.start(play.getIntent());
		AppRunner.run(1500);
		assertTrue(AppRunner.texts(play).toString(), AppRunner.texts(play).contains("Offline"));
		// An offline camera leaves the window with no frame.
		assertNull(video(play).getFrame());
	}

	@Test
	public void multiChannelCameraPicksChannelsWindowsAndStopsAll() {
		camera(4);
		GlnkPlayActivity play = watch();
		// After watching, the server record holds the count the camera reported.
		assertEquals("4", runner.server.getCamera("alice", GID).chanums);
		DeviceChannelsView channels = (DeviceChannelsView) play.findViewById(R.id.ll_channel);
		assertEquals(View.VISIBLE, channels.getVisibility());
		// There is one checkbox per channel, and the first channel is checked when the screen
		// opens.
		assertEquals(4, channels.getChildCount());
		assertTrue(((CheckBox) channels.getChildAt(0)).isChecked());
		// Box index 2 plays channel index 2, which the screen labels "Channel 3", a one-based
		// label.
		channels.getChildAt(2).performClick();
		AppRunner.run(1500);
		MultiVideoView mv = video(play);
		assertEquals(2, mv.mFocusVideo.getPlayingInfos().channel);
		assertTrue(mv.mFocusVideo.isPlaying());
		assertTrue(AppRunner.texts(play).toString(), AppRunner.texts(play).contains("Channel 3"));
		// The view switch shows the grid: windows 0 and 3 are both visible.
		click(play, R.id.btn_change_view);
		assertTrue(((CheckBox) play.findViewById(R.id.btn_change_view)).isChecked());
		assertEquals(View.VISIBLE, mv.mAllVideoViews[0].getVisibility());
		assertEquals(View.VISIBLE, mv.mAllVideoViews[3].getVisibility());
		// A checked play-all stops every window and unchecks the channel boxes; clicking it again
		// restarts playback and checks channel 2 again.
		click(play, R.id.btn_play_all);
		for (SingleVideoView v : mv.mAllVideoViews)
			assertFalse(v.isPlaying());
		assertTrue(((CheckBox) play.findViewById(R.id.btn_play_all)).isChecked());
		assertFalse(((CheckBox) channels.getChildAt(2)).isChecked());
		click(play, R.id.btn_play_all);
		AppRunner.run(1000);
		assertTrue(mv.mAllVideoViews[0].isPlaying() && mv.mAllVideoViews[2].isPlaying());
		assertTrue(((CheckBox) channels.getChildAt(2)).isChecked());
	}

	@Test
	public void swipeSteersCameraAndLensButtonsMoveIt() {
		StandInCamera c = camera(1);
		GlnkPlayActivity play = watch();
		// Throws away the commands sent while connecting.
		events(c);
		SingleVideoView v = video(play).mFocusVideo;
		// A 150 px drag to the right; the first command is compared as an exact string, so any
		// change to the code or speed the view sends breaks this check.
		drag(v, 150, 0);
		assertEquals("ptz 11 4", events(c).get(0));
		// For the upward drag, both the first and the last command of the log are checked.
		drag(v, 0, -150);
		List<String> e = events(c);
		assertEquals("ptz 10 4", e.get(0));
		assertEquals("ptz 0 4", e.get(e.size() - 1));
		// Each lens button sends its command followed by "ptz 0 0", which makes six entries for
		// three clicks, in click order.
		click(play, R.id.iv_zoom_inc);
		click(play, R.id.iv_focus_increase);
		click(play, R.id.iv_iris_dec);
		assertEquals(Arrays.asList("ptz 6 2", "ptz 0 0", "ptz 7 2", "ptz 0 0", "ptz 14 2", "ptz 0 0"), events(c));
	}

	@Test
	public void pinchZoomPansInsteadOfSteeringUntilDoubleTap() {
		StandInCamera c = camera(1);
		GlnkPlayActivity play = watch();
		SingleVideoView v = video(play).mFocusVideo;
		touch(v, MotionEvent.ACTION_DOWN, 150, 150);
		// A second finger goes down at pointer index 1. The two moves spread the fingers from 100
		// px apart to 160 and then 280, which is a pinch outward.
		touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 250, 150);
		touch(v, MotionEvent.ACTION_MOVE, 120, 150, 280, 150);
		touch(v, MotionEvent.ACTION_MOVE, 60, 150, 340, 150);
		touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 150, 340, 150);
		touch(v, MotionEvent.ACTION_UP, 60, 150);
		AppRunner.run(400);
		// Throws away anything the pinch sent, so the drag below is checked on its own.
		events(c);
		drag(v, 150, 0);
		// While zoomed in, a drag sends no camera command.
		assertEquals(new ArrayList<String>(), events(c));
		// Two taps with no time between them make a double tap; after it, the same drag steers the
		// camera again.
		touch(v, MotionEvent.ACTION_DOWN, 150, 150);
		touch(v, MotionEvent.ACTION_UP, 150, 150);
		touch(v, MotionEvent.ACTION_DOWN, 150, 150);
		touch(v, MotionEvent.ACTION_UP, 150, 150);
		AppRunner.run(400);
		drag(v, 150, 0);
		assertEquals("ptz 11 4", events(c).get(0));
	}

	/**
	 * Returns the account's local files that end in ext; listFiles gives null when the folder does
	 * not exist, and that becomes an empty array.
	 */
	private static File[] localFiles(String ext) {
		File dir = new File(Environment.getExternalStorageDirectory(), "langtao/localfile/alice");
		final String e = ext;
		File[] files = dir.listFiles(new java.io.FileFilter() {
			public boolean accept(File f) {
				return f.getName().endsWith(e);
			}
		});
		return files == null ? new File[0] : files;
	}

	@Test
	public void snapshotAndRecordingGoToLocalFiles() throws Exception {
		camera(1);
		GlnkPlayActivity play = watch();
		// One capture must give exactly one PNG, and the PNG must decode.
		click(play, R.id.ima_capture);
		File[] png = localFiles(".png");
		assertEquals(1, png.length);
		assertNotNull(BitmapFactory.decodeFile(png[0].getPath()));
		// While recording, the screen shows "REC"; 1000 ms of recording must leave one .BareStream
		// file larger than 100 bytes.
		click(play, R.id.ima_record);
		assertTrue(AppRunner.texts(play).contains("REC"));
		AppRunner.run(1000);
		click(play, R.id.ima_record);
		assertFalse(AppRunner.texts(play).contains("REC"));
		File[] rec = localFiles(".BareStream");
		assertEquals(1, rec.length);
		assertTrue(rec[0].length() > 100);
	}

	@Test
	public void listensAndTalksToCamera() {
		StandInCamera c = camera(1);
		GlnkPlayActivity play = watch();
		events(c);
		// Each click on the audio button toggles listening, and each click logs exactly one event.
		click(play, R.id.ima_audio);
		assertEquals(Arrays.asList("listen start"), events(c));
		click(play, R.id.ima_audio);
		assertEquals(Arrays.asList("listen stop"), events(c));
		click(play, R.id.ima_talk);
		// contains is used because the talk start may log other events alongside "talk start".
		AppRunner.run(1000);
		assertTrue(events(c).contains("talk start"));
		assertEquals(View.VISIBLE, play.findViewById(R.id.rela_talk).getVisibility());
		View talk = play.findViewById(R.id.img_audio_online);
		assertTrue(talk.isEnabled());
		// Pressing the talk button turns the microphone on when the finger goes down.
		touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(Arrays.asList("microphone on"), events(c));
		touch(talk, MotionEvent.ACTION_UP, 5, 5);
		// The off event is checked only after 2500 ms, so it may arrive some time after the finger
		// lifts.
		AppRunner.run(2500);
		assertEquals(Arrays.asList("microphone off"), events(c));
		click(play, R.id.ima_talk);
		assertTrue(events(c).contains("talk stop"));
		assertEquals(View.GONE, play.findViewById(R.id.rela_talk).getVisibility());
	}

	@Test
	public void switchesStreamQualityAndTurnsStreamOff() {
		StandInCamera c = camera(1);
		GlnkPlayActivity play = watch();
		// The first click sets channel 0's stream to HD and hides the playback label; the second
		// click goes back to SD.
		click(play, R.id.ima_straam);
		assertEquals("" + OWSP_StreamType.OWSP_VIEWMODE_HD, c.settings.get("stream.0"));
		assertEquals(View.INVISIBLE, play.findViewById(R.id.tv_vod).getVisibility());
		// Gives the HD switch 2000 ms to finish before the next click.
		AppRunner.run(2000);
		click(play, R.id.ima_straam);
		assertEquals("" + OWSP_StreamType.OWSP_VIEWMODE_SD, c.settings.get("stream.0"));
		// The first click sets audio to 0 and video to 1, and the second click swaps them; both
		// values are read from the camera's settings.
		click(play, R.id.cbx_control_video);
		assertEquals("0", c.settings.get("stream.audio"));
		assertEquals("1", c.settings.get("stream.video"));
		click(play, R.id.cbx_control_video);
		assertEquals("1", c.settings.get("stream.audio"));
		assertEquals("0", c.settings.get("stream.video"));
	}

	@Test
	public void toolbarOpensPlaybackSettingsEditAlarmsAndCloud() {
		camera(1);
		GlnkPlayActivity play = watch();
		ShadowActivity shadow = shadowOf(play);
		// getNextStartedActivity removes the intent it returns, so each check takes the intent of
		// the click just before it.
		click(play, R.id.history);
		Intent next = shadow.getNextStartedActivity();
		// A prefix match, so GlnkVodSearchActivity2 also passes.
		assertTrue(next.getComponent().getClassName().startsWith(GlnkVodSearchActivity.class.getName()));
		// The history screen gets the password as "pswd", while the alarm screen gets it as "pwd".
		assertEquals("admin", next.getStringExtra("pswd"));
		click(play, R.id.title_bar_view_right);
		next = shadow.getNextStartedActivity();
		assertEquals(DeviceSettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(GID, next.getStringExtra("gid"));
		click(play, R.id.protection);
		assertEquals(DeviceEditActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		click(play, R.id.share);
		next = shadow.getNextStartedActivity();
		assertEquals(DeviceAlarmMessageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("admin", next.getStringExtra("pwd"));
		// With no cloud plan, the cloud button opens the payment page.
		click(play, R.id.id_img_cloud_record);
		next = shadow.getNextStartedActivity();
		assertEquals(WebPayActivity.class.getName(), next.getComponent().getClassName());
		// a paid plan opens the cloud recordings instead
		runner.server.setCloudPlan(GID, "1", 30);
		play.finish();
		// The screen is finished and started again with its intent after the plan is set, and a
		// new shadow is taken for it.
		play = (GlnkPlayActivity) AppRunner.start(play.getIntent());
		AppRunner.run(1500);
		click(play, R.id.id_img_cloud_record);
		next = shadowOf(play).getNextStartedActivity();
		assertEquals(GlnkCloudRecordPlayActivity.class.getName(), next.getComponent().getClassName());
	}


	/**
	 * Changes the qualifiers, then hands the new configuration to the activity itself, the way a
	 * screen that handles its own rotation receives it.
	 */
	private static void rotate(Activity a, String qualifier) {
		RuntimeEnvironment.setQualifiers(qualifier);
		a.onConfigurationChanged(a.getResources().getConfiguration());
		AppRunner.run(300);
	}

	@Test
	public void fullScreenHidesTheControlsUntilTheVideoIsTouched() throws Exception {
		camera(1);
		GlnkPlayActivity play = watch();
		View controls = play.findViewById(R.id.test_ptz_p);
		// the system starts the screen as its manifest asks, which Robolectric leaves to the test
		int asked = play.getPackageManager().getActivityInfo(play.getComponentName(), 0).screenOrientation;
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, asked);
		// Applies the orientation the manifest requests, which the test checks first.
		play.setRequestedOrientation(asked);
		// The switch button locks the screen to landscape; after the rotation the title bar is
		// hidden and the window goes full screen.
		click(play, R.id.ima_switch_land);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
		rotate(play, "+land");
		assertEquals(View.GONE, play.findViewById(R.id.titlebar).getVisibility());
		assertTrue((play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.VISIBLE, controls.getVisibility());
		// The controls hide after 3500 ms, and 1000 ms later the screen asks for the sensor
		// orientation again.
		AppRunner.run(3500);
		assertEquals(View.GONE, controls.getVisibility());
		AppRunner.run(1000);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, play.getRequestedOrientation());
		SingleVideoView v = video(play).mFocusVideo;
		// A tap on the video brings the controls back for another 3500 ms.
		touch(v, MotionEvent.ACTION_DOWN, 150, 150);
		touch(v, MotionEvent.ACTION_UP, 150, 150);
		assertEquals(View.VISIBLE, controls.getVisibility());
		AppRunner.run(3500);
		assertEquals(View.GONE, controls.getVisibility());
		// In landscape, Back asks for portrait and does not close the screen.
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
		assertFalse(play.isFinishing());
		// Back in portrait, the title bar and controls show again and the full screen flag is
		// cleared.
		rotate(play, "+port");
		assertEquals(View.VISIBLE, play.findViewById(R.id.titlebar).getVisibility());
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertEquals(0, play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		leave(play);
	}

	/** The same camera's live screen again, as a screen that knows its device type opens it. */
	private static GlnkPlayActivity as(GlnkPlayActivity play, String type) {
		// The old screen is paused and finished first. The copied intent keeps the device and adds
		// "gidtype", and the method waits until capture is enabled, which means playing.
		leave(play);
		Intent intent = new Intent(play.getIntent());
		intent.putExtra("gidtype", type);
		final GlnkPlayActivity again = (GlnkPlayActivity) AppRunner.start(intent);
		assertTrue(AppRunner.until(() -> again.findViewById(R.id.ima_capture).isEnabled()));
		return again;
	}

	/** Leaves the screen: it pauses (and stops its video) and finishes. */
	private static void leave(Activity play) {
		// Pausing through instrumentation runs onPause before finish; the alarm test relies on
		// this to find the last picture on disk.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(play);
		play.finish();
	}

	private static String toast() {
		// Returns "" when no toast has appeared, so the until lambdas can compare text without a
		// null check.
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
	}

	/**
	 * Searches the view tree depth first and returns the first EditText it finds, or null if there
	 * is none; the tests use it to reach the unlock dialog's password box.
	 */
	private static EditText field(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = field(((ViewGroup) v).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	@Test
	public void deviceTypesWorkTheFloodlightMusicFeederFishEyeAndLock() throws Exception {
		final StandInCamera c = camera(1);
		// the camera's features, kept in the app's database since it was added: it has a floodlight
		c.capabilities = "{\"playbackByFileorTime\":1,\"bulb\":1}";
		// Parses the features JSON into the app's record, ties it to the GID and saves it to the
		// app database before the screen opens, so the floodlight panel shows.
		DevFunInfo info = new Gson().fromJson(c.capabilities, DevFunInfo.class);
		info.setDevno(GID);
		DbUtils db = DbUtils.create(AppRunner.app());
		db.save(info);
		db.close();
		GlnkPlayActivity play = watch();
		assertEquals(View.VISIBLE, play.findViewById(R.id.rela_bulb).getVisibility());
		click(play, R.id.rela_bulb);
		// Waits until the latest dialog is the floodlight dialog, which has a full colour option.
		assertTrue(AppRunner.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_full_color) != null));
		Dialog bulb = ShadowDialog.getLatestDialog();
		bulb.findViewById(R.id.tv_full_color).performClick();
		bulb.findViewById(R.id.sure_bt).performClick();
		final String done = play.getString(R.string.actionsuc);
		// The success toast arrives after the setting has been sent; the camera then holds "1" as
		// its floodlight mode.
		assertTrue(AppRunner.until(() -> done.equals(toast())));
		assertEquals("1", c.settings.get("bulb.mode"));

		// Each "gidtype" reopens the same camera, and each check reads the setting the button
		// changed on the camera.
		final GlnkPlayActivity baby = as(play, "7");
		assertEquals(View.VISIBLE, baby.findViewById(R.id.rela_baby).getVisibility());
		click(baby, R.id.img_babyplay);
		assertTrue(AppRunner.until(() -> baby.getString(R.string.playing_music)
				.equals(((TextView) baby.findViewById(R.id.tv_babyplay)).getText().toString())));
		assertEquals("1", c.settings.get("switch.1"));
		final GlnkPlayActivity pet = as(baby, "8");
		click(pet, R.id.img_givefood);
		assertTrue(AppRunner.until(() -> "1".equals(c.settings.get("switch.2"))));
		GlnkPlayActivity fish = as(pet, "9");
		click(fish, R.id.bt_fisheye_p1);
		assertTrue(AppRunner.until(() -> "2".equals(c.settings.get("switch.3"))));

		GlnkPlayActivity lock = as(fish, "6");
		// Empties the log so that only unlock attempts are counted.
		events(c);
		for (String password : new String[] { "wrong", "admin" }) {
			// Clearing the toast makes until wait for this attempt's toast, not an earlier one.
			ShadowToast.reset();
			click(lock, R.id.img_unlock);
			AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
			field(ask.getWindow().getDecorView()).setText(password);
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(AppRunner.until(() -> toast().length() > 0));
		}
		// After the wrong password and then the right one, the last toast reports success.
		assertEquals(lock.getString(R.string.result_unlock_suc), toast());
		// Across both attempts, exactly one event reaches the camera.
		assertEquals(1, events(c).size());
		leave(lock);
	}

	@Test
	public void alarmPopsUpWhileWatchingAndLeavingKeepsTheLastFrame() throws Exception {
		runner.server.getAccount("alice").scene = "2";
		camera(1);
		GlnkPlayActivity play = watch();
		// The last field of the message starts with the GID and ends with the name, channel, event
		// type and time in brackets.
		final AlarmMessage message = new AlarmMessage("Front door", "0", "20261217101010", "1",
				"1|" + GID + "[Front door][0][Motion][20261217101010]");
		// Delivery is retried until deliverAlarm returns true.
		assertTrue(AppRunner.until(() -> LTAliPushServices.getSingleton().deliverAlarm(AppRunner.app(), GID, message)));
		assertTrue(AppRunner.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.content) != null));
		Dialog alarm = ShadowDialog.getLatestDialog();
		// The dialog shows the name, then the 14-digit time split as date and time with two spaces
		// between them, then the event type, each on its own line.
		assertEquals("Front door\n2026-12-17  10:10:10\nMotion",
				((TextView) alarm.findViewById(R.id.content)).getText().toString());
		alarm.findViewById(R.id.sure_bt).performClick();
		assertFalse(alarm.isShowing());
		leave(play);
		// The file name is the GID in lower case, so "GID0001" becomes gid0001.jpg; the file must
		// exist and decode after the screen is left.
		File last = new File(Environment.getExternalStorageDirectory(), "langtao/lastpicture/gid0001.jpg");
		assertTrue(last.exists());
		assertNotNull(BitmapFactory.decodeFile(last.getPath()));
	}
}
