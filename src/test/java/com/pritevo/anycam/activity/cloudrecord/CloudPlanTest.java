/*
 * Drives the cloud-plan purchase screens against the server and checks that no path ends paid.
 * setUp puts one camera, GID, on alice's server account and in StandInCamera, and saves alice as
 * the last user, so main() lands on the main screen with that camera. The shop's WebView does not
 * run pages, so load fetches each page itself and replays the bridge calls the screen asks for.
 * Some tests open the native plan form, the pay choice, the card and WeChat screens, the
 * free-trial screen and the renewal form. They read dialogs with texts(Dialog) and check the
 * orders and plans in runner.server.state afterwards.
 */
package com.pritevo.anycam.activity.cloudrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pritevo.anycam.AppRunner;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.CloudRecordPlayTest;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.v12.wxapi.WechatPayActivity2;
import com.pritevo.stubserver.State.Order;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import glnk.client.StandInCamera;

/**
 * Buying and renewing cloud-recording plans: the server's web shop, the native plan form, the
 * pay choice, WeChat and card pay and the free trial. Billing answers unpaid throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlanTest {
	private static final String GID = "GID0001";
	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
		runner.server.addAccount("alice", "secret1");
		runner.server.addCamera("alice", GID, "Front door", "admin", "admin");
		StandInCamera.add(GID, "admin", "admin", 1);
		UserInfo.saveLastUser("alice", "secret1", AppRunner.app());
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	/**
	 * Follows the splash to the main screen, waits up to thirty seconds for the camera's picture
	 * view, and then lets it run for 500 ms more.
	 */
	private Activity main() {
		AppRunner.grantPermissions();
		Activity main = AppRunner.next(AppRunner.launch());
		AppRunner.until(() -> main.findViewById(R.id.picture) != null);
		AppRunner.run(500);
		return main;
	}

	/**
	 * Reads the whole response and decodes it as UTF-8. The loop ends when read gives -1 at end of
	 * stream.
	 */
	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		in.close();
		return b.toString("UTF-8");
	}

	/**
	 * What the browser does with a page the shop screen loads: fetches it, tells the screen it
	 * finished, and runs the scripts the screen then loads, which hand an element's text to one
	 * of its JavaScript bridges. Gives the page.
	 */
	private static String load(WebView web, String url) throws Exception {
		ShadowWebView sw = shadowOf(web);
		String page = fetch(url);
		sw.getWebViewClient().onPageFinished(web, url);
		// Matches only the script URL form the screen loads: group 1 is the bridge name and group
		// 2 the element id.
		Pattern js = Pattern.compile("javascript:window\\.(\\w+)\\.showSource\\(document\\.getElementById\\('(\\w+)'\\)\\.innerText\\);");
		String done = null;
		// Runs at most five rounds. It stops once the last loaded URL is the one just handled, or
		// is not such a script URL.
		for (int i = 0; i < 5; i++) {
			AppRunner.run(100);
			String last = sw.getLastLoadedUrl();
			Matcher m = js.matcher(last);
			if (last.equals(done) || !m.matches())
				break;
			done = last;
			// Takes the element's text from the fetched page: everything after id="X"> up to the
			// next '<'. The result of find is not checked, so an element the page lacks makes
			// group(1) throw IllegalStateException.
			Matcher e = Pattern.compile("id=\"" + m.group(2) + "\">([^<]*)<").matcher(page);
			e.find();
			Object bridge = sw.getJavascriptInterface(m.group(1));
			// Looks up showSource by name on the bridge object's runtime class, so the test needs
			// no compile-time type for the bridge.
			Method show = bridge.getClass().getMethod("showSource", String.class);
			show.setAccessible(true);
			show.invoke(bridge, e.group(1));
		}
		return page;
	}

	private static List<String> texts(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	/**
	 * Unlike AppRunner.collect, this recurses into every group and tests each TextView with
	 * isShown, which also requires all of its ancestors to be visible.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	@Test
	public void webShopWechatOrderStaysUnpaid() throws Exception {
		Activity main = main();
		// The cloud item on the main screen stays hidden while the camera has no plan.
		assertFalse(main.findViewById(R.id.item_cloud).isShown());
		main.findViewById(R.id.picture).performClick();
		Activity live = CloudRecordPlayTest.next(main, GlnkPlayActivity.class);
		AppRunner.run(2000);
		live.findViewById(R.id.id_img_cloud_record).performClick();
		Activity shop = AppRunner.next(live);
		WebView web = (WebView) shop.findViewById(R.id.webview);
		String shopUrl = shadowOf(web).getLastLoadedUrl();
		String page = load(web, shopUrl);
		assertTrue(page, page.contains("Front door") && page.contains("Cloud recording not active"));
		// a link to another site opens in the browser, not beside the shop's bridges
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));
		// The WebView still holds the shop URL, and the other site's URL went out as a started
		// activity instead.
		assertEquals(shopUrl, shadowOf(web).getLastLoadedUrl());
		assertEquals("https://example.com/", shadowOf(shop).getNextStartedActivity().getDataString());

		// the user picks a plan and WeChat Pay: the shop's order goes to the WeChat pay screen
		Matcher link = Pattern.compile("href=\"([^\"]*rentrid=12&payrid=2)\"").matcher(page);
		assertTrue(link.find());
		// Keeps the shop URL up to sto_index_2.php and appends the link's href. For example, P +
		// "sto_index_2.php?..." with href "x.php?rentrid=12&payrid=2" gives P +
		// "x.php?rentrid=12&payrid=2".
		String payUrl = shopUrl.substring(0, shopUrl.indexOf("sto_index_2.php")) + link.group(1);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, payUrl));
		// Loading the page the screen moved to runs its scripts, and their bridge call starts the
		// WeChat screen for a result.
		load(web, shadowOf(web).getLastLoadedUrl());
		ShadowActivity.IntentForResult toWechat = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(WechatPayActivity2.class.getName(), toWechat.intent.getComponent().getClassName());
		// Exactly one order exists on the server, for the plan the link named (rentrid 12).
		assertEquals(1, runner.server.state.orders.size());
		Order order = runner.server.state.orders.values().iterator().next();
		assertEquals("12", order.rentrid);

		// WeChat comes back without payment: the shop says so and shows the plan still not active
		Activity wechat = AppRunner.start(toWechat.intent);
		Activity entry = AppRunner.next(wechat);
		assertTrue(entry.isFinishing());
		AppRunner.run(200);
		assertTrue(wechat.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wechat).getResultCode());
		// The shop gets the cancelled result through receiveResult, as its own activity result.
		shadowOf(shop).receiveResult(toWechat.intent, shadowOf(wechat).getResultCode(), null);
		AppRunner.run(200);
		assertTrue(texts(ShadowDialog.getLatestDialog()).toString(),
				texts(ShadowDialog.getLatestDialog()).contains("Payment cancelled"));
		// After the cancel the shop is still on its start URL, a reload still shows the plan as
		// not active, and the order stays unpaid.
		assertEquals(shopUrl, shadowOf(web).getLastLoadedUrl());
		assertTrue(load(web, shopUrl).contains("Cloud recording not active"));
		assertFalse(order.paid);

		// PayPal: the shop's failure page, whose message the screen shows
		link = Pattern.compile("href=\"([^\"]*rentrid=11&payrid=1)\"").matcher(page);
		assertTrue(link.find());
		load(web, shopUrl.substring(0, shopUrl.indexOf("sto_index_2.php")) + link.group(1));
		// The PayPal link leads to the shop's failure page. Loading that page makes the screen
		// show its message, and no plan is stored for GID.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("pay_3.php?success=false"));
		load(web, shadowOf(web).getLastLoadedUrl());
		AppRunner.run(200);
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Payment not completed"));
		assertNull(runner.server.state.plans.get(GID));
	}

	/**
	 * Opens the native plan form straight from an intent carrying GID and the given device account
	 * and password, then lets it load for 1.5 s.
	 */
	private Activity form(String user, String password) {
		Intent intent = new Intent(AppRunner.app(), CloudRecordFormActivity.class);
		intent.putExtra("gid", GID);
		intent.putExtra("device_account", user);
		intent.putExtra("device_psw", password);
		Activity form = AppRunner.start(intent);
		AppRunner.run(1500);
		return form;
	}

	@Test
	public void nativeFormPaysByCardAndWechatUnpaid() {
		main();
		Activity form = form("admin", "admin");
		List<String> texts = AppRunner.texts(form);
		assertTrue(texts.toString(), texts.contains("7*24") && texts.contains("30*24") && texts.contains("$4.99"));
		assertTrue(texts.toString(), texts.contains("Pay"));
		form.findViewById(R.id.btn_add_num).performClick();
		// One press of btn_add_num doubles the $4.99 sum to $9.98, before the push option at index
		// 1 moves it to $59.80.
		assertEquals("$9.98", ((TextView) form.findViewById(R.id.txt_pay_sum)).getText().toString());
		GridView push = (GridView) form.findViewById(R.id.grid_order_push);
		push.performItemClick(push.getChildAt(1), 1, 1);
		assertEquals("$59.80", ((TextView) form.findViewById(R.id.txt_pay_sum)).getText().toString());

		// card: the card stand-in never charges
		form.findViewById(R.id.id_btn_car_form).performClick();
		Activity select = AppRunner.next(form);
		assertTrue(select.findViewById(R.id.btn_wechat_pay).isEnabled());
		select.findViewById(R.id.btn_stripe_pay).performClick();
		Activity card = AppRunner.next(select);
		((TextView) card.findViewById(R.id.stripe_card_number)).setText("4242424242424242");
		((TextView) card.findViewById(R.id.stripe_card_expiry)).setText("12/30");
		((TextView) card.findViewById(R.id.stripe_card_cvc)).setText("123");
		// The card fields hold test values. Pressing pay leaves the plan unpaid and says so in a
		// dialog.
		card.findViewById(R.id.stripe_pay).performClick();
		AppRunner.run(200);
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("The card payment was not made. The plan is unpaid."));

		// WeChat: the server makes the order, WeChat comes back without payment
		form.findViewById(R.id.id_btn_car_form).performClick();
		select = AppRunner.next(form);
		select.findViewById(R.id.btn_wechat_pay).performClick();
		Activity wechat = AppRunner.next(select);
		AppRunner.next(wechat);
		AppRunner.run(200);
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Payment cancelled-2"));
		assertTrue(wechat.isFinishing());
		assertEquals(1, runner.server.state.orders.size());
		Order order = runner.server.state.orders.values().iterator().next();
		// The four order fields are compared as one string, so a failure shows all of them:
		// rentrid 22, renttime 2, flag 1 and unpaid.
		assertEquals("22 2 1 false", order.rentrid + " " + order.renttime + " " + order.flag + " " + order.paid);
		assertNull(runner.server.state.plans.get(GID));
	}

	@Test
	public void wrongDevicePasswordStopsPayAndFreeTrialIsRefused() {
		main();
		Activity form = form("admin", "wrong");
		// With the wrong device password the pay button shows the error text, and pressing it
		// starts no screen.
		assertEquals("Wrong device user name or password",
				((TextView) form.findViewById(R.id.id_btn_car_form)).getText().toString());
		form.findViewById(R.id.id_btn_car_form).performClick();
		assertNull(shadowOf(form).getNextStartedActivity());

		// Opens the free-trial screen directly with correct credentials. The test then waits up to
		// five seconds for the dialog that follows activation, which must say Failed.
		Intent intent = new Intent(AppRunner.app(), GetStorageFreeActivity.class);
		intent.putExtra("gid", GID);
		intent.putExtra("device_account", "admin");
		intent.putExtra("device_psw", "admin");
		Activity free = AppRunner.start(intent);
		AppRunner.run(1000);
		Button activate = (Button) free.findViewById(R.id.btn_active_freestorage);
		assertEquals("Activate free trial", activate.getText().toString());
		activate.performClick();
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++)
			AppRunner.run(100);
		assertTrue(texts(ShadowDialog.getLatestDialog()).toString(), texts(ShadowDialog.getLatestDialog()).contains("Failed"));
		assertNull(runner.server.state.plans.get(GID));
	}

	@Test
	public void renewalKeepsItsPlanAndWechatPaidNeedsTheServer() {
		runner.server.setCloudPlan(GID, "1", 3);
		// Keeps the plan's end time so the test can check at the end that the renewal left it
		// unchanged.
		String ends = runner.server.state.plans.get(GID).exptime;
		main();
		Intent intent = new Intent(AppRunner.app(), CloudRecordFormActivity.class);
		intent.putExtra("gid", GID);
		// cloud_continue, flag "2" and the plan's rentrid open the form as a renewal of the
		// existing plan.
		intent.putExtra("cloud_continue", true);
		intent.putExtra("flag", "2");
		intent.putExtra("rentid", runner.server.state.plans.get(GID).rentrid);
		Activity form = AppRunner.start(intent);
		AppRunner.run(1500);
		GridView storage = (GridView) form.findViewById(R.id.grid_order_storage);
		// Choosing storage option 1 on a renewal is refused with a toast and starts no screen.
		// Option 0 goes on to the pay choice, which receives flag "2".
		storage.performItemClick(storage.getChildAt(1), 1, 1);
		form.findViewById(R.id.id_btn_car_form).performClick();
		assertEquals("Only Renews allow!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		storage.performItemClick(storage.getChildAt(0), 0, 0);
		form.findViewById(R.id.id_btn_car_form).performClick();
		Activity select = AppRunner.next(form);
		assertEquals("2", select.getIntent().getStringExtra("flag"));

		// even when WeChat says paid, the screen asks the server, which has no payment
		select.findViewById(R.id.btn_wechat_pay).performClick();
		Activity wechat = AppRunner.next(select);
		AppRunner.run(500);
		// Sends the screen the broadcast with result 0, which the comment above takes as WeChat
		// reporting paid.
		LocalBroadcastManager.getInstance(wechat).sendBroadcast(new Intent("com.wxchatpay.result").putExtra("result", 0));
		// Waits up to five seconds for the result dialog. It must not report success, the order
		// must stay unpaid and the plan's end time must be unchanged.
		for (int i = 0; i < 50 && !texts(ShadowDialog.getLatestDialog()).contains("Payment result"); i++)
			AppRunner.run(100);
		List<String> result = texts(ShadowDialog.getLatestDialog());
		assertTrue(result.toString(), result.contains("Payment result") && !result.contains("Payment succeeded"));
		assertFalse(runner.server.state.orders.values().iterator().next().paid);
		assertEquals(ends, runner.server.state.plans.get(GID).exptime);
	}
}
