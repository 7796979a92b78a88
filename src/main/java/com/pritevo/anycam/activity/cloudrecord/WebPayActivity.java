/*
 * Runs an in-app payment flow for a device in a WebView. The start URL carries an
 * RC4_Base64-encoded JSON payload with the user, a time token and the device gid. Once a page
 * finishes loading, its URL decides the next step: result pages show a result_status text, and the
 * order page has injected JavaScript read an element and pass it to one of four bridge objects.
 * Those bridges decode the server reply and either load a returned URL or open WechatPayActivity2.
 * A cancelled WeChat payment reloads the start URL.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.v12.wxapi.WechatPayActivity2;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;
import com.stripe.example.dialog.ErrorDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayActivity extends BaseActivity {

	private String gid;
	/**
	 * The start URL is kept so onActivityResult can reload the first payment page after a
	 * cancelled payment.
	 */
	private StringBuffer Urlsb;
	private WebView webView;
	/**
	 * One codec encodes the start URL's payload and decodes what pages hand to the bridges;
	 * setViews creates it before any page loads.
	 */
	private RC4_Base64_encode_decode encode_decode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_actvity);
		// getBundle must run first because setViews puts gid into the start URL.
		getBundle();
		setViews();
	}

	@Override
	protected void initListener() {

	}

	private void setViews() {
		Urlsb = new StringBuffer();
		Urlsb.append(Constants.ServerURL + "/sto_index_2.php?c=");
		JSONObject obj = new JSONObject();
		try {
			obj.put("ua", Constants.userName);
			obj.put("wtoken", TestSplit.getTimeinchina());
			obj.put("devno", gid);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		encode_decode = new RC4_Base64_encode_decode();
		// The JSON payload with ua, wtoken and devno is encoded and appended as the c query value;
		// a JSONException while building it is only logged.
		Urlsb.append(encode_decode.encode(obj.toString()));

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach four bridges under the names local_obj to local_obj4; onPageFinished
		// and local_obj4 call them by loading javascript: URLs.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");// 添加javascript接口
		webView.addJavascriptInterface(new InJavaScriptLocalObj2(),
				"local_obj2");
		webView.addJavascriptInterface(new InJavaScriptLocalObj3(),
				"local_obj3");
		webView.addJavascriptInterface(new InJavaScriptLocalObj4(),
				"local_obj4");
		TitleBarView bar = (TitleBarView) findViewById(R.id.titlebar);
		bar.setTitle(R.string.pay_title);
		webView.loadUrl(Urlsb.toString());
		webView.setWebViewClient(new MyWebClient());
		webView.setWebChromeClient(new MyWebChromeClient());

	}

	public void getBundle() {
		Bundle bundle = getIntent().getExtras();
		gid = bundle.getString("gid");

	}

	/* Js与本地交互 */
	final class InJavaScriptLocalObj2 {
		@JavascriptInterface
		public void showSource(String html) {
			String result = encode_decode.decode(html);

			final String wxre;
			try {
				JSONObject objtt = new JSONObject(result);

				// A blank or missing wxre shows the network failure dialog instead of loading
				// anything.
				wxre = objtt.optString("wxre");
				if (wxre == null) {

					showErrorDialog(getString(R.string.network_fail));
					return;
				} else if (wxre.trim().length() < 1) {

					showErrorDialog(getString(R.string.network_fail));
					return;
				}
				// Bridge calls arrive on a background thread, so the WebView load is posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(wxre);
					}
				});

			} catch (JSONException e1) {
				e1.printStackTrace();
				showErrorDialog(getString(R.string.network_fail));
			}
		}
	}

	/* Js与本地交互 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			String result = encode_decode.decode(html);

			final String re;
			try {
				JSONObject objtt = new JSONObject(result);

				re = objtt.optString("re");
				if (re == null) {

					showErrorDialog(getString(R.string.network_fail));
					return;
				}

				// A re of "1" means the order can go on to WeChat payment. "-1" shows
				// result_status entry 0, and any other number shows the entry at that index, so
				// "2" shows entry 2.
				if (re.trim().length() < 1) {

					showErrorDialog(getString(R.string.network_fail));
					return;
				} else if (!re.equalsIgnoreCase("1")) {
					final String[] arr = getResources().getStringArray(
							R.array.result_status);
					if (re.equalsIgnoreCase("-1")) {
						showErrorDialog(arr[0]);
						return;
					} else {
						showErrorDialog(arr[Integer.parseInt(re)]);
						return;
					}
				}

				// Registers this activity with ReturnMainPage and hands the whole decoded reply to
				// WechatPayActivity2; request code 0 ties its answer to onActivityResult.
				ReturnMainPage.getInstance().addActivity(WebPayActivity.this);
				final Intent intent = new Intent(WebPayActivity.this,
						WechatPayActivity2.class);
				intent.putExtra("gid", gid);
				intent.putExtra("result", result);
				startActivityForResult(intent, 0);
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorDialog(getString(R.string.network_fail));
			}

			// Logging is reached after the success path or a JSON failure; the early returns skip
			// it.
			Log.d("html=", result);

		}
	}

	final class InJavaScriptLocalObj3 {
		@JavascriptInterface
		public void showSource(final String html) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The page's message text is shown as it is in the error dialog.
					showErrorDialog(html);
				}
			});

		}
	}

	final class InJavaScriptLocalObj4 {
		@JavascriptInterface
		public void showSource(final String html) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A payrid of "2" sends the response element's text to local_obj, which leads
					// to WechatPayActivity2; any other value sends it to local_obj2, which loads
					// the returned wxre URL.
					if (html.equals("2")) {
						webView.loadUrl("javascript:window.local_obj.showSource(document.getElementById('response').innerText);");
					} else {
						webView.loadUrl("javascript:window.local_obj2.showSource(document.getElementById('response').innerText);");
					}

				}
			});

		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(WebPayActivity.this);
			b.setTitle("Alert");
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// confirm releases the page script waiting on alert(); the dialog
							// can't be cancelled, so this button is the only way to close it.
							result.confirm();
						}
					});
			b.setCancelable(false);
			b.create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(WebPayActivity.this);
			b.setTitle("Confirm");
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			b.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// cancel makes the page's confirm() call return false.
							result.cancel();
						}
					});
			b.create().show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}

	class MyWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Three URL shapes are handled: paypal_pay.php?success= and pay_3.php?success= report
			// results, and pay_3.php?c= is the order page holding the payrid. For
			// ".../pay_3.php?success=true", i lands just after "=" and startsWith checks for
			// "true" there.
			if (url.contains("paypal_pay.php?success=")) {
				// position of the value following "success="
				int i = url.indexOf("paypal_pay.php?success=")
						+ "paypal_pay.php?success=".length();

				final String[] re = getResources().getStringArray(
						R.array.result_status);
				if (url.startsWith("true", i)) {
					// Text after success= that starts with true shows result_status entry 1;
					// anything else shows entry 2.
					showErrorDialog(re[1]);

				} else {

					showErrorDialog(re[2]);
				}
			} else if (url.contains("pay_3.php?success=")) {
				final String[] re = getResources().getStringArray(
						R.array.result_status);
				int i = url.indexOf("pay_3.php?success=")
						+ "pay_3.php?success=".length();
				if (url.startsWith("true", i)) {
					showErrorDialog(re[1]);

				} else {
					// On failure the page's message element text goes to local_obj3, which shows
					// it in the error dialog.
					view.loadUrl("javascript:window.local_obj3.showSource(document.getElementById('message').innerText);");
				}
			} else if (url.contains("pay_3.php?c=")) {

				view.loadUrl("javascript:window.local_obj4.showSource(document.getElementById('payrid').innerText);");

			}
			super.onPageFinished(view, url);
		}

		/**
		 * Pages of the server, or of the site the shown page is on (the payment site the server
		 * sent the user to), load here beside the JavaScript bridges; any other link goes to the
		 * browser.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String host = Uri.parse(url).getHost();
			// String.valueOf turns a null current URL into "null", which parses with no host, so
			// then only the server host can match.
			if (host != null && (host.equals(Uri.parse(Constants.ServerURL).getHost())
					|| host.equals(Uri.parse(String.valueOf(view.getUrl())).getHost()))) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Returning true stops the WebView from loading the URL itself; the in-app case has
			// already called loadUrl.
			return true;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		 // resultCode 0 is RESULT_CANCELED, so a cancelled payment shows the cancel message and
		 // restarts from the first payment page.
		 if (requestCode == 0 && resultCode == 0) {
		 showErrorDialog2(getString(R.string.err_wxpay_cancel));

		 webView.loadUrl(Urlsb.toString());
		 }

	}

	private void showErrorDialog(String msg) {
		// Any progress dialog shown through DialogUtil is closed before the error fragment appears
		// under the tag "Error".
		DialogUtil.dismissDialog();
		ErrorDialogFragment errorDialogFragment = ErrorDialogFragment
				.newInstance(R.string.error, msg);
		errorDialogFragment.show(getSupportFragmentManager(), "Error");
	}

	private void showErrorDialog2(String info) {
		DialogUtil.dismissDialog();
		// The cue dialog's confirm button only dismisses it.
		new DialogAllCueUtils(this, info,
				new DialogAllCueUtils.onSureListener() {

					@Override
					public void showDialogSure(Dialog dialog) {
						dialog.dismiss();
					}

				}).showDialog();
	}

}
