/*
 * Exercises alarm handling end to end under Robolectric. It covers alarms handed to the push
 * service and their pop-up with its sound or vibration and queue, a pushed sign-out, and a
 * camera's alarm history with pages, pictures, a database copy and clearing. Each test starts from
 * alice's account and camera GID0001 on the AppRunner server, signs in through startMain, and
 * checks screens, toasts and the server, camera, file or database state. setUp resets static state
 * of MessageActivity and GlnkPlayActivity and installs media-player hooks before the runner
 * starts. That way one test's queue, pop-up flags and sound do not carry into the next.
 */
package com.pritevo.anycam.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.langtao.ltpushtwo.main.LTAliMessageReceiver;
import com.langtao.ltpushtwo.main.LTAliPushServices;
import com.langtao.ltpushtwo.utils.AlarmMessage;
import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.message.DeviceAlarmMessageActivity;
import com.pritevo.anycam.activity.message.ImageShower;
import com.pritevo.anycam.activity.message.MessageActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.views.refreshlistview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import glnk.client.StandInCamera;

/** Alarms: pushed alarms and their pop-up, a forced logout, a camera's alarm history and clearing it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private static final String GID = "GID0001";
	private AppRunner runner;

	/**
	 * Shadow of the most recently created MediaPlayer, set by the create listener; stays null when
	 * a test starts no sound.
	 */
	private ShadowMediaPlayer sound;

	@Before
	public void setUp() throws Exception {
		// screens of an earlier test are never destroyed here: a new process would start with these
		MessageActivity.alarList.clear();
		MessageActivity.showMessage = false;
		GlnkPlayActivity.isPlaying = false;
		// Every media source reports a 2000 ms length, so an alarm sound can be prepared and
		// played.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				sound = shadow;
			}
		});
		runner = new AppRunner();
		// Mounted external storage lets the app save alarm pictures under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", GID, "Front door", "admin", "admin");
		StandInCamera.add(GID, "admin", "admin", 1);
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	/** Starts the app with alice signed in, at the main screen with her camera. */
	private Activity startMain() {
		UserInfo.saveLastUser("alice", "secret1", AppRunner.app());
		AppRunner.grantPermissions();
		// The launcher's next screen is the main screen; 6 s of app time lets login and the device
		// list finish.
		Activity main = AppRunner.next(AppRunner.launch());
		AppRunner.run(6000);
		return main;
	}

	private static String payload(String text, String time) {
		// Bracketed fields in order: camera name, 0, alarm type, time, message text and GID.
		return "[Front door][0][Motion][" + time + "][" + text + "][" + GID + "]";
	}

	/**
	 * Hands the alarm to the push service as if pushed for GID; returns whether it was delivered.
	 */
	private static boolean push(String text, String time) {
		return LTAliPushServices.getSingleton().deliverAlarm(AppRunner.app(), GID,
				new AlarmMessage("Front door", "0", time, "1", payload(text, time)));
	}

	@Test
	public void pushedAlarmShowsPopupQueuesAndSeeOpensLiveVideo() {
		runner.server.getAccount("alice").scene = "2";
		Activity main = startMain();
		assertTrue(push("Motion detected", "20261217101010"));
		Activity popup = AppRunner.next(main);
		assertEquals(MessageActivity.class, popup.getClass());
		// The pop-up shows the message, the time split into date and clock, and the camera name.
		assertTrue(shown(popup), shown(popup).contains("Motion detected") && shown(popup).contains("2026-12-17  10:10:10")
				&& shown(popup).contains("from  Front door"));
		assertTrue(sound != null && sound.isReallyPlaying());
		assertTrue(push("Sound detected", "20261217101111"));
		AppRunner.run(300);
		assertTrue(shown(popup), shown(popup).contains("Sound detected"));
		// Cancel drops the shown alarm and shows the queued older one, keeping the pop-up open
		// while alarms remain.
		popup.findViewById(R.id.caneJB).performClick();
		assertTrue(shown(popup), shown(popup).contains("Motion detected"));
		assertFalse(popup.isFinishing());
		// See opens live video of the alarm's camera with its stored password, closes the pop-up
		// and stops the sound.
		popup.findViewById(R.id.seeJB).performClick();
		Activity play = AppRunner.next(popup);
		assertEquals(GlnkPlayActivity.class, play.getClass());
		assertEquals(GID, play.getIntent().getStringExtra("gid"));
		assertEquals("admin", play.getIntent().getStringExtra("pswd"));
		assertTrue(popup.isFinishing());
		assertFalse(sound.isReallyPlaying());
	}

	@Test
	public void vibratesAsSetAndQueuesTheEightNewest() {
		runner.server.getAccount("alice").scene = "2";
		Activity main = startMain();
		main.findViewById(R.id.settings).performClick();
		Activity settings = AppRunner.next(main);
		// The notify-type switch selects vibration, so no media player is created.
		settings.findViewById(R.id.tgbtn_notify_type).performClick();
		settings.finish();
		push("Alarm 0", "20261217101000");
		Activity popup = AppRunner.next(main);
		// Ten alarms in all; the pop-up keeps the eight newest, 9 down to 2, so seven cancels walk
		// back to Alarm 2 and the eighth closes it.
		for (int i = 1; i < 10; i++)
			push("Alarm " + i, "2026121710100" + i);
		AppRunner.run(500);
		Vibrator vibrator = (Vibrator) AppRunner.app().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// A repeat index of 0 loops the vibration pattern until it is stopped, which the final
		// cancel does.
		assertEquals(0, shadowOf(vibrator).getRepeat());
		assertEquals(null, sound);
		assertTrue(shown(popup), shown(popup).contains("Alarm 9"));
		for (int i = 8; i >= 2; i--) {
			popup.findViewById(R.id.caneJB).performClick();
			assertTrue(shown(popup), shown(popup).contains("Alarm " + i));
		}
		popup.findViewById(R.id.caneJB).performClick();
		assertTrue(popup.isFinishing());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void pushedForcedLogoutSignsOut() {
		Activity main = startMain();
		assertFalse(runner.server.getAccount("alice").token.isEmpty());
		main.findViewById(R.id.settings).performClick();
		Activity settings = AppRunner.next(main);
		// A pushed message of this form signs out from any screen: the open screen finishes, login
		// opens, the server token and saved user name are cleared and the login flag drops.
		LTAliMessageReceiver.deliver(AppRunner.app(), LTAliMessageReceiver.EVENT_MESSAGE,
				new AlarmMessage(null, null, null, null, "{8|3}"));
		Activity login = AppRunner.next(settings);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(settings.isFinishing());
		assertEquals("", runner.server.getAccount("alice").token);
		assertEquals("", UserInfo.getLastUser(AppRunner.app()).get(0));
		assertFalse(com.pritevo.anycam.GlnkApplication.HAS_LOGIN);
	}

	/** An alarm time some hours ago, as the alarm server keeps it. */
	private static String hoursAgo(int hours) {
		// hours times 3600000L stays long, since in int the product would pass the range from 597
		// hours; Locale.ENGLISH keeps the digits ASCII whatever the default locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
				.format(new Date(System.currentTimeMillis() - hours * 3600000L));
	}

	/**
	 * A 16 by 12 PNG of one colour, which is over the 10 bytes the tests take as proof that a
	 * picture was saved.
	 */
	private static byte[] picture(int color) {
		Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Opens the camera's live video from the main list, then its alarm history. */
	private Activity openHistory(Activity main) {
		// The camera's picture in the main list opens live video, whose share button opens the
		// alarm history; 6 s lets the first page and its pictures load.
		main.findViewById(R.id.picture).performClick();
		Activity play = AppRunner.next(main);
		play.findViewById(R.id.share).performClick();
		Activity history = AppRunner.next(play);
		AppRunner.run(6000);
		return history;
	}

	/**
	 * Counts alarm rows only, taking the list's header and footer views off the adapter count.
	 */
	private static int rows(Activity history) {
		XListView list = (XListView) history.findViewById(R.id.refreListView);
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Where the app saves a picture of alice's camera; an empty name gives the camera's own
	 * folder.
	 */
	private static File alarmPicture(String name) {
		return new File(Environment.getExternalStorageDirectory(), "langtao/testalarm/alice/" + GID + "/" + name);
	}

	@Test
	public void alarmHistoryPagesRefreshesAndDownloadsPictures() {
		// Twelve alarms from 12 to 1 hours ago. With ten per page the first page holds those from
		// 1 to 10 hours ago, so dev2.jpg on the oldest is not downloaded until the next page.
		runner.server.addAlarm(GID, hoursAgo(12)).file("/sd/alarm/dev2.jpg", 2);
		for (int i = 11; i >= 3; i--)
			runner.server.addAlarm(GID, hoursAgo(i));
		// location 1 takes the picture from the camera's cloud files, keyed alarmpic/ plus GID
		// plus the path.
		runner.server.addAlarm(GID, hoursAgo(2)).file("/sd/alarm/cloud1.jpg", 2).location = 1;
		String newest = hoursAgo(1);
		runner.server.addAlarm(GID, newest).file("/sd/alarm/dev1.jpg", 2).file("/sd/alarm/dev1.mp4", 1);
		StandInCamera camera = StandInCamera.get(GID);
		camera.files.put("/sd/alarm/dev1.jpg", picture(Color.RED));
		camera.files.put("/sd/alarm/dev2.jpg", picture(Color.GREEN));
		camera.cloudFiles.put("alarmpic/" + GID + "/sd/alarm/cloud1.jpg", picture(Color.BLUE));
		Activity history = openHistory(startMain());
		assertEquals(DeviceAlarmMessageActivity.class, history.getClass());
		assertEquals(10, rows(history));
		assertTrue(AppRunner.texts(history).toString(), AppRunner.texts(history).contains(newest));
		assertTrue(alarmPicture("dev1.jpg").length() > 10);
		assertTrue(alarmPicture("cloud1.jpg").length() > 10);
		assertFalse(alarmPicture("dev2.jpg").exists());
		XListView list = (XListView) history.findViewById(R.id.refreListView);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.alarm_pic1).performClick();
		Activity shower = AppRunner.next(history);
		assertEquals(ImageShower.class, shower.getClass());
		// The none view hidden means the picture loaded.
		assertEquals(View.GONE, shower.findViewById(R.id.image_shower_none).getVisibility());
		// load more: the two oldest
		footer(list).performClick();
		AppRunner.run(4000);
		assertEquals(12, rows(history));
		assertTrue(alarmPicture("dev2.jpg").length() > 10);
		// A second load-more finds nothing further and says so in a toast.
		footer(list).performClick();
		AppRunner.run(500);
		assertEquals(history.getString(R.string.no_more_his_data), ShadowToast.getTextOfLatestToast());
		// pull to refresh: the newest page again
		String latest = hoursAgo(0);
		runner.server.addAlarm(GID, latest);
		drag(list, 10, 600);
		AppRunner.run(4000);
		// Refreshing replaces the list with the newest ten, now including the alarm just added,
		// rather than appending.
		assertEquals(10, rows(history));
		assertTrue(AppRunner.texts(history).contains(latest));
	}

	@Test
	public void clearingAlarmHistoryDeletesTheCamerasAlarms() {
		runner.server.addAlarm(GID, hoursAgo(2));
		runner.server.addAlarm(GID, hoursAgo(1)).file("/sd/alarm/dev1.jpg", 2);
		// An alarm of another camera shows that clearing touches only GID.
		runner.server.addAlarm("GID0002", hoursAgo(1));
		StandInCamera.get(GID).files.put("/sd/alarm/dev1.jpg", picture(Color.RED));
		Activity history = openHistory(startMain());
		assertEquals(2, rows(history));
		assertTrue(alarmPicture("dev1.jpg").exists());
		history.findViewById(R.id.title_bar_view_right).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(history.getString(R.string.dialog_delete_singlecache),
				shadowOf(dialog).getMessage().toString());
		// Confirming deletes the camera's alarms on the server, empties the list, shows the
		// no-data view and removes the camera's picture folder.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.run(1000);
		assertEquals(0, runner.server.getAlarms(GID).size());
		assertEquals(1, runner.server.getAlarms("GID0002").size());
		assertEquals(0, rows(history));
		assertEquals(View.VISIBLE, history.findViewById(R.id.tvno_newdata).getVisibility());
		assertFalse(alarmPicture("").exists());

		history.findViewById(R.id.title_bar_view_right).performClick();
		// With the server stopped, the same delete fails and reports it in a toast.
		runner.server.stop();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.run(1000);
		assertEquals(history.getString(R.string.deletefail), ShadowToast.getTextOfLatestToast());
	}


	@Test
	public void alarmHistoryIsKeptOnThePhoneOnce() throws Exception {
		runner.server.addAlarm(GID, hoursAgo(3));
		runner.server.addAlarm(GID, hoursAgo(2)).file("/sd/alarm/a2.mp4", 1);
		Activity history = openHistory(startMain());
		// Waiting on the row count lets the first page finish before the new alarm is added.
		assertTrue(AppRunner.until(() -> rows(history) == 2));
		runner.server.addAlarm(GID, hoursAgo(1));
		drag(history.findViewById(R.id.refreListView), 10, 600);
		// the rows show once the page is kept on the phone
		assertTrue(AppRunner.until(() -> rows(history) == 3));
		// The first two alarms came in both pages, yet the database holds each of the three once,
		// plus the single file of the second alarm.
		List<AlarmInfo> alarms = kept(AlarmInfo.class);
		assertEquals(3, alarms.size());
		for (AlarmInfo info : alarms)
			assertEquals(GID, info.getGid());
		List<FileInfo> files = kept(FileInfo.class);
		assertEquals(1, files.size());
		assertEquals("/sd/alarm/a2.mp4", files.get(0).getFileName());
	}

	/** The records of the type kept in the phone's database. */
	private static <T> List<T> kept(Class<T> type) {
		DbUtils db = DbUtils.create(AppRunner.app());
		try {
			// A null from findAll is returned as an empty list; any database error fails the test,
			// and the handle is closed either way.
			List<T> all = db.findAll(type);
			return all == null ? new java.util.ArrayList<T>() : all;
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			db.close();
		}
	}


	private static View footer(XListView list) {
		// The footer is the adapter's last position; a fresh view of it is built so it can be
		// clicked.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/**
	 * A drag straight down at x 50: down at from, a move every 50 px while y stays within to, then
	 * up at to. From 10 to 600 that sends moves at 10, 60 and on up to 560, twelve in all.
	 */
	private static void drag(View view, float from, float to) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (float y = from; y <= to; y += 50)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, to, 0));
	}

	private static String shown(Activity popup) {
		// The pop-up's alarm text field.
		return ((TextView) popup.findViewById(R.id.JBInfo2)).getText().toString();
	}
}
