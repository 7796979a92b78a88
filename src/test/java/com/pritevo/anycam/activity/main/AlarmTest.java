package com.pritevo.anycam.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.TextView;

import com.langtao.ltpushtwo.main.LTAliMessageReceiver;
import com.langtao.ltpushtwo.main.LTAliPushServices;
import com.langtao.ltpushtwo.utils.AlarmMessage;
import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.message.MessageActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.utils.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import glnk.client.StandInCamera;

/** Alarms: pushed alarms and their pop-up, a forced logout, a camera's alarm history and clearing it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private static final String GID = "GID0001";
	private AppRunner runner;

	private ShadowMediaPlayer sound;

	@Before
	public void setUp() throws Exception {
		// screens of an earlier test are never destroyed here: a new process would start with these
		MessageActivity.alarList.clear();
		MessageActivity.showMessage = false;
		GlnkPlayActivity.isPlaying = false;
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
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = AppRunner.next(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
		AppRunner.run(6000);
		return main;
	}

	private static String payload(String text, String time) {
		return "[Front door][0][Motion][" + time + "][" + text + "][" + GID + "]";
	}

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
		assertTrue(shown(popup), shown(popup).contains("Motion detected") && shown(popup).contains("2026-12-17  10:10:10")
				&& shown(popup).contains("from  Front door"));
		assertTrue(sound != null && sound.isReallyPlaying());
		assertTrue(push("Sound detected", "20261217101111"));
		AppRunner.run(300);
		assertTrue(shown(popup), shown(popup).contains("Sound detected"));
		popup.findViewById(R.id.caneJB).performClick();
		assertTrue(shown(popup), shown(popup).contains("Motion detected"));
		assertFalse(popup.isFinishing());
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
		settings.findViewById(R.id.tgbtn_notify_type).performClick();
		settings.finish();
		push("Alarm 0", "20261217101000");
		Activity popup = AppRunner.next(main);
		for (int i = 1; i < 10; i++)
			push("Alarm " + i, "2026121710100" + i);
		AppRunner.run(500);
		Vibrator vibrator = (Vibrator) AppRunner.app().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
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
		LTAliMessageReceiver.deliver(AppRunner.app(), LTAliMessageReceiver.EVENT_MESSAGE,
				new AlarmMessage(null, null, null, null, "{8|3}"));
		Activity login = AppRunner.next(settings);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(settings.isFinishing());
		assertEquals("", runner.server.getAccount("alice").token);
		assertEquals("", UserInfo.getLastUser(AppRunner.app()).get(0));
		assertFalse(com.pritevo.anycam.GlnkApplication.HAS_LOGIN);
	}

	private static String shown(Activity popup) {
		return ((TextView) popup.findViewById(R.id.JBInfo2)).getText().toString();
	}
}
