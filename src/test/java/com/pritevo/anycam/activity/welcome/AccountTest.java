/*
 * Drives account flows under Robolectric from the launcher's first screen, checking both the
 * screens and the server's account records. Static helpers chain together: welcome grants
 * permissions, launches and checks the welcome screen; click taps a view and returns the next
 * activity; type fills a field; toast waits 1.5 s and reads the latest toast; login and loggedIn
 * combine them. A fresh AppRunner with its own server is built for every test and stopped
 * afterwards. Session state lives in static fields of GlnkApplication and Constants, which
 * tearDown resets after every test.
 */
package com.pritevo.anycam.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.AroundDeviceListActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.device.ChoosetoAddActivity;
import com.pritevo.anycam.activity.registered.GetVerifyCodeActivity;
import com.pritevo.anycam.activity.registered.RegisteredView;
import com.pritevo.anycam.activity.user.AccountActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.user.ResetPswdActivity;
import com.pritevo.anycam.activity.user.SignUpActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.stubserver.State.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import glnk.client.StandInCamera;

/**
 * Account jobs, each from the welcome screen a user without a saved account reaches from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Rebuilt per test; its server holds the accounts that tests add and inspect.
	 */
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
	}

	/** Leaves the app's session state as a new process has it, for the tests that follow. */
	@After
	public void tearDown() {
		runner.stop();
		GlnkApplication.HAS_LOGIN = false;
		Constants.NoLogin = false;
		Constants.loginFail = false;
		Constants.isLoginUp = false;
		Constants.userName = null;
		Constants.passWord = null;
		Constants.USER_NAME = "";
	}

	/** The launcher's start with no saved user, followed to the welcome screen. */
	static Activity welcome() {
		// Permissions are granted before launching, so the launch path goes straight on to the
		// next screen.
		AppRunner.grantPermissions();
		// With no saved user, the launcher's next screen must be the welcome screen, otherwise the
		// assertion fails.
		Activity next = AppRunner.next(AppRunner.launch());
		assertEquals(WelcomeActivity.class, next.getClass());
		return next;
	}

	static Activity click(Activity a, int id) {
		// Returns whatever activity AppRunner.next finds after the tap.
		a.findViewById(id).performClick();
		return AppRunner.next(a);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		// The wait lets server replies raise their toast; if none is shown in that time, the
		// previous toast is returned.
		AppRunner.run(1500);
		return ShadowToast.getTextOfLatestToast();
	}

	static Activity login(Activity login, String user, String pwd) {
		type(login, R.id.username, user);
		type(login, R.id.password, pwd);
		return click(login, R.id.userlogin);
	}

	@Test
	public void logInLandsOnMainWithTheAccountsCameras() {
		// An account with one camera, known to the server and registered with StandInCamera.
		runner.server.addAccount("bob", "secret1");
		runner.server.addCamera("bob", "GID0002", "Garage", "admin", "admin");
		StandInCamera.add("GID0002", "admin", "admin", 1);
		Activity login = click(welcome(), R.id.login);
		assertEquals(LoginActivity.class, login.getClass());

		// Checks run in order: empty name gives email_blank, a name with no password gives
		// error_psw, and a wrong password gives login_fail_psw_fail without logging in.
		type(login, R.id.username, "");
		login.findViewById(R.id.userlogin).performClick();
		assertEquals(login.getString(R.string.email_blank), toast());
		type(login, R.id.username, "bob");
		login.findViewById(R.id.userlogin).performClick();
		assertEquals(login.getString(R.string.error_psw), toast());
		type(login, R.id.password, "wrong12");
		login.findViewById(R.id.userlogin).performClick();
		assertEquals(login.getString(R.string.login_fail_psw_fail), toast());
		assertFalse(GlnkApplication.HAS_LOGIN);

		Activity main = login(login, "bob", "secret1");
		assertEquals(MainActivity.class, main.getClass());
		AppRunner.run(2000);
		// The camera's name among the main screen's texts shows that its list came from the
		// server; the texts are the failure message.
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains("Garage"));
		// The logged-in user is stored first in the saved last-user list.
		assertEquals("bob", UserInfo.getLastUser(main).get(0));
		assertTrue(GlnkApplication.HAS_LOGIN);
	}

	@Test
	public void useWithoutAccountOpensMainInLocalMode() {
		// The signup button here opens the main screen in local mode, not registration.
		Activity main = click(welcome(), R.id.signup);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(Constants.NoLogin);
		assertFalse(GlnkApplication.HAS_LOGIN);
		AppRunner.run(1000);
		// Only printed; nothing about the local main screen is asserted.
		System.out.println("Local: " + AppRunner.texts(main));
	}

	/** Logs in from the welcome screen and lands on the main screen. */
	static Activity loggedIn(String user, String pwd) {
		Activity main = login(click(welcome(), R.id.login), user, pwd);
		assertEquals(MainActivity.class, main.getClass());
		AppRunner.run(1000);
		return main;
	}

	static void clickDialog(int id) {
		// Gives the dialog 300 ms to show before a view in it is clicked.
		AppRunner.run(300);
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void experienceModeListsPublicCamerasAndOpensOne() {
		runner.server.addAccount("carol", "secret1");
		// Only this camera is public, so the list below holds exactly one entry.
		runner.server.addCamera("carol", "GID0003", "Lobby", "guest", "guest1").pubflag = "1";
		runner.server.addCamera("carol", "GID0004", "Bedroom", "admin", "admin");
		StandInCamera.add("GID0003", "guest", "guest1", 1);
		Activity welcome = welcome();
		Activity around = click(welcome, R.id.btn_experience);
		assertEquals(AroundDeviceListActivity.class, around.getClass());
		AppRunner.run(1000);
		ListView list = (ListView) around.findViewById(R.id.around_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Lobby", list.getAdapter().getItem(0));
		// The row has been laid out, not just filled in the adapter.
		assertTrue(list.getChildAt(0).getHeight() > 0);
		// Picking the row starts GlnkPlayActivity with the camera's gid and its password as
		// extras.
		shadowOf(list).performItemClick(0);
		Intent play = shadowOf(around).getNextStartedActivity();
		assertEquals(GlnkPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("GID0003", play.getStringExtra("gid"));
		assertEquals("guest1", play.getStringExtra("pswd"));
		// with the server down the load fails as a network failure
		runner.server.stop();
		Activity failed = click(welcome, R.id.btn_experience);
		assertEquals(around.getString(R.string.network_fail_try), toast());
		assertEquals(View.GONE, failed.findViewById(R.id.around_empty).getVisibility());
	}

	@Test
	public void registerWithSecurityQuestionThenLogIn() {
		runner.server.addAccount("bob", "secret1");
		Activity reg = click(click(welcome(), R.id.login), R.id.sign);
		assertEquals(GetVerifyCodeActivity.class, reg.getClass());
		type(reg, R.id.edt_username, "dave");
		type(reg, R.id.edt_pwd, "secret2");
		type(reg, R.id.edt_confirm_pwd, "secret3");
		type(reg, R.id.custom_the_question, "First pet?");
		// The next button stays disabled until the answer field is filled.
		assertFalse(reg.findViewById(R.id.btn_next).isEnabled());
		type(reg, R.id.custom_the_answer, "rex");
		// Password mismatch is reported first, as validationErrors[3].
		reg.findViewById(R.id.btn_next).performClick();
		String[] errors = reg.getResources().getStringArray(R.array.validationErrors);
		assertEquals(errors[3], toast());
		type(reg, R.id.edt_confirm_pwd, "secret2");
		// A two-letter name gives validationErrors[0].
		type(reg, R.id.edt_username, "bo");
		reg.findViewById(R.id.btn_next).performClick();
		assertEquals(errors[0], toast());
		type(reg, R.id.edt_username, "bob");
		// An existing name gives result_registered_code[4] and leaves that account's password
		// untouched.
		reg.findViewById(R.id.btn_next).performClick();
		assertEquals(reg.getResources().getStringArray(R.array.result_registered_code)[4], toast());
		assertEquals("secret1", runner.server.getAccount("bob").password);

		type(reg, R.id.edt_username, "dave");
		reg.findViewById(R.id.btn_next).performClick();
		// A new name brings up a dialog whose confirm button leads to the login screen.
		clickDialog(R.id.sure_bt);
		Activity login = AppRunner.next(reg);
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("First pet?", runner.server.getAccount("dave").securityQu);
		// Pressing log in without typing lands on main, so the login screen arrives already filled
		// in for the new account.
		assertEquals(MainActivity.class, click(login, R.id.userlogin).getClass());
		assertEquals("dave", UserInfo.getLastUser(login).get(0));
	}

	@Test
	public void forgottenPasswordIsRecoveredByTheSecurityQuestionAndReset() {
		Account erin = runner.server.addAccount("erin", "secret1");
		erin.securityQu = "First pet?";
		erin.securityAn = "rex";
		Activity login = click(welcome(), R.id.login);
		Activity forgot = click(login, R.id.forgot);
		// An unknown name gives user_notexist.
		type(forgot, R.id.username, "nobody");
		forgot.findViewById(R.id.next).performClick();
		assertEquals(forgot.getString(R.string.user_notexist), toast());
		type(forgot, R.id.username, "erin");
		forgot.findViewById(R.id.next).performClick();
		// The known name fetches its security question, shown after 1 s.
		AppRunner.run(1000);
		assertEquals("First pet?", ((TextView) forgot.findViewById(R.id.tv_question)).getText().toString());
		type(forgot, R.id.edit_answer, "cat");
		forgot.findViewById(R.id.next).performClick();
		// A wrong answer's toast is formatted with "1".
		assertEquals(forgot.getString(R.string.answer_wrong, "1"), toast());
		type(forgot, R.id.edit_answer, "rex");
		forgot.findViewById(R.id.next).performClick();
		Activity reset = AppRunner.next(forgot);
		assertEquals(ResetPswdActivity.class, reset.getClass());
		// Reached by the security answer, the reset screen hides the current-password row.
		assertEquals(View.GONE, reset.findViewById(R.id.ll_cur_pswd).getVisibility());
		type(reset, R.id.new_pswd, "newpass1");
		type(reset, R.id.confirm_pswd, "newpass1");
		reset.findViewById(R.id.done).performClick();
		assertEquals(reset.getString(R.string.edit_pswd_success), toast());
		// A successful reset closes the screen and changes the password on the server.
		assertTrue(reset.isFinishing());
		assertEquals("newpass1", erin.password);

		// Back on the same login screen, the old password fails and only the new one works.
		type(login, R.id.username, "erin");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.userlogin).performClick();
		assertEquals(login.getString(R.string.login_fail_psw_fail), toast());
		assertEquals(MainActivity.class, login(login, "erin", "newpass1").getClass());
	}

	@Test
	public void changeSecurityQuestionAndPasswordWhileLoggedIn() {
		Account fay = runner.server.addAccount("fay", "secret1");
		// The head image on the main screen opens the account screen.
		Activity account = click(loggedIn("fay", "secret1"), R.id.head_Image);
		assertEquals(AccountActivity.class, account.getClass());

		Activity question = click(account, R.id.reset_answer);
		// A wrong password blocks the question change with resetanwser_fail; with the right one
		// the new answer is stored.
		type(question, R.id.edt_pwd, "wrong12");
		type(question, R.id.custom_the_question, "Town?");
		type(question, R.id.custom_the_answer, "Oslo");
		question.findViewById(R.id.done).performClick();
		assertEquals(question.getString(R.string.resetanwser_fail), toast());
		type(question, R.id.edt_pwd, "secret1");
		question.findViewById(R.id.done).performClick();
		assertEquals(question.getString(R.string.edit_question_success), toast());
		assertEquals("Oslo", fay.securityAn);

		Activity reset = click(account, R.id.reset_pswd);
		assertEquals(ResetPswdActivity.class, reset.getClass());
		type(reset, R.id.cur_pswd, "wrong12");
		type(reset, R.id.new_pswd, "newpass1");
		type(reset, R.id.confirm_pswd, "newpass2");
		// With both the current password wrong and the confirmation different, correct_pswd is
		// shown, so the current password is checked first.
		reset.findViewById(R.id.done).performClick();
		assertEquals(reset.getString(R.string.correct_pswd), toast());
		type(reset, R.id.cur_pswd, "secret1");
		reset.findViewById(R.id.done).performClick();
		// With the right current password, the unmatched confirmation gives resetpswd_bethesame.
		assertEquals(reset.getString(R.string.resetpswd_bethesame), toast());
		type(reset, R.id.confirm_pswd, "newpass1");
		reset.findViewById(R.id.done).performClick();
		// A changed password ends the session and opens the login screen, where only the new
		// password works.
		Activity login = AppRunner.next(reset);
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("newpass1", fay.password);
		assertFalse(GlnkApplication.HAS_LOGIN);
		assertEquals(MainActivity.class, login(login, "fay", "newpass1").getClass());
	}

	@Test
	public void profileShowsNameChangesPictureAndLogsOut() throws Exception {
		Account gus = runner.server.addAccount("gus", "secret1");
		// the phone's storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = loggedIn("gus", "secret1");
		// The main screen shows the logged-in name.
		assertEquals("gus", ((TextView) main.findViewById(R.id.local_to_network)).getText().toString());
		Activity account = click(main, R.id.head_Image);

		account.findViewById(R.id.profile).performClick();
		// The first item of the picture dialog starts a pick for result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		// A 400 px red JPEG is returned as the picked image.
		writeJpeg(picked, 400, Color.RED);
		shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop asks for a 150 px output.
		assertEquals(150, crop.intent.getIntExtra("outputX", 0));
		// A 150 px blue JPEG is written as head.jpg under storage before the crop result is
		// delivered.
		writeJpeg(new File(Environment.getExternalStorageDirectory(), "head.jpg"), 150, Color.BLUE);
		shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(account.getString(R.string.uploadhead_success), toast());
		// The upload fills the server's avatar bytes and image URL, and a copy is kept under the
		// account's name on the phone.
		assertTrue(gus.avatar.length > 0 && gus.headimgurl.length() > 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "langtao/head/gus.jpg").length() > 0);

		// Drops the activities already queued by this account screen before logging out.
		shadowOf(account).clearNextStartedActivities();
		account.findViewById(R.id.logout).performClick();
		Activity welcome = AppRunner.next(account);
		assertEquals(WelcomeActivity.class, welcome.getClass());
		// Logout clears the server token and the saved last user, and returns to the welcome
		// screen.
		assertEquals("", gus.token);
		assertEquals("", UserInfo.getLastUser(welcome).get(0));
		assertFalse(GlnkApplication.HAS_LOGIN);
	}

	static void writeJpeg(File file, int size, int color) throws Exception {
		// A square of the given size filled with one colour, saved as JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void weChatAndFacebookDoNotSignInAndLoginStaysUsable() {
		runner.server.addAccount("hal", "secret1");
		Activity login = click(welcome(), R.id.login);
		// The two third-party sign-in icons start nothing, keep the screen open and give the
		// server account no token.
		login.findViewById(R.id.iv_login_wechat).performClick();
		login.findViewById(R.id.iv_login_facebook).performClick();
		AppRunner.run(1000);
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertEquals("", runner.server.getAccount("hal").token);
		assertEquals(MainActivity.class, login(login, "hal", "secret1").getClass());
	}

	@Test
	public void registerWithPasswordOnlyAndSignUpByEmail() {
		runner.server.addAccount("ivy@example.com", "secret1");
		AppRunner.grantPermissions();
		// RegisteredView is started directly with the user name as an extra, asking only for a
		// password.
		Activity reg = AppRunner.start(new Intent(AppRunner.app(), RegisteredView.class).putExtra("user", "jon"));
		type(reg, R.id.edt_pwd, "secret1");
		type(reg, R.id.edt_confirm_pwd, "secret2");
		reg.findViewById(R.id.btn_register).performClick();
		// Mismatched passwords give validationErrors[3]; matched ones create the account and open
		// login with the name filled in.
		assertEquals(reg.getResources().getStringArray(R.array.validationErrors)[3], toast());
		type(reg, R.id.edt_confirm_pwd, "secret1");
		reg.findViewById(R.id.btn_register).performClick();
		Activity login = AppRunner.next(reg);
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("jon", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("secret1", runner.server.getAccount("jon").password);

		Activity signup = AppRunner.start(new Intent(AppRunner.app(), SignUpActivity.class));
		type(signup, R.id.username, "kim");
		// Sign-up checks in order: a name that is not an email, then unmatched passwords, then
		// terms not accepted.
		signup.findViewById(R.id.signup).performClick();
		assertEquals(signup.getString(R.string.core_email_wrong), toast());
		type(signup, R.id.username, "ivy@example.com");
		type(signup, R.id.password, "secret1");
		type(signup, R.id.confirmpassword, "secret2");
		signup.findViewById(R.id.signup).performClick();
		assertEquals(signup.getString(R.string.pswd_notsame), toast());
		type(signup, R.id.confirmpassword, "secret1");
		signup.findViewById(R.id.signup).performClick();
		assertEquals(signup.getString(R.string.read_terms), toast());
		signup.findViewById(R.id.agree).performClick();
		signup.findViewById(R.id.signup).performClick();
		// With terms accepted, an existing email gives reg_user_exist after the server replies.
		AppRunner.run(5000);
		assertEquals(signup.getString(R.string.reg_user_exist), toast());
		type(signup, R.id.username, "kim@example.com");
		// A new email creates the account and goes straight to main with that user saved and
		// shown.
		signup.findViewById(R.id.signup).performClick();
		Activity main = AppRunner.next(signup);
		assertEquals(MainActivity.class, main.getClass());
		assertEquals("secret1", runner.server.getAccount("kim@example.com").password);
		AppRunner.run(2000);
		assertEquals("kim@example.com", UserInfo.getLastUser(main).get(0));
		assertEquals("kim@example.com", ((TextView) main.findViewById(R.id.local_to_network)).getText().toString());
	}

	@Test
	public void addDeviceWithoutAccountRegistersThePhoneOnce() {
		Activity welcome = welcome();
		Activity choose = click(welcome, R.id.adddevice);
		assertEquals(ChoosetoAddActivity.class, choose.getClass());
		// Adding a device without an account registers one account for the phone, whose name and
		// password are saved and match the server's record, and logs it in.
		String user = UserInfo.getAuthRegUser(welcome).get(0);
		assertEquals(runner.server.getAccount(user).password, UserInfo.getAuthRegUser(welcome).get(1));
		assertTrue(GlnkApplication.HAS_LOGIN);
		assertEquals(user, Constants.userName);
		// The count before the second press must stay the same, so the saved registration is
		// reused, not repeated.
		int accounts = runner.server.state.accounts.size();
		assertEquals(ChoosetoAddActivity.class, click(welcome, R.id.adddevice).getClass());
		assertEquals(accounts, runner.server.state.accounts.size());
	}
}
