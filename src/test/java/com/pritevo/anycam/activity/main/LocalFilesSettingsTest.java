/*
 * Robolectric tests for the screens reached from the main screen's slide menu: the local files
 * browser, settings, cache clearing, the update check and the about screen. setUp clears
 * FileProvider's static root cache and then seeds the account, one camera and a StandInCamera.
 * Tests write PNGs into the account's local folder with chosen modification times. They open
 * screens through clicks and check the file system, the app database, shared preferences, server
 * push flags, dialogs, toasts and started intents. The update tests set the signatures the package
 * manager reports for the installed app and for the downloaded archive.
 */
package com.pritevo.anycam.activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.SettingActivity;
import com.pritevo.anycam.activity.SoftAboutActivity;
import com.pritevo.anycam.activity.localfile.FileFragment;
import com.pritevo.anycam.activity.localfile.LocalFileGridViewActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.video.GlnkVodSearchActivity;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.utils.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import glnk.client.GlnkClient;
import glnk.client.StandInCamera;

/** Local files, settings, about and update, from the main screen's slide menu. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesSettingsTest {
	/**
	 * The camera that setUp registers on the server and on the StandInCamera.
	 */
	private static final String GID = "GID0001";
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		// A static field outlives each test's activities, so it is set back here.
		GlnkPlayActivity.isPlaying = false;
		// each test has its own external storage; a new process would start with no cached file roots
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		runner = new AppRunner();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", GID, "Front door", "admin", "admin");
		StandInCamera.add(GID, "admin", "admin", 1);
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	/**
	 * The assertion fails if the view has no click listener; the method returns the screen that
	 * the click started.
	 */
	private static Activity open(Activity from, int id) {
		assertTrue(from.findViewById(id).performClick());
		return AppRunner.next(from);
	}

	private static File localDir() {
		return new File(Environment.getExternalStorageDirectory(), "langtao/localfile/alice");
	}

	/** A picture file of alice's local files, last changed the given days ago. */
	private static File picture(String name, int daysAgo) throws IOException {
		File f = new File(localDir(), name + ".png");
		f.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		f.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L);
		return f;
	}

	/** Opens the local files from the slide menu and waits for its tabs. */
	private static LocalFileGridViewActivity openFiles(Activity main) {
		LocalFileGridViewActivity files = (LocalFileGridViewActivity) open(main, R.id.storage);
		AppRunner.until(() -> ((ViewPager) files.findViewById(R.id.noscroll_pager)).getAdapter() != null);
		return files;
	}

	/** The grid of a tab (0 recent, 1 video, 2 photo), shown first. */
	private static GridView tab(Activity files, int page) {
		ViewPager pager = (ViewPager) files.findViewById(R.id.noscroll_pager);
		pager.setCurrentItem(page);
		AppRunner.run(300);
		FileFragment f = (FileFragment) ((FragmentActivity) files).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.noscroll_pager + ":" + page);
		return (GridView) f.getView().findViewById(R.id.gridview);
	}

	/** The names a tab shows. */
	private static List<String> names(Activity files, int page) {
		GridView grid = tab(files, page);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((TextView) item(grid, i).findViewById(R.id.ItemText)).getText().toString());
		return names;
	}

	/**
	 * Passes no view to reuse, so every call inflates a new item view.
	 */
	private static View item(GridView grid, int i) {
		return grid.getAdapter().getView(i, null, grid);
	}

	/**
	 * Uses the position as the item id as well.
	 */
	private static void tap(GridView grid, int i) {
		grid.performItemClick(item(grid, i), i, i);
		AppRunner.run(200);
	}

	/**
	 * Returns -1 when no item shows the name.
	 */
	private static int position(GridView grid, String name) {
		Adapter a = grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (((TextView) item(grid, i).findViewById(R.id.ItemText)).getText().toString().equals(name))
				return i;
		return -1;
	}

	/**
	 * Presses the positive button of the dialog shown most recently.
	 */
	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.run(300);
	}

	@Test
	public void browsesCapturedPicturesAndRecordingsInThreeTabs() throws Exception {
		Activity main = AppRunner.startMain();
		// The live screen makes one PNG and one recording; the recording runs for 1500 ms.
		GlnkPlayActivity play = (GlnkPlayActivity) open(main, R.id.picture);
		AppRunner.run(2000);
		assertTrue(play.findViewById(R.id.ima_capture).performClick());
		AppRunner.run(600);
		play.findViewById(R.id.ima_record).performClick();
		AppRunner.run(1500);
		play.findViewById(R.id.ima_record).performClick();
		AppRunner.run(600);
		play.finish();
		// A picture from 10 days ago; it must show under Pictures but not under Recent.
		picture("Old door_20200101", 10);
		File[] made = localDir().listFiles();
		String png = null, rec = null;
		for (File f : made) {
			if (f.getName().endsWith(".png") && !f.getName().startsWith("Old"))
				png = f.getName();
			if (f.getName().endsWith(".BareStream"))
				rec = f.getName();
		}
		assertNotNull(png);
		assertNotNull(rec);
		// Drops everything from the first dot, so "x.BareStream" becomes "x"; this assumes names
		// have no other dot.
		String recName = rec.substring(0, rec.indexOf('.'));
		String pngName = png.substring(0, png.indexOf('.'));
		LocalFileGridViewActivity files = openFiles(main);
		assertTrue(AppRunner.texts(files).containsAll(java.util.Arrays.asList("Recent", "Videos", "Pictures")));
		// Recent lists only the new PNG and the recording; a file changed 10 days ago is left out.
		AppRunner.until(() -> names(files, 0).size() == 2);
		assertEquals(2, names(files, 0).size());
		assertTrue(names(files, 0).containsAll(java.util.Arrays.asList(recName, pngName)));
		assertEquals(java.util.Arrays.asList(recName), names(files, 1));
		List<String> photos = names(files, 2);
		assertEquals(2, photos.size());
		assertTrue(photos.contains("Old door_20200101"));
		GridView video = tab(files, 1);
		// Video items show a play mark, while picture items do not.
		assertEquals(View.VISIBLE, item(video, 0).findViewById(R.id.ItemImage_play).getVisibility());
		GridView pics = tab(files, 2);
		assertEquals(View.GONE, item(pics, 0).findViewById(R.id.ItemImage_play).getVisibility());
		// Tapping a picture asks the system to view it through a content URI under the app's
		// authority; the path ends in the file's name.
		tap(pics, position(pics, pngName));
		Intent viewer = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("image/png", viewer.getType());
		assertTrue(viewer.getData().toString(), viewer.getData().toString().startsWith("content://" + files.getString(R.string.authority)));
		assertTrue(viewer.getData().getPath().endsWith("/" + png));
		// Tapping a recording opens the playback screen in local mode with the file's path; the
		// test waits until it shows a total time other than "-0:00".
		tap(tab(files, 1), 0);
		Activity local = AppRunner.next(files);
		assertEquals(GlnkVodSearchActivity.class, local.getClass());
		assertTrue(local.getIntent().getBooleanExtra("lordinglocal", false));
		assertEquals(new File(localDir(), rec).getPath(), local.getIntent().getStringExtra("localpath"));
		TextView total = (TextView) local.findViewById(R.id.tv_progress2);
		assertTrue(AppRunner.until(() -> total.getVisibility() == View.VISIBLE && !"-0:00".equals(total.getText().toString())));
	}

	@Test
	public void withoutStorageTheTabsAreEmptyAndSaySo() throws Exception {
		picture("cam_a", 1);
		Activity main = AppRunner.startMain();
		// Storage is removed after the main screen starts and before the files screen opens, so
		// the screen shows its SD card toast and all three tabs are empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LocalFileGridViewActivity files = openFiles(main);
		assertEquals(files.getString(R.string.insert_Sdcard), ShadowToast.getTextOfLatestToast());
		assertEquals(0, names(files, 0).size());
		assertEquals(0, names(files, 1).size());
		assertEquals(0, names(files, 2).size());
	}

	@Test
	public void deletesOneFileAndSeveralSelectedFiles() throws Exception {
		File a = picture("cam_a", 1), b = picture("cam_b", 2), c = picture("cam_c", 3), d = picture("cam_d", 4);
		LocalFileGridViewActivity files = openFiles(AppRunner.startMain());
		// Pictures 1 to 4 days old all appear under both Pictures and Recent.
		AppRunner.until(() -> names(files, 2).size() == 4);
		assertEquals(4, names(files, 2).size());
		// one file: long press, confirm; gone from the folder and from every tab
		GridView pics = tab(files, 2);
		int at = position(pics, "cam_b");
		// Calls the long press listener directly, because the grid performs no long press itself.
		pics.getOnItemLongClickListener().onItemLongClick(pics, item(pics, at), at, at);
		assertEquals(files.getString(R.string.dialog_delete_file),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		confirm();
		assertFalse(b.exists());
		assertFalse(names(files, 2).contains("cam_b"));
		assertFalse(names(files, 0).contains("cam_b"));
		assertEquals(3, names(files, 0).size());
		// selection mode: a check mark per tap, "Cancel" clears them and deletes nothing
		files.findViewById(R.id.title_bar_view_right).performClick();
		assertTrue(AppRunner.texts(files).contains("Cancel"));
		assertEquals(View.VISIBLE, files.findViewById(R.id.btn_delete).getVisibility());
		pics = tab(files, 2);
		tap(pics, position(pics, "cam_a"));
		// A selected item shows the check mark drawable.
		assertEquals(R.drawable.gou, shadowOf(((android.widget.ImageView) item(pics, position(pics, "cam_a"))
				.findViewById(R.id.ima_gou)).getDrawable()).getCreatedFromResId());
		files.findViewById(R.id.title_bar_view_right).performClick();
		assertTrue(AppRunner.texts(files).contains("Edit"));
		assertEquals(View.GONE, files.findViewById(R.id.btn_delete).getVisibility());
		assertTrue(a.exists());
		// several: select two (one in the photo tab, one in the recent tab), delete
		files.findViewById(R.id.title_bar_view_right).performClick();
		// The grid is fetched again after each tab change; selections made on two tabs are deleted
		// together with one press.
		pics = tab(files, 2);
		tap(pics, position(pics, "cam_a"));
		GridView recent = tab(files, 0);
		tap(recent, position(recent, "cam_d"));
		assertTrue(files.findViewById(R.id.btn_delete).performClick());
		AppRunner.run(300);
		assertFalse(a.exists());
		assertFalse(d.exists());
		assertTrue(c.exists());
		assertEquals(java.util.Arrays.asList("cam_c"), names(files, 2));
		assertEquals(java.util.Arrays.asList("cam_c"), names(files, 0));
		// Once the delete is done, the screen leaves selection mode.
		assertEquals(View.GONE, files.findViewById(R.id.btn_delete).getVisibility());
	}

	@Test
	public void settingsAreKeptAndReadBack() throws Exception {
		Activity main = AppRunner.startMain();
		// alarm push for all cameras, through the push server; the switch is kept per user
		Activity first = open(main, R.id.settings);
		ToggleButton push = (ToggleButton) first.findViewById(R.id.togglebutton);
		assertFalse(push.isChecked());
		// Turning the switch on sets the server's push flag to "1" for this phone's token and the
		// camera.
		push.performClick();
		String token = GlnkApplication.getApp().getPhoneimei();
		assertTrue(AppRunner.until(() -> "1".equals(runner.server.getPushFlag(token, GID))));
		first.findViewById(R.id.tgbtn_notify_type).performClick();
		first.findViewById(R.id.tgbtn_isfull).performClick();
		first.finish();
		// The server flag is changed behind the app, yet the switch still shows on when the screen
		// reopens.
		runner.server.state.push.get(token).put(GID, "0"); // one camera's push, as its edit screen turns it off
		Activity settings = open(main, R.id.settings);
		push = (ToggleButton) settings.findViewById(R.id.togglebutton);
		assertTrue(push.isChecked());
		AppRunner.run(1500);
		assertEquals("0", runner.server.getPushFlag(token, GID)); // opening the screen only shows the switch
		assertTrue(((ToggleButton) settings.findViewById(R.id.tgbtn_notify_type)).isChecked());
		assertTrue(((ToggleButton) settings.findViewById(R.id.tgbtn_isfull)).isChecked());
		// Both switches are kept in "share_file" preferences.
		assertTrue(AppRunner.app().getSharedPreferences("share_file", Context.MODE_PRIVATE).getBoolean("isVirator", false));
		assertTrue(AppRunner.app().getSharedPreferences("share_file", Context.MODE_PRIVATE).getBoolean("SingleviewIsFull", false));
		// read back where the app reads them when it starts
		Constants.isVirator = false;
		Constants.isFullView = false;
		GlnkApplication.getApp().getfullView();
		assertTrue(Constants.getVirator(AppRunner.app()));
		assertTrue(Constants.isFullView);
		// The server flag is set to "1" first, so only the click can make it "0"; the notify
		// preference, keyed by the account name, is turned off as well.
		runner.server.state.push.get(token).put(GID, "1");
		push.performClick();
		assertTrue(AppRunner.until(() -> "0".equals(runner.server.getPushFlag(token, GID))));
		assertFalse(AppRunner.app().getSharedPreferences("notifyType", Context.MODE_PRIVATE).getBoolean("alice", true));
		// the push server cannot be reached: the switch tells so
		runner.server.stop();
		// With the server stopped, the switch shows the network failure toast.
		push.performClick();
		assertTrue(AppRunner.until(() -> settings.getString(R.string.network_fail).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void showsAndClearsTheAlarmCache() throws Exception {
		Activity main = AppRunner.startMain();
		File dir = new File(Environment.getExternalStorageDirectory(), "langtao/testalarm/alice/" + GID);
		dir.mkdirs();
		// 1,572,864 bytes, which is 1.5 × 1024 × 1024, so the screen shows "1.50MB".
		Files.write(new File(dir, "a.jpg").toPath(), new byte[3 * 1024 * 1024 / 2]);
		// A file in another account's alarm folder; clearing must leave it in place.
		File other = new File(Environment.getExternalStorageDirectory(), "langtao/testalarm/bob/x.jpg");
		other.getParentFile().mkdirs();
		Files.write(other.toPath(), new byte[10]);
		DbUtils db = DbUtils.create(AppRunner.app());
		// An alarm row with id 7 and a file row linked to it; clearing removes both tables' rows.
		AlarmInfo alarm = new AlarmInfo();
		alarm.setAlarmId(7);
		alarm.setGid(GID);
		db.save(alarm);
		FileInfo file = new FileInfo();
		file.setAlarmId(7);
		db.save(file);
		Activity settings = open(main, R.id.settings);
		TextView amount = (TextView) settings.findViewById(R.id.tv_cache_amount);
		assertEquals("1.50MB", amount.getText().toString());
		settings.findViewById(R.id.clear_layout).performClick();
		assertEquals(settings.getString(R.string.dialog_delete_cache),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		confirm();
		assertEquals("0MB", amount.getText().toString());
		// Clearing removes the account's whole alarm folder, not only the camera's subfolder.
		assertFalse(dir.getParentFile().exists());
		assertTrue(other.exists());
		assertEquals(0, db.findAll(Selector.from(AlarmInfo.class)).size());
		assertEquals(0, db.findAll(Selector.from(FileInfo.class)).size());
	}

	@Test
	public void updateCheckFromSlideMenuFindsNoNewerVersion() {
		Activity main = AppRunner.startMain();
		// The server offers no newer version, so the slide menu's check shows the "newest version"
		// toast.
		main.findViewById(R.id.update_app).performClick();
		assertTrue(AppRunner.until(() -> main.getString(R.string.newest_version).equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Filled in acceptUpdate with a repeating pattern, then compared byte for byte with the
	 * downloaded file.
	 */
	private static final byte[] APK = new byte[70001];

	/** The app's signature, as the system reports it for the installed app and for an archive. */
	private static PackageInfo archive(String signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = AppRunner.app().getPackageName();
		info.signatures = new Signature[] {new Signature(signature)};
		return info;
	}

	/** Starts the app with a newer version on the server and says yes to it. */
	private Activity acceptUpdate(String archiveSignature) {
		for (int i = 0; i < APK.length; i++)
			APK[i] = (byte) (i * 31);
		// Version 2 with this package, not forced.
		runner.server.setNewestVersion(2, APK, false);
		AppRunner.grantPermissions();
		shadowOf(AppRunner.app().getPackageManager()).getInternalMutablePackageInfo(
				AppRunner.app().getPackageName()).signatures = archive("a1b2").signatures;
		File apk = new File(Environment.getExternalStorageDirectory(), "langtao/down/updata.apk");
		shadowOf(AppRunner.app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive(archiveSignature));
		Activity splash = AppRunner.launch();
		assertTrue(AppRunner.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.version_upgrade), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.run(100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		return splash;
	}

	@Test
	public void updateFromTheStartDownloadsAndHandsThePackageToTheInstaller() throws Exception {
		Activity splash = acceptUpdate("a1b2");
		File apk = new File(Environment.getExternalStorageDirectory(), "langtao/down/updata.apk");
		// Waits for the install intent and then checks its type, its path and the file's bytes.
		assertTrue(AppRunner.until(() -> shadowOf(splash).peekNextStartedActivity() != null));
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/langtao/down/updata.apk"));
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// no other screen follows while the installer runs
		AppRunner.run(3000);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateCannotBeDeclinedAndADeclinedOneGoesOn() {
		// A saved user is needed for declining to lead on to the main screen.
		UserInfo.saveLastUser("alice", "secret1", AppRunner.app());
		AppRunner.grantPermissions();
		runner.server.setNewestVersion(2, APK, true);
		AppRunner.launch();
		assertTrue(AppRunner.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
		// A forced update hides its No button.
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		forced.dismiss();
		runner.server.setNewestVersion(2, APK, false);
		Activity splash = AppRunner.launch();
		assertTrue(AppRunner.until(() -> ShadowDialog.getLatestDialog() != forced && ShadowDialog.getLatestDialog().isShowing()));
		// While the dialog is open, no screen starts, even after 2500 ms.
		AppRunner.run(2500);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class, AppRunner.next(splash).getClass());
	}

	@Test
	public void updateSignedByAnotherKeyIsNotInstalled() throws Exception {
		// Because the signatures differ, the downloaded file is removed and no install intent is
		// sent.
		Activity splash = acceptUpdate("c3d4");
		File apk = new File(Environment.getExternalStorageDirectory(), "langtao/down/updata.apk");
		// the download ends in the check, which closes the progress
		assertTrue(AppRunner.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		AppRunner.run(300);
		assertFalse(apk.exists());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aboutShowsVersionAndCameraLibraryBuild() {
		Activity main = AppRunner.startMain();
		main.findViewById(R.id.slidemenu_about).performClick();
		Activity about = AppRunner.next(main);
		assertEquals(SoftAboutActivity.class, about.getClass());
		// The text is the app version and then the camera library's build from GlnkClient, on two
		// lines.
		assertEquals("Version: 1.0\nLibrary build: " + GlnkClient.getGlnkBuildDate(),
				((TextView) about.findViewById(R.id.about_appversion)).getText().toString());
	}
}
