/*
 * Drives sign-up from the welcome screen via the login screen to the code and password screens,
 * using AccountTest's click and type helpers, where click returns the screen shown after the tap.
 * Each test gets a fresh AppRunner, stopped afterwards, whose server the test reads directly for
 * the code it sent and the account it stored.
 */
package com.pritevo.anycam.activity.welcome;

import static com.pritevo.anycam.activity.welcome.AccountTest.click;
import static com.pritevo.anycam.activity.welcome.AccountTest.type;
import static com.pritevo.anycam.activity.welcome.AccountTest.welcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.registered.GetVerifyCodeActivity;
import com.pritevo.anycam.activity.registered.RegisteredView;
import com.pritevo.anycam.activity.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Asking for and checking a verification code on the registration screen, reached from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeTest {
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	/**
	 * Polls until Robolectric's newest toast has this text, since the toast may come after the tap
	 * returns; only the latest toast is compared.
	 */
	private static boolean toastShown(String text) {
		return AppRunner.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void codeIsSentCountedDownCheckedAndLeadsToThePasswordScreen() {
		Activity reg = click(click(welcome(), R.id.login), R.id.sign);
		assertEquals(GetVerifyCodeActivity.class, reg.getClass());
		Button getCode = (Button) reg.findViewById(R.id.btn_get_code);
		// With no user name, asking for a code must only give the name-missing toast.
		getCode.performClick();
		assertTrue(toastShown(reg.getString(R.string.error_name_null)));

		type(reg, R.id.edt_username, "eve@example.com");
		getCode.performClick();
		// Element 1 of result_verify_code is the toast expected once a code is sent.
		assertTrue(toastShown(reg.getResources().getStringArray(R.array.result_verify_code)[1]));
		String code = runner.server.getVerifyCode("eve@example.com");
		assertNotNull(code);
		// Disabled, with a label other than the usual one, while the countdown runs.
		assertFalse(getCode.isEnabled());
		assertNotEquals(reg.getString(R.string.label_get_verifycode), getCode.getText().toString());

		// A wrong code one character longer still enables Next, so the mismatch is only reported
		// after the tap, as tos_err_verify.
		type(reg, R.id.edt_verify_code, "0" + code);
		assertTrue(reg.findViewById(R.id.btn_next).isEnabled());
		reg.findViewById(R.id.btn_next).performClick();
		assertTrue(toastShown(reg.getString(R.string.tos_err_verify)));

		type(reg, R.id.edt_verify_code, code);
		Activity pwd = click(reg, R.id.btn_next);
		assertEquals(RegisteredView.class, pwd.getClass());
		type(pwd, R.id.edt_pwd, "secret1");
		type(pwd, R.id.edt_confirm_pwd, "secret1");
		assertEquals(LoginActivity.class, click(pwd, R.id.btn_register).getClass());
		// The server holds the password typed on the last screen.
		assertEquals("secret1", runner.server.getAccount("eve@example.com").password);
	}
}
